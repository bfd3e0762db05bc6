/*
 * Shows an about screen with the app name and version, plus a top bar whose back icon leaves the
 * screen. onCreateView inflates the layout, looks up the text views and wires the top bar, and
 * onViewCreated then fills the texts, so the lookups must run first. The system bar theme is set
 * with false while the screen is shown and with true on each way out.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.LauUtil;

public class AboutFragment2 extends BaseFragment {

    private View view;
    private TextView appName, appVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_about2, container, false);
        initView();
        initTopBar();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    private void initData() {
        appName.setText(LauUtil.getAppName(mActivity));
        String version = LauUtil.getVersionName(mActivity);
        String appVersionText = "";
        // An empty version name leaves the version line blank instead of showing a bare prefix; a
        // name such as 1.2 becomes "Version 1.2".
        if (!version.equals("")) {
            appVersionText = "Version " + version;
        }
        appVersion.setText(appVersionText);
    }

    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        TextView title = simpleTopBar.getTitleView();
        title.setTextColor(mActivity.getResources().getColor(R.color.yp_light_black));
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
                setSystemBarTheme(mActivity, true);
            }
        });
        setSystemBarTheme(mActivity, false);
    }

    private void initView() {
        appName = view.findViewById(R.id.about_app_name);
        appVersion = view.findViewById(R.id.about_app_version);
    }

    @Override
    public boolean onBackPressed() {
        // Restores the theme on the system back path too, matching what the top-bar back icon
        // does.
        setSystemBarTheme(mActivity, true);
        return true;
    }
}
