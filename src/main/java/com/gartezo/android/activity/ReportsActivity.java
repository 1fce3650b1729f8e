/*
 * Shows two report lists as swipeable pages under a tab strip, and keeps the selected tab and the
 * visible page in step in both directions. A tab click reads the tab view's numeric tag and moves
 * both widgets to that index. A page swipe moves only the tab highlight. Each page is a
 * BaseCaseFragment subclass that supplies its own list, tip layout and progress bar, and requests
 * its data whenever it becomes visible to the user. The push SDK is told about each resume and
 * pause of the activity.
 */
package com.gartezo.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabWidget;

import cn.jpush.android.api.JPushInterface;

import com.gartezo.android.activity.adpater.BaseFragmentPagerAdapter;
import com.gartezo.android.activity.fragment.BaseCaseFragment;
import com.gartezo.android.ui.CustomViewPager;
import com.gartezo.android.widget.NavigatorBar;

import java.util.ArrayList;
import java.util.List;

public class ReportsActivity extends FragmentActivity {
	private TabWidget tabWidgetStatus;
	private List<View> tabTitleViews;
	private CustomViewPager viewPager;
	private BaseFragmentPagerAdapter adapter;
	private NavigatorBar navigatorBar;

	// Selects the tab whose title view was clicked
	private View.OnClickListener mTabOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Matches by reference, so only the exact View instance held in tabTitleViews selects
			// a tab; the loop keeps running after a match.
			int size = tabTitleViews.size();
			for (int i = 0; i < size; i++) {
				if (tabTitleViews.get(i) == v) {
					tabWidgetStatus.setCurrentTab(i);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 页面是内部类 Fragment, 系统不能重建它们: 不恢复保存的 Fragment, 每次新建
		super.onCreate(null);
		setContentView(R.layout.act_reports);
		
		tabTitleViews = new ArrayList<View>();

		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		navigatorBar.setTitle(getString(R.string.my_report));
		// The key "back" registered here is the one the listener below checks, so both must change
		// together.
		navigatorBar.addButton(getString(R.string.user_center), "back", -1);
		navigatorBar
				.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {

					@Override
					public void onButtonClick(String buttonKey) {
						if (buttonKey.equals("back")) {
							finish();
						}
					}
				});

		// List order fixes page positions: index 0 is the incomplete list and index 1 the
		// completed list, so tab index i maps to page i.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new InCompletedFragment());
		fragments.add(new CompletedFragment());

		tabWidgetStatus = (TabWidget) findViewById(R.id.tabWidget);
		int tabCount = tabWidgetStatus.getTabCount();
		// Each tab gets its own click listener, which relies on the tab's tag from the layout
		// rather than on its position in this loop.
		for (int i = 0; i < tabCount; i++) {
			View tabView = tabWidgetStatus.getChildTabViewAt(i);

			tabView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Object oTag = v.getTag();
					if (null != oTag) {
						String tag = oTag.toString();
						// Tags that are not purely digits are ignored, so clicking a tab without a
						// numeric tag does nothing; the parsed value has to be a valid index for
						// both the tab strip and the pager.
						if (TextUtils.isDigitsOnly(tag)) {
							int idx = Integer.parseInt(tag);
							tabWidgetStatus.setCurrentTab(idx);
							// viewPager is read when the click happens, not when the listener is
							// created, so by then it has already been assigned below.
							viewPager.setCurrentItem(idx);
						}
					}
				}
			});
		}

		viewPager = (CustomViewPager) findViewById(R.id.viewPagerMain);
		adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(adapter);
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Only the tab is updated here, because the pager is already on this
						// position.
						tabWidgetStatus.setCurrentTab(position);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

		// Highlights the first tab to match the pager, which starts at page 0.
		tabWidgetStatus.setCurrentTab(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the push SDK sees each foreground period.
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private class InCompletedFragment extends BaseCaseFragment {
		private View rootView;
		private ListView listViewItems;
		private LinearLayout layoutTip;
		private ProgressBar progressBar;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.f_reports_incompleted,
					container, false);
			listViewItems = (ListView) view
					.findViewById(R.id.listViewItemsInCompleted);
			layoutTip = (LinearLayout) view.findViewById(R.id.layoutTipInCompleted);
			progressBar = (ProgressBar) view.findViewById(R.id.processBarReportInCompleted);

			// Index 0 identifies this page to the base class's item click handling; the completed
			// page passes 1.
			this.initItemClick(0);
			return view;
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			if (isVisibleToUser) {
				// Loads the latest items each time the page becomes visible, not once at creation;
				// the last argument "1" is what separates this page's query from the completed
				// page, which sends "2".
				super.getLastestCaseItem(ReportsActivity.this, "2", "1");
			}
		}

		/**
		 * These three getters hand the base class the views found in onCreateView, so they return
		 * null until that method has run.
		 */
		@Override
		protected LinearLayout getTipLayout() {
			return layoutTip;
		}

		@Override
		protected ListView getListView() {
			return listViewItems;
		}

		@Override
		protected ProgressBar getProgressBar() {
			return progressBar;
		}
	}

	private class CompletedFragment extends BaseCaseFragment {
		private View rootView;
		private ListView listViewItems;
		private LinearLayout layoutTip;
		private ProgressBar progressBar;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.f_reports_completed,
					container, false);
			rootView = view;
			listViewItems = (ListView) view
					.findViewById(R.id.listViewItemsCompleted);
			layoutTip = (LinearLayout) view.findViewById(R.id.layoutTipCompleted);
			progressBar = (ProgressBar) view.findViewById(R.id.processBarReportCompleted);
			
			this.initItemClick(1);

			return view;
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			if (isVisibleToUser) {
				// Same query as the incomplete page, but with "2" as the last argument.
				super.getLastestCaseItem(ReportsActivity.this, "2", "2");
			}
		}

		@Override
		protected LinearLayout getTipLayout() {
			return layoutTip;
		}

		@Override
		protected ListView getListView() {
			return listViewItems;
		}

		@Override
		protected ProgressBar getProgressBar() {
			return progressBar;
		}
	}
}
