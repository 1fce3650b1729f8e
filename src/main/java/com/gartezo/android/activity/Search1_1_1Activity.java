/*
 * Shows the chapters of one law, chosen by the "lawcode" extra, and opens the articles of a tapped
 * chapter. It posts to the same endpoint as the top-level list, with type "1", that lawcode and
 * chapercode "0". When the reply has ret "0", the returned list goes into the field and the
 * adapter. A tapped row forwards both its chapercode and its lawcode, the pair the next screen's
 * query is built from.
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

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartezo.android.entity.Search1_1;
import com.gartezo.android.util.HttpUtil;
import com.gartezo.android.widget.NavigatorBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class Search1_1_1Activity extends Activity {
	private NavigatorBar navigatorBar;
	private ProgressDialog dialog;
	private ListView        listView;
	private TextView       no_result_tv;
	private MyAdapter      myAdapter;
	private List<Search1_1> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the search1_1 layout, so the view ids below are the same as in the law list
		// screen.
		setContentView(R.layout.search1_1);

		no_result_tv = (TextView) findViewById(R.id.no_result_tv);
		listView = (ListView) findViewById(R.id.listview);
		list = new ArrayList<Search1_1>();
		myAdapter = new MyAdapter(list);
		listView.setAdapter(myAdapter);
		
		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		navigatorBar.setTitle("详情");

		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar
				.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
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
		
		RequestParams params = new RequestParams();
		params.put("type", "1");
		// The lawcode comes straight from the intent that opened this screen.
		params.put("lawcode",getIntent().getStringExtra("lawcode"));
		params.put("chapercode", "0");
		HttpUtil.post("law/getLawXx.do", params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				  dialog.dismiss();
				  String response = new String(responseBody);
				  Gson gson = new Gson();
				  Search1_1 search1_1 = gson	 					 
							 .fromJson(response,Search1_1.class);
					  
				  // Other ret values only dismiss the dialog, leaving the list as it started.
				  if( search1_1.getRet().equals("0"))
					  {
						  list = search1_1.getData();
						  // An empty or missing data list leaves the adapter unchanged and sets
						  // no_result_tv as the empty view.
						  if(list==null || list.size() == 0)
						  {
							  listView.setEmptyView(no_result_tv);
						  }
						  else
						  {
							  myAdapter.refresh(list);
						  }
					  }
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				 dialog.dismiss();
				 // A failed request empties the adapter and shows the empty view.
				 myAdapter.refresh(new ArrayList<Search1_1>());
				 listView.setEmptyView(no_result_tv);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					Intent intent = new Intent(Search1_1_1Activity.this,Search1_1_1_1Activity.class);
					// Both codes are read from the same row, so the chapter stays tied to the law
					// it came from.
					intent.putExtra("chapercode", list.get(arg2).getChapercode());
					intent.putExtra("lawcode", list.get(arg2).getLawcode());
					startActivity(intent);
			}
		});


	}
	class MyAdapter extends BaseAdapter {

		List<Search1_1> search1_1s;
		public MyAdapter(List<Search1_1> search1_1s) {
			this.search1_1s = search1_1s;
		}
		public void refresh(List<Search1_1> search1_1s) {
			// Swaps in the given list reference and triggers a redraw.
			this.search1_1s = search1_1s;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View currentView = getLayoutInflater().inflate(
					R.layout.search1_1_item, null);			
			
			TextView lawname = (TextView) currentView.findViewById(R.id.lawname);
			// Rows show the chapter title from getChaper, not the law name.
			lawname.setText(search1_1s.get(position).getChaper());
			return currentView;
		}

		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return search1_1s.get(position);
		}

		@Override
		public int getCount() {
			return search1_1s.size();
		}
	}

}
