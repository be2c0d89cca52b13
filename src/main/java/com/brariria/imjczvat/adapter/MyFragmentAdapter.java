/*
 * Backs a ViewPager with a plain list of fragments. Page count and page order are the list's size
 * and insertion order.
 */
package com.brariria.imjczvat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager的Fragment适配器，页面按addItem的顺序排列（需在setAdapter之前添加）
 */
public class MyFragmentAdapter<T extends Fragment> extends FragmentPagerAdapter {
    private List<T> fragments = new ArrayList<>();

    public MyFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addItem(T fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks for positions from 0 to getCount()-1, so each position indexes the list
        // directly.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
