/*
 * Lists the user's own complaints in two tabs, in progress and completed, each a fragment paged by
 * a CustomViewPager under a TabWidget. Tab clicks and page swipes keep each other in step: a tab's
 * numeric tag selects both the tab and the page, and a page change selects its tab. Each fragment
 * extends BaseCaseFragment, hands it its list, tip layout and progress bar, and asks it for cases
 * with a status code whenever its page becomes visible. JPush is told when the screen resumes and
 * pauses.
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

/**
 * 我投诉的
 */
public class ComplaintsActivity extends FragmentActivity {

    private TabWidget tabWidgetStatus;
    private CustomViewPager viewPager;
    private List<View> tabTitleViews;
    private BaseFragmentPagerAdapter adapter;
    private NavigatorBar navigatorBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 页面是内部类 Fragment, 系统不能重建它们: 不恢复保存的 Fragment, 每次新建
        super.onCreate(null);
        setContentView(R.layout.act_complaints);
        
        tabTitleViews = new ArrayList<View>();
        
        navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
        //设置标题
        navigatorBar.setTitle(getString(R.string.my_complaints));
        //设置返回，就是按下返回键
        navigatorBar.addButton(getString(R.string.user_center), "back", -1);
        // Only the "back" key is handled, and it closes this screen.
        navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {

            @Override
            public void onButtonClick(String buttonKey) {
                if (buttonKey.equals("back")) {
                	ComplaintsActivity.this.finish();
                }
            }
        });
        
        
        // The order in this list sets the page index, 0 for in progress and 1 for completed, and
        // it has to match the tab order and the numeric tab tags.
        List<Fragment> fragments = new ArrayList<Fragment>();
        //选项卡切换
        fragments.add(new InCompletedFragment());
        fragments.add(new CompletedFragment());
        
        tabWidgetStatus = (TabWidget) findViewById(R.id.tabWidget);
        int tabCount = tabWidgetStatus.getTabCount();
        for(int i = 0; i < tabCount; i++) {
            View tabView = tabWidgetStatus.getChildTabViewAt(i);
            // Every tab view in the layout gets the same listener, which works out its target from
            // the tab's own tag rather than from i.
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object oTag = v.getTag();
                    if(oTag != null) {
                        String tag = oTag.toString();
                        //String全是数字
                        if(TextUtils.isDigitsOnly(tag)) {
                            int idx = Integer.parseInt(tag);
                            tabWidgetStatus.setCurrentTab(idx);
                            // viewPager is only assigned further down, but this runs on a click
                            // after onCreate has returned, so it is set by then.
                            viewPager.setCurrentItem(idx);
                        }
                    }
                }
            });
        }
        
        viewPager = (CustomViewPager) findViewById(R.id.viewPagerMain);
        adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Only onPageSelected matters: it moves the tab highlight to match a swipe.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                tabWidgetStatus.setCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
        // The pager opens on page 0, so the first tab is selected to match.
        tabWidgetStatus.setCurrentTab(0);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The JPush onResume and onPause calls are made in pairs, following this screen's
        // lifecycle.
        JPushInterface.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
    
    private View.OnClickListener mTabOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int size = tabTitleViews.size();
            for(int i = 0 ; i < size ; i ++) {
                if(tabTitleViews.get(i) == v) {
                    tabWidgetStatus.setCurrentTab(i);
                }
            }
        }
    };
    
    /**
     * Page 0, the cases still in progress; its views come from f_complaints_incompleted.
     */
    private class InCompletedFragment extends BaseCaseFragment {
        private View rootView;
        private ListView listViewItems;
        private LinearLayout layoutTip;
        private ProgressBar progressBar;

        @SuppressWarnings("deprecation")
		@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.f_complaints_incompleted, container, false);
            listViewItems = (ListView) rootView.findViewById(R.id.listViewItemsInCompleted);
            
            layoutTip = (LinearLayout) rootView.findViewById(R.id.layoutTipInCompleted);
            
            progressBar =  (ProgressBar) rootView.findViewById(R.id.processBarComplaintInCompleted);
            
            //第一个TAB
            initItemClick(0);
            return rootView;
        }
        
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            // The pager calls this when the page becomes current, so the list reloads each time
            // the user returns to it. The codes differ from CompletedFragment only in the second
            // argument, "1" here.
            if(isVisibleToUser) {
            	super.getLastestCaseItem(ComplaintsActivity.this, "1", "1");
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
    
    /**
     * Page 1, the completed cases. It mirrors InCompletedFragment but uses its own layout and view
     * IDs, index 1 and second code "2".
     */
    private class CompletedFragment extends BaseCaseFragment {
        private View rootView;
        private ListView listViewItems;
        private LinearLayout layoutTip;
        private ProgressBar progressBar;
        
        @SuppressWarnings("deprecation")
		@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.f_complaints_completed, container, false);
            listViewItems = (ListView) rootView.findViewById(R.id.listViewItemsCompleted);
            layoutTip = (LinearLayout) rootView.findViewById(R.id.layoutTipCompleted);
            progressBar =  (ProgressBar) rootView.findViewById(R.id.processBarComplaintCompleted);
            
            //第二个TAB
            initItemClick(1);
            return rootView;
        }
        
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            if(isVisibleToUser) {
            	super.getLastestCaseItem(ComplaintsActivity.this, "1", "2");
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
