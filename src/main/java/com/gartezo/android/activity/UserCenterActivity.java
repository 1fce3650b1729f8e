/*
 * Shows a user menu in one of two modes, chosen from the launching Intent. Progress-query mode
 * shows the complaints and reports entries, and system-settings mode shows user info and basic
 * configuration. onCreate builds the navigator bar and fills all three lists, then hides the lists
 * and headers that do not belong to the chosen mode and retitles the bar. Each list has its own
 * adapter and its own item-click listener, which matches the clicked row's key and opens the
 * matching screen. onResume and onPause forward the activity lifecycle to the JPush SDK.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gartezo.android.activity.adpater.ListItemAdapter;
import com.gartezo.android.entity.ListItem;
import com.gartezo.android.entity.User;
import com.gartezo.android.util.ActionUtil;
import com.gartezo.android.util.ContextUtil;
import com.gartezo.android.util.ListUtil;
import com.gartezo.android.util.Utility;
import com.gartezo.android.widget.NavigatorBar;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends Activity {

    private ListView listViewMyComplaints;
    private ListView listViewMyReports;
    private ListView  listViewBasicConfiguration;
    private NavigatorBar navigatorBar;

    private ListItemAdapter adapterMyComplaints;
    private ListItemAdapter adapterMyReport;
    private ListItemAdapter adapterBasicConfiguration;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private ListItemAdapter itemAdapter;

    private User user;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_center);

        user = ContextUtil.getUser(this);

        navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
        // This title is only temporary: the mode branch at the end of onCreate always replaces it.
        navigatorBar.setTitle(getString(R.string.user_center));
        navigatorBar.addButton(getString(R.string.back), "back", -1);
        navigatorBar
                .setNavigatorListener(new NavigatorBar.NavigatorBarListener() {

                    @Override
                    public void onButtonClick(String buttonKey) {
                        if (buttonKey.equals("back")) {
                            UserCenterActivity.this.finish();
                        }

                    }
                });

        listViewMyComplaints = (ListView)findViewById(R.id.listViewMyComplaints);
        listViewMyReports = (ListView)findViewById(R.id.listViewMyReports);
        listViewBasicConfiguration = (ListView) findViewById(R.id.listViewBasicConfiguration);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        initListViewMyComplaints();
        initListViewMyReport();
        initListViewBasicConfiguration();

        // 经登录页打开时, b 在 data 中
        Bundle data = getIntent().getBundleExtra("data");
        // A top-level boolean extra "b" wins when present. If it is absent, the default falls back
        // to "b" inside the "data" bundle, or to false when that bundle is missing. For example,
        // only data={b:true} gives progress true, while b=false with data={b:true} gives false.
        boolean progress = getIntent().getBooleanExtra("b", data != null && data.getBoolean("b"));

        // Progress mode hides tv3 and the basic configuration list. Settings mode hides tv1, tv2
        // and both progress lists, so every view is either kept or hidden for each mode.
        if (progress) {
            tv3.setVisibility(View.GONE);
            listViewBasicConfiguration.setVisibility(View.GONE);
            navigatorBar.setTitle("进度查询");
        }else {
            tv1.setVisibility(View.GONE);
            tv2.setVisibility(View.GONE);
            listViewMyComplaints.setVisibility(View.GONE);
            listViewMyReports.setVisibility(View.GONE);
            navigatorBar.setTitle("系统设置");
        }

    }


    private void initListViewMyComplaints() {
        List<ListItem> items = new ArrayList<>();
        // A single row keyed "my_complaints". The click listener tests the key, not the position,
        // to decide what to open.
        items.add(ListUtil.getListItem(getString(R.string.my_complaints), "", true)
                .setKey("my_complaints")
                .setResId(R.drawable.icon_my_complaints));
        adapterMyComplaints = new ListItemAdapter(this,items);
        listViewMyComplaints.setAdapter(adapterMyComplaints);
        // Called after setAdapter, once the list already holds its row.
        Utility.setListViewHeightBasedOnChildren(listViewMyComplaints);
        listViewMyComplaints.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem item = (ListItem) adapterMyComplaints.getItem(position);
                // The literal is on the left, so a row with a null key is ignored instead of
                // throwing. The match also ignores case.
                if (item != null && "my_complaints".equalsIgnoreCase(item.getKey())) {
                    Intent intent = new Intent(UserCenterActivity.this,ComplaintsActivity.class);
                    startActivity(intent);
                }

            }

        });
    }

    private void initListViewMyReport() {
        List<ListItem> items = new ArrayList<>();
        items.add(ListUtil.getListItem(getString(R.string.my_report), "", true)
                .setKey("my_report")
                .setResId(R.drawable.icon_my_report));
        adapterMyReport = new ListItemAdapter(this,items);
        listViewMyReports.setAdapter(adapterMyReport);
        Utility.setListViewHeightBasedOnChildren(listViewMyReports);
        listViewMyReports.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem item = (ListItem) adapterMyReport.getItem(position);
                // Same null-safe, case-insensitive key check as the complaints list, here opening
                // ReportsActivity.
                if (item != null && "my_report".equalsIgnoreCase(item.getKey())) {
                    Intent intent = new Intent(UserCenterActivity.this,ReportsActivity.class);
                    startActivity(intent);
                }

            }

        });
    }

    private void initListViewBasicConfiguration() {

        List<ListItem> items = new ArrayList<>();
        // Two rows at positions 0 and 1. Clicks still go by key, so reordering them needs no
        // listener change.
        items.add(ListUtil.getListItem(getString(R.string.user_info), "", true)
                .setKey("user_info")
                .setResId(R.drawable.icon_user));
        items.add(ListUtil.getListItem(getString(R.string.basic_configuration), "", true)
                .setKey("basic_configuration")
                .setResId(R.drawable.icon_setup));

        adapterBasicConfiguration = new ListItemAdapter(this,items);
        listViewBasicConfiguration.setAdapter(adapterBasicConfiguration);
        Utility.setListViewHeightBasedOnChildren(listViewBasicConfiguration);
        listViewBasicConfiguration.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem item = (ListItem) adapterBasicConfiguration.getItem(position);
                if (item != null) {

                    // user_info is matched case-sensitively while basic_configuration ignores
                    // case. A row with neither key does nothing.
                    if ("user_info".equals(item.getKey())) {
                        ActionUtil.toActUserInfo(UserCenterActivity.this);

                    } else if ("basic_configuration".equalsIgnoreCase(item.getKey())) {
                        Intent intent = new Intent(UserCenterActivity.this,BasicSetupActivity.class);
                        startActivity(intent);
                    }
                }

            }

        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the JPushInterface.onPause call below, so the JPush SDK sees each resume and
        // pause of this screen.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
