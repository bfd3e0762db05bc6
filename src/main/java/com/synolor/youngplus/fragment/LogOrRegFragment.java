/*
 * Entry screen with three choices: log in, register, or get a test report. onCreateView inflates
 * the layout, initView sets the system bar theme and finds the three controls, and initData
 * attaches click listeners to them. Each listener casts the host activity to Nav and calls
 * toLogin, toRegister or toGetTestReportStep1.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.lau.Nav;

public class LogOrRegFragment extends BaseFragment {

    private View view;
    private Button log;
    private TextView reg,getReport;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_log_or_reg, container, false);
        // initView must run before initData, because initData dereferences the fields that
        // initView assigns.
        initView();
        initData();

        return view;
    }

    private void initData(){

        log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast happens at click time, so the host activity must implement Nav or the
                // click throws ClassCastException; the null check covers only a missing activity.
                Nav nav = (Nav) mActivity;
                if (nav != null){
                    nav.toLogin();
                }
            }
        });

        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = (Nav) mActivity;
                if (nav != null){
                    nav.toRegister();
                }
            }
        });

        getReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = (Nav) mActivity;
                if (nav != null){
                    nav.toGetTestReportStep1();
                }
            }
        });
    }

    private void initView(){
        setSystemBarTheme(mActivity,false);
        log = view.findViewById(R.id.log);
        reg = view.findViewById(R.id.reg);
        getReport = view.findViewById(R.id.test_report);
    }

}
