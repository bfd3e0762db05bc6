/*
 * Shows a menu of three report rows, and each tap asks the host activity, through Nav, to open the
 * matching screen: inbody, medicine or the COVID-19 test report. The top bar shows a logo, and its
 * left icon is hidden.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.CustomSettingStyle4;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.Nav;

public class HealthReportFragment extends BaseFragment {
    private View view;
    /**
     * Bound in initView, which must run before initData attaches the click listeners.
     */
    private CustomSettingStyle4 reportInbody, reportMedicine, reportCovid19;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_health_report, container, false);
        initView();
        initTopBar();
        initData();
        return view;
    }

    private void initData() {
        reportInbody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check covers mActivity being null, but the cast requires the host to
                // implement Nav.
                Nav nav = (Nav) mActivity;
                if (nav != null) {
                    nav.toReportInbody();
                }
            }
        });
        reportMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Nav nav = (Nav) mActivity;
                if (nav != null) {
                    nav.toReportDrug();
                }
            }
        });
        reportCovid19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Nav nav = (Nav) mActivity;
                if (nav != null) {
                    nav.toGetTestReport();
                }
            }
        });
    }

    private void initView() {
        reportInbody = view.findViewById(R.id.report_inbody);
        reportMedicine = view.findViewById(R.id.report_medicine);
        reportCovid19 = view.findViewById(R.id.report_covid_19);
    }

    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.setTitleIcon(R.drawable.yp_logo_top);
        // With the left icon gone, the top bar gives no way back from this screen.
        simpleTopBar.getLeftIconView().setVisibility(View.GONE);
    }

}
