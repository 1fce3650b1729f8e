/*
 * Shows one case in two swipeable pages, its details and its pushed messages, under a title bar
 * whose back button closes the activity. onCreate reads the case number from the starting intent
 * and wires the pager and the tab row so that each follows the other. Each page's onCreateView
 * first assigns the activity fields that hold its views and then starts a request. The detail page
 * calls loadCaseDetail, whose response fills two item lists and the info field. The message page
 * calls getData, whose response adds rows to datalist in place. Both responses write straight into
 * those views, so they rely on the page views having been created first.
 */
package com.gartezo.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartezo.android.activity.adpater.BaseFragmentPagerAdapter;
import com.gartezo.android.activity.adpater.ListItemAdapter;
import com.gartezo.android.entity.HttpResult;
import com.gartezo.android.entity.Info;
import com.gartezo.android.entity.ListItem;
import com.gartezo.android.util.ContextUtil;
import com.gartezo.android.util.HttpUtil;
import com.gartezo.android.util.ListUtil;
import com.gartezo.android.util.Utility;
import com.gartezo.android.widget.NavigatorBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseItemandMsgActivity extends FragmentActivity {
    private NavigatorBar navigatorBar;
    private List<View> tabTitleViews;
    private ViewPager viewPager;
    private TabWidget tabWidgetStatus;
    private BaseFragmentPagerAdapter pageradapter;
    private ListView listViewInfo;
    private ListView listViewFeedback;
    private ListView msglistView;
    private ListItemAdapter adapter;
    private ListItemAdapter adapterFeedback;
    private LinearLayout layoutView;
    private LinearLayout msg_fragment_txt;
    /**
     * Case number from the "casebh" extra, read in onCreate and sent by both page requests; it is
     * null when the extra is absent.
     */
    String casebh;
    private TextView msgtext;
    /**
     * Rows for the message list, one map per message with the keys "msg" and "time"; each getData
     * call replaces it with a new list, and the adapter shows the list returned by that call.
     */
    private List<Map<String, String>> datalist;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 页面是内部类 Fragment, 系统不能重建它们: 不恢复保存的 Fragment, 每次新建
        super.onCreate(null);
        setContentView(R.layout.act_case_detailandmsg);
        tabTitleViews = new ArrayList<View>();
        tabWidgetStatus = (TabWidget) findViewById(R.id.tabWidget1);
        viewPager = (ViewPager) findViewById(R.id.viewPagerMain);
        casebh = getIntent().getStringExtra("casebh");
        // String.valueOf makes a missing extra log as "null" instead of failing.
        Log.d("是否获取到参数", String.valueOf(casebh));

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new DetialFragment());
        fragments.add(new MsgFragment());
        // The tabs come from the layout; the loop gives each one a click listener that reads the
        // tab's tag as a page index.
        int tabCount = tabWidgetStatus.getTabCount();

        for (int i = 0; i < tabCount; i++) {
            View tabView = tabWidgetStatus.getChildTabViewAt(i);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object oTag = v.getTag();
                    if (oTag != null) {
                        String tag = oTag.toString();
                        // Only an all-digit tag selects a tab, and the same index goes to the
                        // pager, so tag "1" shows the message page; clicking a tab with any other
                        // tag does nothing.
                        if (TextUtils.isDigitsOnly(tag)) {
                            int idx = Integer.parseInt(tag);
                            tabWidgetStatus.setCurrentTab(idx);
                            viewPager.setCurrentItem(idx);
                        }
                    }
                }
            });
        }
        pageradapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pageradapter);
        // Swiping moves the tab highlight to match, so together with the click handler above the
        // tab and the page stay in step in both directions.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabWidgetStatus.setCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Starts on the details tab, matching the pager's first page.
        tabWidgetStatus.setCurrentTab(0);
        navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
        navigatorBar.setTitle(getString(R.string.detail));
        navigatorBar.addButton(getString(R.string.back), "back", -1);
        navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
            @Override
            public void onButtonClick(String buttonKey) {
                if (buttonKey.equals("back")) {
                    CaseItemandMsgActivity.this.finish();
                }
            }
        });

    }

    /**
     * Sends the message-list request for casebh and returns the new datalist at once, while it is
     * still empty; the response later adds rows to that same list. The SimpleAdapter built in
     * MsgFragment holds this list, so the notifyDataSetChanged call below makes the new rows
     * appear.
     */
    public List getData() {
        datalist = new ArrayList<Map<String, String>>();
        String userid = ContextUtil.getValue(CaseItemandMsgActivity.this, "userid");
        String userdm = ContextUtil.getValue(CaseItemandMsgActivity.this, "userdm");
        Log.d("打印纸userid", userid);
        Log.d("打印纸userdm", userdm);
        RequestParams params = new RequestParams();
        params.put("casebh", casebh);
        HttpUtil.postWithUser(CaseItemandMsgActivity.this, "pushMsg/getMsgList.do", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                HttpResult result = HttpUtil.buildResult(responseBody);
                // On a result that is not a success, or on a network failure, the empty-state
                // layout stays as it is and no rows are added.
                if (result.isSuccess()) {
                    msg_fragment_txt.setVisibility(View.GONE);
                    msglistView.setVisibility(View.VISIBLE);

                    // The "messages" value is JSON array text; each element's content and crtTime
                    // become one row, so two elements give two rows. A parse error ends the loop
                    // and keeps the rows added before it.
                    String message = result.getValueFromData("messages");
                    try {
                        JSONArray msgarry = new JSONArray(message);
                        for (int i = 0; i < msgarry.length(); i++) {
                            JSONObject jo = msgarry.getJSONObject(i);
                            Map m = new HashMap<String, String>();
                            m.put("msg", jo.get("content"));
                            m.put("time", jo.get("crtTime"));
                            datalist.add(m);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Refreshes only when the list's adapter is the SimpleAdapter set in
                    // MsgFragment.
                    if (msglistView.getAdapter() instanceof SimpleAdapter) {
                        ((SimpleAdapter) msglistView.getAdapter()).notifyDataSetChanged();
                    }

                    Log.d("解析的消息", "正确");
                    Log.d("解析的消息", message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {

                Log.d("解析的消息", "错误");

            }
        });
        return datalist;
    }

    /**
     * 投诉人详情
     */
    Info info;

    /**
     * Posts the case number as cxm and always sends cxtype "2"; the cxtype argument appears only
     * in the log line. The response body is read twice. Read raw, a "ret" of "0" lets Gson turn
     * "data" into info, which the change button passes on. Read through HttpUtil.buildResult, it
     * supplies the fields that are displayed. A failed request is ignored and leaves the lists
     * empty.
     */
    private void loadCaseDetail(final String id, final int cxtype) {
        Log.d("HZIC", "cxtype>" + cxtype + " cxm>" + id);
        RequestParams params = new RequestParams();
        params.put("cxm", id);

        params.put("cxtype", "2");

        HttpUtil.post("case/preciseQuery.do", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                HttpResult result = HttpUtil.buildResult(responseBody);
                String s = new String(responseBody);
                Log.d("HZIC", "case detail : \r\n" + s);
                JSONObject object = null;
                try {
                    object = new JSONObject(s);
                    if (object.getString("ret").equals("0")) {
                        String data = object.getString("data");
                        Gson gson = new Gson();
                        info = gson.fromJson(data, Info.class);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // searchnum controls the display: "3" shows layoutView and continues, "0" hides it
                // and returns before any list is filled, and an empty or non-numeric value leaves
                // the visibility unchanged and still fills the lists.
                String searchnum = result.getValueFromData("searchnum");
                if (!TextUtils.isEmpty(searchnum) && TextUtils.isDigitsOnly(searchnum)) {
                    if (Integer.parseInt(searchnum) > 0) {
                        layoutView.setVisibility(View.VISIBLE);
                    } else {
                        layoutView.setVisibility(View.INVISIBLE);
                        return;
                    }
                }

                // 详情
                String name = result.getValueFromData("name");
                String revetel = result.getValueFromData("revetel");
                String invopt = result.getValueFromData("invopt");
                String tel = result.getValueFromData("tel");
                String addr = result.getValueFromData("addr");
                String salemode = result.getValueFromData("salemode");
                String wzmc = result.getValueFromData("wzmc");
                String ordered = result.getValueFromData("ordered");
                String mdsenanme = result.getValueFromData("mdsename");
                String brandname = result.getValueFromData("brandname");
                String typespf = result.getValueFromData("typespf");
                String invoam = result.getValueFromData("invoam");
                String acctime = result.getValueFromData("acctime");
                String applidique = result.getValueFromData("applidique");
                String sfimg = result.getValueFromData("sfimg");
                String infotype = result.getValueFromData("infotype");
                String regtime = result.getValueFromData("regtime");
                String clzt = result.getValueFromData("clzt");
                String dfnr = result.getValueFromData("dfnr");
                String dfsj = result.getValueFromData("dfsj");
                // This local casebh hides the field of the same name, so the field keeps the value
                // taken from the intent.
                String casebh = result.getValueFromData("casebh");
                String sftwts = result.getValueFromData("sftwts");
                String sfbm = result.getValueFromData("sfbm");
                String sffk = result.getValueFromData("sffk");


                List<ListItem> items = new ArrayList<ListItem>();
                items.add(ListUtil.getListItem("企业简称", result.getValueFromData("invoptjc"), false));
                items.add(ListUtil.getListItem(getString(R.string.complaint_name), name, false));
                items.add(ListUtil.getListItem(getString(R.string.complainted_object), invopt, false));
                items.add(ListUtil.getListItem(getString(R.string.sale_mode), salemode, false));
                // The site name and order id rows appear only when the sale mode matches the web
                // sale mode string, compared ignoring case.
                if (salemode.equalsIgnoreCase(getString(R.string.sale_mode_web))) {
                    items.add(ListUtil.getListItem(getString(R.string.site_name), wzmc, false));
                    items.add(ListUtil.getListItem(getString(R.string.order_id), ordered, false));
                }
                // For a report, the three flags become yes/no rows: 0 shows "否" and any other
                // number, such as 1, shows "是".
                if (infotype.equals("举报")) {
                    items.add(ListUtil.getListItem(getString(R.string.sftwts), (Integer.parseInt(sftwts) == 0) ? "否" : "是", false));
                    items.add(ListUtil.getListItem(getString(R.string.sfbm), (Integer.parseInt(sfbm) == 0) ? "否" : "是", false));
                    items.add(ListUtil.getListItem(getString(R.string.sffk), (Integer.parseInt(sffk) == 0) ? "否" : "是", false));
                }
                items.add(ListUtil.getListItem(getString(R.string.mdse_name), mdsenanme, false));
                items.add(ListUtil.getListItem(getString(R.string.brand_name), brandname, false));
                items.add(ListUtil.getListItem(getString(R.string.occur_date), acctime, false));
                items.add(ListUtil.getListItem(getString(R.string.complaints_content), applidique, false).setHeight(-2));
                // 末尾添加一个空白项填充空位
                items.add(ListUtil.getListItem("", "", false).setHeight(-2));
                // Each response builds a new adapter, which replaces any earlier one on the list.
                adapter = new ListItemAdapter(CaseItemandMsgActivity.this, items, false);
                listViewInfo.setAdapter(adapter);
                Utility.setListViewHeightBasedOnChildren(listViewInfo);

                // The second list holds the handling status, the reply time and the reply content,
                // and ends with a blank item like the first list.
                List<ListItem> items_feedback = new ArrayList<ListItem>();
                items_feedback.add(ListUtil.getListItem(getString(R.string.case_status), clzt, false));
                items_feedback.add(ListUtil.getListItem(getString(R.string.case_replay_time), dfsj, false));
                items_feedback.add(ListUtil.getListItem(getString(R.string.case_replay_content), dfnr, false).setHeight(-2));
                items_feedback.add(ListUtil.getListItem("", "", false));
                adapterFeedback = new ListItemAdapter(CaseItemandMsgActivity.this, items_feedback, true);
                listViewFeedback.setAdapter(adapterFeedback);
                Utility.setListViewHeightBasedOnChildren(listViewFeedback);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    private void loadCaseMsg(final String id, final boolean fromPush) {
        RequestParams params = new RequestParams();
        params.put("casebh", id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the call in onPause so the push SDK learns when this activity enters and
        // leaves the foreground.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Its onCreateView assigns the list and layout fields used by loadCaseDetail, then sends the
     * detail request, so the response always finds them.
     */
    public class DetialFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.detial_fragment, null);
            listViewInfo = (ListView) view.findViewById(R.id.listViewInfo);
            listViewFeedback = (ListView) view.findViewById(R.id.listViewFeedback);
            layoutView = (LinearLayout) view.findViewById(R.id.layoutView);
            // The button is shown only when the starting intent carries an isComplete extra other
            // than 0; it opens ChangeUserInfoActivity with the info loaded so far.
            final Button change_tv = (Button) view.findViewById(R.id.change_tv);
            change_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CaseItemandMsgActivity.this, ChangeUserInfoActivity.class);
                    intent.putExtra("Info", info);
                    startActivity(intent);
                }
            });
            if (getIntent().getIntExtra("isComplete", 0) == 0) {
                change_tv.setVisibility(View.GONE);
            }
            // With no case number the detail request is never sent, so the detail lists stay empty
            // and info stays null. cxtype defaults to 1 when the starting intent has no extra.
            if (!TextUtils.isEmpty(casebh)) {
                loadCaseDetail(casebh, getIntent().getIntExtra("cxtype", 1));
            }

            return view;
        }
    }

    private class MsgFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.msg_fragment, null);
            // These fields must be set before getData runs, because its response shows msglistView
            // and hides msg_fragment_txt.
            msglistView = (ListView) view.findViewById(R.id.msg_listview);
            msg_fragment_txt = (LinearLayout) view.findViewById(R.id.msg_fragment_txt);
            msgtext = (TextView) view.findViewById(R.id.msg_txt);
            // Each row's "msg" and "time" values go to the msg_txt and msg_time views of a list
            // item.
            SimpleAdapter ap = new SimpleAdapter(getActivity(), getData(), R.layout.msg_listview_item, new String[]{"msg", "time"}, new int[]{R.id.msg_txt, R.id.msg_time});
            msglistView.setAdapter(ap);
            return view;
        }
    }

}
