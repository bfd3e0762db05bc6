/*
 * Supplies a fixed list of fragments to a ViewPager, with the page count equal to the list size
 * and optional page titles taken from a parallel list.
 */
package com.synolor.youngplus.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragment_lists;
    private List<String> title_lists;

    public HomeFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragment_lists) {
        super(fm);
        this.fragment_lists = fragment_lists;
    }

    public HomeFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragment_lists, List<String> title_lists) {
        super(fm);
        this.fragment_lists = fragment_lists;
        this.title_lists = title_lists;
    }

    @Override
    public Fragment getItem(int position) {
        return fragment_lists.get(position);
    }

    @Override
    public int getCount() {
        return fragment_lists.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are used only when a non-empty list was given. That list is indexed by page
        // position, so it must be at least as long as the fragment list. Otherwise the default
        // PagerAdapter title, null, is returned.
        if (title_lists != null && title_lists.size() > 0) {
            return title_lists.get(position);
        }
        return super.getPageTitle(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells the ViewPager that no page keeps its place, so after
        // notifyDataSetChanged every page is torn down and set up again.
        return POSITION_NONE;
    }
}
