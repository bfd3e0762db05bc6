/*
 * Shows a static about page from its layout; the only behaviour is the top bar's left icon, which
 * calls back().
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.SimpleTopBar;

public class CompanyAboutFragment extends BaseFragment {

    /**
     * Kept so initTopBar can look up the top bar; onCreateView sets it before calling initTopBar.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_company_about, container, false);
        initTopBar();
        return view;
    }

    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }
}
