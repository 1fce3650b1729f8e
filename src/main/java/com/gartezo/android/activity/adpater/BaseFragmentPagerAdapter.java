/*
 * Supplies a ViewPager's pages straight from the list passed in: position n shows the nth fragment
 * and the page count is the list's size, so the list's order is the page order.
 */
package com.gartezo.android.activity.adpater;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面适配器, 按列表顺序显示各 Fragment
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
