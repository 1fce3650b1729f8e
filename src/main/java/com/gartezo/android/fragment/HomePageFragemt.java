/*
 * A home-pager page that only inflates its fixed layout; inflating with false leaves it to the
 * fragment manager to attach the returned view to the container.
 */
package com.gartezo.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartezo.android.activity.R;

/**
 * 首页 ViewPager 的页面
 */
public class HomePageFragemt extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_page, container, false);
	}
}
