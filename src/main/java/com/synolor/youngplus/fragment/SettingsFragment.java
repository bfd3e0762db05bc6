/*
 * Builds the settings screen and wires its three rows and the top bar's left icon to actions.
 * onCreateView inflates the layout, then initView looks up the rows, initTopBar hooks the back
 * icon, and initData attaches click listeners. That order matters because the listeners are set on
 * fields that initView fills. The about row navigates directly. Logout and auto-start each show a
 * two-button confirmation dialog first and act only on the positive button.
 */
package com.synolor.youngplus.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.CustomSettingStyle2;
import com.synolor.youngplus.custom.MsgDialog;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.MobileInfoUtils;
import com.synolor.youngplus.lau.Nav;

public class SettingsFragment extends BaseFragment {


    private View view;

    private CustomSettingStyle2 settingsAbout;
    private CustomSettingStyle2 settingsLogout;
    private CustomSettingStyle2 settingsAutoStart;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting, container, false);

        // Must run before initData, which sets listeners on these fields and would throw on null
        // ones otherwise.
        initView();
        initTopBar();
        initData();

        return view;
    }

    private void initData() {
        settingsAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must implement Nav or this cast throws; casting a null
                // mActivity yields null, which the check below catches.
                Nav activity = (Nav) mActivity;
                if (activity != null) {
                    activity.toAbout();
                }
            }
        });

        settingsLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logout runs only from the positive button, after that dialog is dismissed; the
                // negative button only dismisses.
                new MsgDialog(mActivity).setTitle("確定要登出YOUNG PLUS嗎？").setPositive("確定", mActivity.getResources().getColor(R.color.yp_pink), new MsgDialog.setPositiveButton() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                        Nav activity = (Nav) mActivity;
                        if (activity != null) {
                            activity.toLogout();
                        }
                    }
                }).setNegative("取消", mActivity.getResources().getColor(R.color.yp_pink), new MsgDialog.setNegativeButton() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();

            }
        });

        settingsAutoStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt says auto-start is needed for accurate step counting and push
                // delivery; confirming dismisses the dialog and passes mActivity to
                // MobileInfoUtils.jumpStartInterface.
                new MsgDialog(mActivity).setTitle("自啟動設定是準確計算步數以及接收推送的必要條件，是否前往設定？").setPositive("確定", mActivity.getResources().getColor(R.color.yp_pink), new MsgDialog.setPositiveButton() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                        MobileInfoUtils.jumpStartInterface(mActivity);
                    }
                }).setNegative("取消", mActivity.getResources().getColor(R.color.yp_pink), new MsgDialog.setNegativeButton() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);

        // The top bar's left icon acts as back, delegating to the base fragment's back().
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

    }

    private void initView() {
        settingsAbout = view.findViewById(R.id.settings_about);
        settingsLogout = view.findViewById(R.id.settings_logout);
        settingsAutoStart = view.findViewById(R.id.settings_auto_start);
    }
}
