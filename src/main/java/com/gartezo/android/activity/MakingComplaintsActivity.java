/*
 * Hosts the complaint or report form as ViewPager pages. The intent's TYPE and TYPE_REPORT decide
 * whether a user-info page comes first, and the navigator bar's back and next buttons move one
 * page at a time. Every page is kept alive, and each page is committed as soon as it is created,
 * so other pages can find it in the FragmentManager. On the last page the next button is removed.
 */
package com.gartezo.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.gartezo.android.activity.adpater.BaseFragmentPagerAdapter;
import com.gartezo.android.activity.fragment.ComplaintedObjFragment;
import com.gartezo.android.activity.fragment.OrderInfoFragment;
import com.gartezo.android.activity.fragment.UserInfoFragment;
import com.gartezo.android.base.Constants;
import com.gartezo.android.widget.NavigatorBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉/举报填写: 署名举报时为 举报人信息, 投诉对象, 订单信息; 否则为 投诉对象, 订单信息。
 * OrderInfoFragment 按下标取页面, 所以顺序不能变。
 */
public class MakingComplaintsActivity extends FragmentActivity {
	private NavigatorBar navigatorBar;
	private ViewPager viewPager;
	private BaseFragmentPagerAdapter adapter;
	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_making_complaints);
		// 与 OrderInfoFragment 读取的默认值一致
		int type = getIntent().getIntExtra("TYPE", Constants.CASE_TYPE_INVOPT);
		int reportType = getIntent().getIntExtra("TYPE_REPORT", Constants.REPORT_TYPE_ANON);

		fragments = new ArrayList<Fragment>();
		// Only a named report adds the user-info page, so the pager has 3 pages in that case and 2
		// otherwise.
		if (type == Constants.CASE_TYPE_REPORT && reportType == Constants.REPORT_TYPE_NAME) {
			fragments.add(new UserInfoFragment());
		}
		fragments.add(new ComplaintedObjFragment());
		fragments.add(new OrderInfoFragment());

		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		if (type == Constants.CASE_TYPE_INVOPT) {
			navigatorBar.setTitle(getString(R.string.making_complaints));
		} else {
			navigatorBar.setTitle(getString(R.string.making_report));
		}
		navigatorBar.addButton(getString(R.string.back), Constants.KEY_BUTTON_BACK, -1);
		navigatorBar.addButton(getString(R.string.next_step), Constants.KEY_BUTTON_NEXT, 1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				// viewPager is assigned further down, but this runs only on a button tap, after
				// onCreate has finished.
				int current = viewPager.getCurrentItem();
				if (buttonKey.equals(Constants.KEY_BUTTON_BACK)) {
					// 第一页时关闭, 否则回到上一页
					if (current == 0) {
						finish();
					} else {
						viewPager.setCurrentItem(current - 1);
					}
				} else if (buttonKey.equals(Constants.KEY_BUTTON_NEXT)) {
					// There is no bound check here; on the last page the page listener has already
					// removed the next button.
					viewPager.setCurrentItem(current + 1);
				}
			}
		});

		viewPager = (ViewPager) findViewById(R.id.viewPagerMakingComplaints);
		// 所有页面都保留: OrderInfoFragment 提交时从 FragmentManager 按下标读取投诉对象页
		viewPager.setOffscreenPageLimit(fragments.size() - 1);
		adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments) {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Object fragment = super.instantiateItem(container, position);
				// 每页单独提交: FragmentManager.getFragments() 的顺序与页面顺序一致
				finishUpdate(container);
				return fragment;
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 最后一页(订单信息)用自己的提交按钮, 不显示下一步
				if (position == fragments.size() - 1) {
					navigatorBar.removeButton(Constants.KEY_BUTTON_NEXT);
				} else {
					navigatorBar.addButton(getString(R.string.next_step), Constants.KEY_BUTTON_NEXT, 1);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
}
