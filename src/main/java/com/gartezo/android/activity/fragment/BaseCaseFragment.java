/*
 * Base for fragments that list cases fetched from the server. Subclasses supply the list view, the
 * empty-state tip layout and the progress bar. getLastestCaseItem posts a query for the first 20
 * cases, flattens each returned JSON object into a string map, and binds the maps to w_case_item
 * rows with a SimpleAdapter. initItemClick opens CaseItemandMsgActivity for a tapped row, reading
 * the case number and state back from that row's text views.
 */
package com.gartezo.android.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartezo.android.activity.CaseItemandMsgActivity;
import com.gartezo.android.activity.R;
import com.gartezo.android.entity.HttpResult;
import com.gartezo.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCaseFragment extends Fragment {
	protected String getSubjectName(){
		return "invopt";
	}
	
	/**
	 * These key names choose which map entries the SimpleAdapter writes into the subject, caseid,
	 * state_tv and sfkxg views, in that order.
	 */
	protected String getInvoptjc(){
		return "invoptjc";
	}
	
	protected String getIdName(){
		return "casebh";
	}
	
	protected String getStateName(){
		return "clzt";
	}
	
	protected String getSfkxg(){
		return "sfkxg";
	}
	/**
	 * Both callbacks touch the subclass's views, so the fragment's views must exist when the
	 * response arrives.
	 */
	protected void getLastestCaseItem(final Context context, String searchtype,final String casetype) {
		RequestParams params = new RequestParams();
		// With offset 0 and perpage 20, only the first 20 cases are requested.
		params.put("perpage", "20");
		params.put("offset", "0");
		params.put("searchtype", searchtype);
		params.put("casetype", casetype);
		final List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		HttpUtil.postWithUser(context, "case/listQuery.do",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						getProgressBar().setVisibility(View.GONE);
						HttpResult result = HttpUtil.buildResult(responseBody);
						String nowsize = result.getValueFromData("nowsize");
						Log.d("HZIC"," query case nowsize :"+nowsize);
						// nowsize must be a non-empty digit string; a missing, non-numeric or "0"
						// value shows the tip instead of the list. For example, "3" leads to
						// reading the casesz array.
						if(!TextUtils.isEmpty(nowsize) && TextUtils.isDigitsOnly(nowsize)){
							if(Integer.parseInt(nowsize) != 0){
								JSONArray arr = result
										.getValuesFromData("casesz");
								int size = arr.length();
								for (int i = 0; i < size; i++) {
									try {
										JSONObject obj = arr.getJSONObject(i);
										Map<String, String> map = new HashMap<String, String>();
										Iterator<String> it = obj.keys();
										while (it.hasNext()) {
											String key = it.next();
											// getString turns numeric JSON values into strings, so
											// every map value is text.
											String val = obj.getString(key);
											map.put(key, val);
										}
										// When sfkxg is "1", the state shown is replaced with
										// "待提交" (pending submission).
										if(map.containsKey("sfkxg") && map.get("sfkxg").equals("1")){
											map.put("clzt", "待提交");
										}
										// A JSONException skips only the object that caused it;
										// the other objects are still added.
										dataList.add(map);
									} catch (JSONException e) {

									}
								}
								SimpleAdapter adapter = new SimpleAdapter(context, dataList,
										R.layout.w_case_item, new String[] { getInvoptjc(), getIdName(),getStateName(),getSfkxg()},
										new int[] { R.id.subject, R.id.caseid,R.id.state_tv,R.id.sfkxg});
								getListView().setAdapter(adapter);
								getListView().setVisibility(View.VISIBLE);
								getTipLayout().setVisibility(View.GONE);
							}else{
								getTipLayout().setVisibility(View.VISIBLE);
							}
						}else{
							getTipLayout().setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						getTipLayout().setVisibility(View.VISIBLE);
						getProgressBar().setVisibility(View.GONE);
					}
				});
	}

	protected abstract ListView getListView();

	protected abstract LinearLayout getTipLayout();
	
	protected abstract ProgressBar getProgressBar();

	protected void initItemClick(final int isComplete) {
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView textCaseId = (TextView)view.findViewById(R.id.caseid);
				TextView textSfkxg = (TextView)view.findViewById(R.id.sfkxg);
				String casebh = textCaseId.getText().toString();
				Log.d("HZIC", "casebh: "+casebh);
				Intent intent=new Intent(getActivity(),
						CaseItemandMsgActivity.class);
				intent.putExtra("casebh", casebh);
				// cxtype is always 2 here.
				intent.putExtra("cxtype", 2);
				TextView textState = (TextView) view.findViewById(R.id.state_tv);
				// isComplete is 0 when the row's state reads "未处理" (unprocessed) or its sfkxg text
				// is empty, and 1 otherwise.
				if(textState.getText().toString().equals("未处理") ||TextUtils.isEmpty(textSfkxg.getText().toString())){
					intent.putExtra("isComplete",0);
				}else{
					intent.putExtra("isComplete",1);
				}
				startActivity(intent);
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// A visible progress bar means the load has not finished, so visibility is signalled again
		// to let any setUserVisibleHint override run once more.
		if(getProgressBar().getVisibility() == View.VISIBLE){
			setUserVisibleHint(true);
		}
	}
}
