/*
 * Lists the names from a FirstBean object saved to the app's private file "first_login", and opens
 * Search1_2_1Activity for the tapped one. The file is read once in onCreate with Java
 * serialization. Its getDataqy list backs both the adapter and the click handler. Any exception
 * while reading is printed and leaves the ListView without an adapter, so nothing is shown.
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

import com.gartezo.android.entity.FirstBean;
import com.gartezo.android.widget.NavigatorBar;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

public class Search1_2Activity extends Activity 
{
	private NavigatorBar navigatorBar;
	private ListView listView;

	private MyAdapter          myAdapter;
	private List<FirstBean>    firstBean_list;     
	private FirstBean          bean;
	protected ProgressDialog   dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search1_2);
		
		listView = (ListView) findViewById(R.id.listview);

		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		// The title is the "TYPE" extra given by the caller.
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
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
				// The tapped row's qymc and nbxh go to the next screen as extras of the same
				// names.
				Intent intent = new Intent(Search1_2Activity.this,Search1_2_1Activity.class);
				intent.putExtra("qymc", firstBean_list.get(arg2).getQymc());
				intent.putExtra("nbxh", firstBean_list.get(arg2).getNbxh());
				startActivity(intent);
			}
		});
		
		try 
		{
			// openFileInput reads from this app's private files directory; a missing file throws
			// and is caught below.
			FileInputStream fileInputStream = openFileInput("first_login");
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);    
			// The file must hold a serialized FirstBean; anything else fails the cast and ends up
			// in the catch.
			bean = (FirstBean) objectInputStream.readObject();
			objectInputStream.close();
			firstBean_list = bean.getDataqy();
			// The adapter holds the same list reference that the click handler reads.
			myAdapter = new MyAdapter(firstBean_list);
			listView.setAdapter(myAdapter);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		} 

	}

	class MyAdapter extends BaseAdapter 
	{
		List<FirstBean> firstBean_list;
		public MyAdapter(List<FirstBean> firstBean_list)
		{
			this.firstBean_list = firstBean_list;
		}
		
		public void setData(List<FirstBean> firstBean_list)
		{
			this.firstBean_list = firstBean_list;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A fresh row is inflated on each call and shows only the qymc value.
			View view = getLayoutInflater().inflate(
					R.layout.search1_2_item, null);			
			
			TextView textView = (TextView) view.findViewById(R.id.name);
			textView.setText(firstBean_list.get(position).getQymc());
			return view;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public Object getItem(int position) 
		{
			return firstBean_list.get(position);
		}
		
		@Override
		public int getCount()
		{
			return firstBean_list.size();
		}
	}

}
