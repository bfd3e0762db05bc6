/*
 * Builds a screen with a top bar and a two-page swipeable tab view. onCreateView inflates the
 * layout, then initView caches the pager and tab bar, initTopBar makes the left icon go back and
 * hides the right one, and initData fills the pager. The inflated root is kept in view so each
 * init step can look up its children.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synolor.youngplus.R;
import com.synolor.youngplus.adapter.HomeFragmentPagerAdapter;
import com.synolor.youngplus.custom.SimpleTopBar;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment2 extends BaseFragment {

    private View view;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact2,container,false);
        // initView must run before initData, because initData reads viewPager and tabLayout, which
        // stay null until initView assigns them.
        initView();
        initTopBar();
        initData();
        return view;
    }

    private void initData() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new BookingFragment());
        fragments.add(new ContactSubFragment());

        List<String> titleList = new ArrayList<>();
        titleList.add("服務預約");
        titleList.add("聯絡我們");

        // The child fragment manager makes both pages children of this fragment. Fragments and
        // titles pair by index: index 0 is BookingFragment with the first title, and index 1 is
        // ContactSubFragment with the second.
        HomeFragmentPagerAdapter fragmentPagerAdapter = new HomeFragmentPagerAdapter(getChildFragmentManager(),fragments,titleList);
        viewPager.setAdapter(fragmentPagerAdapter);
        // This is called after setAdapter so the tab bar can build its tabs from the adapter's
        // page titles.
        tabLayout.setupWithViewPager(viewPager);

    }

    private void initView() {
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
    }

    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        simpleTopBar.getRightIconView().setVisibility(View.GONE);
    }
}
