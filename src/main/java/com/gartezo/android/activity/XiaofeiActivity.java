/*
 * Lists items fetched from "xfdt/getXfdtxx.do" and opens XiaoFeiDetailActivity for a tapped row.
 * The shared list field is filled only when the response's ret is "0". The adapter is set only
 * when that list is non-empty, and the tap listener reads the same list by position. A request
 * failure shows a toast; an empty or rejected response shows nothing.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.gartezo.android.entity.XiaoFei;
import com.gartezo.android.util.HttpUtil;
import com.gartezo.android.widget.NavigatorBar;

import java.util.List;

import org.apache.http.Header;

public class XiaofeiActivity extends Activity {
	
	private ListView listView;
	/**
	 * Shared by the response callback, the adapter and the click listener; it stays null until a
	 * response with ret "0" arrives.
	 */
	private List<XiaoFei> list;
	private NavigatorBar navigatorBar;
	protected ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaofei);
		listView=(ListView) findViewById(R.id.listview);
		navigatorBar=(NavigatorBar) findViewById(R.id.navigtorbar);
		navigatorBar.setTitle("消费动态");
		navigatorBar.addButton(getString(R.string.back),
				"back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					finish();
				}
			}
		});
		dialog = new ProgressDialog(this,0);
		dialog.setMessage("正在加载数据");
		dialog.show();
		// No request parameters are sent, so null is passed.
		HttpUtil.post("xfdt/getXfdtxx.do", null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dialog.dismiss();
				String resp = new String(responseBody);
				Gson gson = new Gson();
				XiaoFei xf = gson.fromJson(resp, XiaoFei.class);
				if(xf!=null){
					if(xf.getRet().equals("0")){
						list = xf.getData();
					}
				}
				// With a missing or empty list the ListView gets no adapter and stays blank, and
				// no message is shown, because the toast comes only from onFailure.
				if(list!=null&&list.size()>0){
					listView.setAdapter(new BaseAdapter() {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							// Inflates a fresh row on every call and ignores convertView, so rows
							// are never recycled.
							convertView = getLayoutInflater().inflate(R.layout.xiaofei_item, null);
							TextView tv1 = (TextView) convertView.findViewById(R.id.title);
							TextView tv2 = (TextView) convertView.findViewById(R.id.pub_date);
							tv1.setText(list.get(position).getTitle());
							tv2.setText(list.get(position).getPub_date());
							return convertView;
						}
						
						// getItemId and getItem return fixed values; the click listener reads list
						// by position rather than going through the adapter.
						@Override
						public long getItemId(int position) {
							return 0;
						}
						
						@Override
						public Object getItem(int position) {
							return null;
						}
						
						@Override
						public int getCount() {
							return list.size();
						}
					});
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(XiaofeiActivity.this, "暂时没有消费动态", Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		});
		// Registered before the response arrives, but rows exist only once the adapter is set, and
		// that needs a non-empty list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(XiaofeiActivity.this,XiaoFeiDetailActivity.class);
				// Put under the "id" key that XiaoFeiDetailActivity reads with getStringExtra and
				// sends back to the server.
				intent.putExtra("id", list.get(position).getId());
				startActivity(intent);
			}
		});
		}
}
