/*
 * Hosts the history charts for one health record type chosen by the "type" argument: water, food,
 * sleep, sport or steps. onCreateView reads the type and lets styleConfig set the background,
 * top-bar and accent colors and the title; only then do initTopBar and initData run, since they
 * read those fields. initData builds a three-tab ViewPager of week, month and season chart
 * fragments for that type. Leaving through either the back icon or the back key asks the sleep or
 * water record screen, found by its class-name tag, to attach its floating button again.
 */
package com.synolor.youngplus.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synolor.youngplus.R;
import com.synolor.youngplus.adapter.HomeFragmentPagerAdapter;
import com.synolor.youngplus.custom.SimpleTopBar;

import java.util.ArrayList;
import java.util.List;

public class RecordChartsFragment extends BaseFragment {

    private View view;
    private String type;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * These hold color resource ids, not color values; each is resolved through
     * getResources().getColor() when applied. The defaults match the default branch of
     * styleConfig.
     */
    private int bgColor = R.color.white, styleColor = R.color.black, topBarColor = R.color.white;
    private String topBarTitle = "";

    public static RecordChartsFragment newInstance(String type) {
        RecordChartsFragment fragment = new RecordChartsFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_record_charts, container, false);
            // Tabs and pager are bound here before initData configures them.
            initView();
        //設定bgColor,topBarTitle,styleColor,TABStyle根據傳進來fragment的"type"
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing type becomes "", which styleConfig treats with its default colors and an
            // empty title.
            type = bundle.getString("type", "");
            styleConfig(type);
        }

        // The background is applied after styleConfig, so it uses the color chosen for the type.
        view.setBackgroundColor(mActivity.getResources().getColor(bgColor));

        initTopBar();
        initData();
        return view;
    }

    /**
     * Maps the type to colors and title. Only "steps" uses its accent color for the top bar (pink
     * bar on a white page); every other case paints the top bar in the page background.
     */
    private void styleConfig(String type) {
        switch (type) {
            case "water":
                bgColor = R.color.yp_health_blue;
                topBarTitle = "喝水記錄";
                styleColor = R.color.white;
                topBarColor = bgColor;
                break;
            case "food":
                bgColor = R.color.white;
                topBarTitle = "進食記錄";
                styleColor = R.color.yp_health_yellow;
                topBarColor = bgColor;
                break;
            case "sleep":
                bgColor = R.color.yp_health_dkpurle;
                topBarTitle = "睡眠記錄";
                styleColor = R.color.yp_health_purple;
                topBarColor = bgColor;
                break;
            case "sport":
                bgColor = R.color.white;
                topBarTitle = "運動記錄";
                styleColor = R.color.yp_health_green;
                topBarColor = bgColor;
                break;
            case "steps":
                bgColor = R.color.white;
                topBarTitle = "步數記錄";
                styleColor = R.color.yp_pink;
                topBarColor = styleColor;
                break;
            default:
                bgColor = R.color.white;
                topBarTitle = "";
                styleColor = R.color.black;
                topBarColor = bgColor;
        }

    }

    private void initData() {
        //sport,food,steps為黑字
        int tabTextColor;
        // Unselected tab text is dark on the white-backed types and white on water and sleep;
        // selected text always uses the accent color, e.g. blue background with white accent for
        // water.
        if (type.equals("food") || type.equals("sport") || type.equals("steps")) {
            tabTextColor = mActivity.getResources().getColor(R.color.yp_light_black);
        } else {
            tabTextColor = Color.WHITE;
        }
        tabLayout.setTabTextColors(tabTextColor, mActivity.getResources().getColor(styleColor));
        tabLayout.setTabIndicatorFullWidth(false);      //關掉indicator滿版
        tabLayout.setSelectedTabIndicatorColor(mActivity.getResources().getColor(styleColor));

        //viewPager
        List<String> titles = new ArrayList<>();
        // Titles are listed in the same order as the week, month and season fragments added below,
        // so each tab label matches its page.
        titles.add("週");
        titles.add("月");
        titles.add("季");
        List<Fragment> fragments = new ArrayList<>();
        // A type outside these five cases adds no chart fragments.
        switch (type) {
            case "water":
                fragments.add(WaterChartFragment.newInstance("week"));
                fragments.add(WaterChartFragment.newInstance("month"));
                fragments.add(WaterChartFragment.newInstance("season"));
                break;
            case "food":
                fragments.add(FoodChartFragment.newInstance("week"));
                fragments.add(FoodChartFragment.newInstance("month"));
                fragments.add(FoodChartFragment.newInstance("season"));
                break;
            case "sleep":
                fragments.add(SleepChartFragment.newInstance("week"));
                fragments.add(SleepChartFragment.newInstance("month"));
                fragments.add(SleepChartFragment.newInstance("season"));
                break;
            case "sport":
                fragments.add(SportChartFragment.newInstance("week"));
                fragments.add(SportChartFragment.newInstance("month"));
                fragments.add(SportChartFragment.newInstance("season"));
                break;
            case "steps":
                fragments.add(StepsChartFragment.newInstance("week"));
                fragments.add(StepsChartFragment.newInstance("month"));
                fragments.add(StepsChartFragment.newInstance("season"));
                break;
        }

        // The child fragment manager makes the chart fragments belong to this fragment rather than
        // to the activity.
        HomeFragmentPagerAdapter pagerAdapter = new HomeFragmentPagerAdapter(getChildFragmentManager(), fragments, titles);
        // A limit of 3 keeps all three chart pages alive once created, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // The tabs take their labels from the adapter's titles and follow the pager's current
        // page.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initTopBar() {
        final SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);

        //“食” “运动”頁黑字黑icon
        if (type.equals("food") || type.equals("sport")) {
            simpleTopBar.getTitleView().setTextColor(mActivity.getResources().getColor(R.color.yp_light_black));
            simpleTopBar.getLeftIconView().setImageResource(R.drawable.back_dark);
        }
        simpleTopBar.setBackgroundColor(mActivity.getResources().getColor(topBarColor));
        simpleTopBar.setTitle(topBarTitle);

        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls back() first, then restores the floating button on the record screen
                // underneath.
                back();
                showFrontPageFloatingMenu();
            }
        });

    }

    private void initView() {
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
    }

    @Override
    public boolean onBackPressed() {
        // The back key restores the floating button the same way the back icon does.
        showFrontPageFloatingMenu();
        return true;
    }

    //float button 回來
    private void showFrontPageFloatingMenu() {
        if (type.equals("sleep")) {
            //设置当前RecordFragment(type=sleep)添加小按钮
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                SleepRecordFragment sleepRecordFragment = (SleepRecordFragment) fm.findFragmentByTag(SleepRecordFragment.class.getName());
                if (sleepRecordFragment != null) {
                    sleepRecordFragment.attachFloatingButton();
                }
            }
        }
        else if (type.equals("water")) {
            //设置当前RecordFragment(type=water)添加小按钮
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                WaterRecordFragment waterRecordFragment = (WaterRecordFragment) fm.findFragmentByTag(WaterRecordFragment.class.getName());
                if (waterRecordFragment != null) {
                    waterRecordFragment.attachFloatingButton();
                }
            }
        }
    }

}
