/*
 * Shows one case's details fetched from the server. onCreate reads the case number and query type
 * from the launching intent and, if a number is present, posts them to the precise-query endpoint.
 * The success callback parses the response once, uses its search count to decide whether to show
 * the content area, then fills two lists, case information and feedback, sizing each after its
 * adapter is set. A back button on the navigator bar finishes the activity, and push SDK lifecycle
 * calls run in onResume and onPause.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartezo.android.activity.adpater.ListItemAdapter;
import com.gartezo.android.entity.HttpResult;
import com.gartezo.android.entity.ListItem;
import com.gartezo.android.util.HttpUtil;
import com.gartezo.android.util.ListUtil;
import com.gartezo.android.util.Utility;
import com.gartezo.android.widget.NavigatorBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CaseItemActivity extends Activity {
	private ListView listViewInfo, listViewFeedback;
	private ListItemAdapter adapter, adapterFeedback;
	private NavigatorBar navigatorBar;
	private LinearLayout layoutView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_case_detail);
		navigatorBar = (NavigatorBar) this.findViewById(R.id.navigtorbar);
		navigatorBar.setTitle(this.getString(R.string.detail));
		navigatorBar.addButton(this.getString(R.string.back), "back",-1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {		
			@Override
			public void onButtonClick(String buttonKey) {
				if(buttonKey.equals("back")){
					CaseItemActivity.this.finish();
				}
			}
		});
		listViewInfo = (ListView)this.findViewById(R.id.listViewInfo);
		listViewFeedback = (ListView) this.findViewById(R.id.listViewFeedback);
		layoutView = (LinearLayout) this.findViewById(R.id.layoutView);
		// A missing cxtype extra defaults to 1; a missing or empty casebh skips the request,
		// leaving both lists empty.
		int type = this.getIntent().getIntExtra("cxtype", 1);
		String casebh = this.getIntent().getStringExtra("casebh");
		if(!TextUtils.isEmpty(casebh))
			loadCaseDetail(casebh, type);
	}
	
	private void loadCaseDetail(final String id, int cxtype) {
		Log.d("HZIC", "cxtype>"+cxtype + " cxm>"+ id);
		RequestParams params = new RequestParams();
		params.put("cxm", id);
		params.put("cxtype", cxtype);
		// The post is asynchronous, so the views are filled only in onSuccess, after onCreate has
		// returned.
		HttpUtil.post("case/preciseQuery.do" , params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				HttpResult result = HttpUtil.buildResult(responseBody);
				// The raw body is decoded separately only for the debug log; every field below is
				// read from the parsed result.
				String resultString = new String(responseBody);
				Log.d("HZIC", "case detail : \r\n"+resultString);
				String searchnum = result.getValueFromData("searchnum");
				// isEmpty is checked first because isDigitsOnly returns true for an empty string.
				// A count of "0" hides the content area and returns before any list is built,
				// while "3" makes the area visible. A missing, negative ("-1") or non-numeric
				// count skips both steps, and the lists are still filled with the area's
				// visibility left as the layout set it.
				if(!TextUtils.isEmpty(searchnum) && TextUtils.isDigitsOnly(searchnum)){
					if(Integer.parseInt(searchnum) <= 0){
						layoutView.setVisibility(View.INVISIBLE);
						return;
					}
					layoutView.setVisibility(View.VISIBLE);
				}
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
				String casebh = result.getValueFromData("casebh");
				List<ListItem> items = new ArrayList<ListItem>();
				items.add(ListUtil.getListItem(getString(R.string.complaint_name), name, false));
				items.add(ListUtil.getListItem(getString(R.string.complainted_object), invopt, false));
				items.add(ListUtil.getListItem(getString(R.string.sale_mode), salemode, false));
				// The site-name row is added only when the sale mode matches the web sale-mode
				// string, ignoring case.
				if(salemode.equalsIgnoreCase(getString(R.string.sale_mode_web)))
					items.add(ListUtil.getListItem(getString(R.string.site_name), wzmc, false));
				items.add(ListUtil.getListItem(getString(R.string.mdse_name), mdsenanme, false));
				items.add(ListUtil.getListItem(getString(R.string.brand_name), brandname, false));
				items.add(ListUtil.getListItem(getString(R.string.occur_date), acctime, false));
				// The complaint content row, like the reply content row in the feedback list, gets
				// setHeight(320); the other rows keep the default height.
				items.add(ListUtil.getListItem(getString(R.string.complaints_content), applidique, false).setHeight(320));
				adapter = new ListItemAdapter(CaseItemActivity.this, items, false);			
				listViewInfo.setAdapter(adapter);
				// Each list's height is set after its setAdapter call, once the new rows are
				// attached.
				Utility.setListViewHeightBasedOnChildren(listViewInfo);	
				
				List<ListItem> itemsFeedback = new ArrayList<ListItem>();
				itemsFeedback.add(ListUtil.getListItem(getString(R.string.case_status), clzt, false));
				itemsFeedback.add(ListUtil.getListItem(getString(R.string.case_replay_time), dfsj, false));
				itemsFeedback.add(ListUtil.getListItem(getString(R.string.case_replay_content), dfnr, false).setHeight(320));
				
				adapterFeedback = new ListItemAdapter(CaseItemActivity.this, itemsFeedback, true);			
				listViewFeedback.setAdapter(adapterFeedback);
				Utility.setListViewHeightBasedOnChildren(listViewFeedback);	
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			}
		});
	}

	protected void onResume() {
		super.onResume();
		// Same push SDK resume and pause pairing as in the other activities.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
