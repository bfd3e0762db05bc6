/*
 * Shows a screen with a top bar and two setting-style rows, email and phone. onCreateView inflates
 * the layout, initView styles the rows, and initTopBar makes the left icon go back. This screen
 * sets no click handling on the rows.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.CustomSettingStyle2;
import com.synolor.youngplus.custom.SimpleTopBar;

public class ContactOtherFragment extends BaseFragment {

    private View view;
    private CustomSettingStyle2 email;
    private CustomSettingStyle2 phone;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact_other,container,false);
        initView();
        initTopBar();

        return view;
    }

    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void initView() {
        email = view.findViewById(R.id.email);
        phone = view.findViewById(R.id.phone);
        // Both rows hide their right icon and get the same gray subtitle colour. The colour is
        // resolved through mActivity's resources, so that field must be set before onCreateView
        // runs.
        email.hideRightIcon();
        phone.hideRightIcon();
        email.getSubTitleView().setTextColor(mActivity.getResources().getColor(R.color.yp_medium_gray));
        phone.getSubTitleView().setTextColor(mActivity.getResources().getColor(R.color.yp_medium_gray));
    }
}
