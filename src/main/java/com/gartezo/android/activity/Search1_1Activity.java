/*
 * Lists the top level of law entries fetched from the server and opens the next level for the
 * tapped entry. onCreate shows a progress dialog and posts the query with type, lawcode and
 * chapercode all set to "0". When the reply has ret "0", the returned list is stored in the
 * activity field and handed to the adapter. The item click handler looks up the tapped position in
 * that same field. The screen title comes from the "TYPE" intent extra.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

public class Search1_1Activity extends Activity {
	
	private NavigatorBar navigatorBar;
	private EditText   textSearch;
	
	private ListView   listView;
	private TextView  no_result_tv;
	private MyAdapter  myAdapter;
	private List<Search1_1> list;
	private InputMethodManager manager;
	protected ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search1_1);
		
		listView = (ListView) findViewById(R.id.listview);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		list = new ArrayList<Search1_1>();
		myAdapter = new MyAdapter(list);
		listView.setAdapter(myAdapter);
		
		// The dialog is shown before the request is posted, and each callback dismisses it as its
		// first step.
		dialog = new ProgressDialog(this,0);
		dialog.setMessage("正在加载数据");
		dialog.show();
		
				
		RequestParams params = new RequestParams();
		params.put("type", "0");
		params.put("lawcode", "0");
		params.put("chapercode", "0");
		HttpUtil.post("law/getLawXx.do", params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				  dialog.dismiss();
				  // Decodes the body with the platform default charset before Gson maps it onto
				  // Search1_1.
				  String response = new String(responseBody);
				  Gson gson = new Gson();
				  Search1_1 search1_1 = gson	 					 
					 .fromJson(response,Search1_1.class);
				  
				  // Any ret other than "0" leaves the list and adapter as they were.
				  if( search1_1.getRet().equals("0"))
				  {
					  // Reassigning the field keeps the click handler below indexing the same data
					  // the adapter shows.
					  list = search1_1.getData();
					  if(list==null || list.size() == 0)
					  {
						  // With no items the adapter is not refreshed; the list only gets
						  // no_result_tv as its empty view.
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
				 // A failed request clears the adapter with a fresh empty list and shows the empty
				 // view.
				 myAdapter.refresh(new ArrayList<Search1_1>());
				 listView.setEmptyView(no_result_tv);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					Intent intent = new Intent(Search1_1Activity.this,Search1_1_1Activity.class);
					// arg2 is the row position, used to look up the entry whose lawcode is passed
					// on as the "lawcode" extra.
					intent.putExtra("lawcode", list.get(arg2).getLawcode());
					startActivity(intent);
			}
		});
		no_result_tv =(TextView) findViewById(R.id.no_result_tv);
		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		navigatorBar.setTitle(getIntent().getStringExtra("TYPE"));
		
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
					@Override
					public void onButtonClick(String buttonKey) {
						if (buttonKey.equals("back")) {
							finish();
						}
					}
				});
	}
	
	class MyAdapter extends BaseAdapter {

		List<Search1_1> search1_1s;
		public MyAdapter(List<Search1_1> search1_1s) {
			this.search1_1s = search1_1s;
		}
		public void refresh(List<Search1_1> search1_1s) {
			// Replaces the backing list reference rather than copying it, then asks the ListView
			// to redraw.
			this.search1_1s = search1_1s;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call (convertView is not reused), and only the law
			// name is bound.
			View currentView = getLayoutInflater().inflate(
					R.layout.search1_1_item, null);			
			
			TextView lawname = (TextView) currentView.findViewById(R.id.lawname);
			lawname.setText(search1_1s.get(position).getLawname());
			return currentView;
		}

		
		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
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
