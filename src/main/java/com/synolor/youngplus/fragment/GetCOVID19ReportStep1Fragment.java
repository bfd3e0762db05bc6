/*
 * First step of getting a COVID-19 report: it checks the phone and code fields and, when both
 * pass, hands them to the hosting activity's toReportApiList without making any request itself.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.Nav;

public class GetCOVID19ReportStep1Fragment extends BaseFragment {
    private View view;

    private EditText registerPhone, registerCode;
    private Button registerNext;

    private boolean isFirstClick = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_covid19_report_step1, container, false);

        initView();
        initTopBar();
        initData();

        return view;
    }

    private void initData() {
        registerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = registerPhone.getText().toString().trim();
                String code = registerCode.getText().toString().trim();

                // The checks run in this order: code present, phone present, then phone length, so
                // only the first failing rule shows a message. For example, a 6-digit phone with a
                // code entered gives the incorrect-number error, while 7 digits go on to
                // navigation.
                if(!code.equals("")){
                    if(!phone.equals("")){
                        if(phone.length()<7){
                            showErr("手機號碼不正確");
                        }
                        else {
                            // A null mActivity casts to null, and then navigation is skipped.
                            Nav nav = (Nav)mActivity;
                            if(nav!=null){
                                nav.toReportApiList(phone, code);
                            }
                        }
                    }else {
                        showErr("手機號碼不能為空");
                    }
                }else {
                    showErr("身份證前4位不能為空");
                }
            }
        });
    }

    private void initView() {
        registerPhone = view.findViewById(R.id.register_phone);
        registerCode = view.findViewById(R.id.register_code);
        registerNext = view.findViewById(R.id.register_next);
    }

    private void initTopBar() {
        SimpleTopBar topBar = view.findViewById(R.id.simpleTopBar);
        // Only the back icon is wired up here; unlike the reset steps, this top bar sets no Cancel
        // text.
        topBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               back();
            }
        });
    }
}
