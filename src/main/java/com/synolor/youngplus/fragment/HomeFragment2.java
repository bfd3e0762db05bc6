/*
 * Shows a four-page pager with a bar of four matching tab items, and keeps the selected tab and
 * the visible page in step. onCreateView inflates the layout and binds the pager and tabs in
 * initView. It then runs initData, which builds the pager and wires the tab clicks, so initView
 * must run first or those fields are null. Taps set the page directly, while swipes reach the tab
 * bar through the page-change listener. The public refresh methods let callers show a page again
 * or tell a child page to reload, and each checks that the views exist first.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.synolor.youngplus.R;
import com.synolor.youngplus.adapter.HomeFragmentPagerAdapter;
import com.synolor.youngplus.custom.CustomViewPager;
import com.synolor.youngplus.custom.TabItem;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment2 extends BaseFragment {
    private View view;
    private CustomViewPager viewPager;
    private HomeFragmentPagerAdapter pagerAdapter;

    private TabItem tabHome;
    private TabItem tabHealth;
    private TabItem tabReport;
    private TabItem tabMine;

    /**
     * Handler on the thread that creates the fragment; refresh posts its delayed work through it.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment system adds the returned view to the
        // container itself.
        view = layoutInflater.inflate(R.layout.fragment_home2, viewGroup, false);
        initView();
        initData();
        return view;
    }

    private void initData() {
        initViewPager(0);
        initTabBarClick();
        setSystemBarTheme(mActivity, true);
    }

    /**
     * 初始化 tab bar item 点击事件
     */
    private void initTabBarClick() {
        tabHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab(0);
                // The false argument switches pages without the smooth-scroll animation.
                viewPager.setCurrentItem(0, false);
            }
        });
        tabHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                viewPager.setCurrentItem(1, false);
            }
        });
        tabReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
                viewPager.setCurrentItem(2, false);
            }
        });
        tabMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab(3);
                viewPager.setCurrentItem(3, false);
            }
        });
    }

    /**
     * 初始化 viewPager
     */
    private void initViewPager(int index) {
        // The order here fixes the indices used everywhere else: services 0, daily health 1,
        // report 2 and mine 3, matching tab_0 to tab_3 and the casts in refreshPageHome and
        // refreshPageMine.
        List<Fragment> fragments = new ArrayList<>();
        fragments.clear();
        fragments.add(new YpServicesFragment());
        fragments.add(new DailyHealthFragment());
        fragments.add(new HealthReportFragment());
        fragments.add(new MineFragment());
        pagerAdapter = new HomeFragmentPagerAdapter(this.getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // A limit equal to the page count (4) keeps every page alive off screen, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());

        // The starting tab is marked by hand because the listener is only added afterwards, so
        // setting the first item does not reach onPageSelected.
        selectTab(index);
        viewPager.setCurrentItem(index, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Clears every tab and then marks the tab of that page, so the tab bar follows
                // swipes as well as taps.
                initTabBar();
                setTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 初始化 tab bar
     */
    private void initTabBar() {
        // setTab only marks one tab, so callers clear all four here first to leave exactly one
        // selected.
        tabHome.setUnSelected();
        tabHealth.setUnSelected();
        tabReport.setUnSelected();
        tabMine.setUnSelected();
    }

    /**
     * Indices outside 0 to 3 fall to the default branch and leave every tab as it was.
     */
    private void setTab(int index) {
        switch (index) {
            case 0:
                tabHome.setSelected();
                break;
            case 1:
                tabHealth.setSelected();
                break;
            case 2:
                tabReport.setSelected();
                break;
            case 3:
                tabMine.setSelected();
                break;
            default:
                break;
        }
    }

    /**
     * For example, selectTab(2) unselects all four tabs and then selects tabReport.
     */
    private void selectTab(int index) {
        initTabBar();
        setTab(index);
    }

    private void initView() {
        viewPager = view.findViewById(R.id.viewPager);
        tabHome = view.findViewById(R.id.tab_0);
        tabHealth = view.findViewById(R.id.tab_1);
        tabReport = view.findViewById(R.id.tab_2);
        tabMine = view.findViewById(R.id.tab_3);
    }

    /**
     * Acts after 300 ms, and only if the view and pager exist; pagerAdapter is set in the same
     * onCreateView pass that binds the pager.
     */
    public void refresh(final int index) {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (view != null && viewPager != null) {

                        pagerAdapter.notifyDataSetChanged();
                        // When this changes the page it goes through onPageSelected, which updates
                        // the tab bar.
                        viewPager.setCurrentItem(index, false);

                    }

                }
            }, 300);
        }
    }

    public void refreshPageHome(){
       if (viewPager != null && pagerAdapter != null){

           // Index 1 holds DailyHealthFragment in the list built by initViewPager, and this cast
           // depends on that order.
           DailyHealthFragment dailyHealthFragment = (DailyHealthFragment) pagerAdapter.getItem(1);
           if (dailyHealthFragment != null){
                dailyHealthFragment.refresh();
           }

       }
    }

    public void refreshPageNoti(){
        if (viewPager != null && pagerAdapter != null && getFragmentManager() != null){

            // The notification list is no page of the pager; it is stacked under its class-name tag.
            NotificationFragment notificationFragment = (NotificationFragment) getFragmentManager().findFragmentByTag(NotificationFragment.class.getName());
            if (notificationFragment != null){
                notificationFragment.refreshItem();
            }

        }
    }

    public void refreshPageMine(){
        if (viewPager != null && pagerAdapter != null){

            // The same order rule applies: index 3 holds MineFragment.
            MineFragment mineFragment = (MineFragment) pagerAdapter.getItem(3);
            if (mineFragment != null){
                mineFragment.refresh();
            }

        }
    }


}
