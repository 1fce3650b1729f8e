/*
 * Shows a static about screen: a navigator bar whose single back button closes the activity, and a
 * list of three arrow-less rows for phone, address and postcode, built from string and drawable
 * resources. Push SDK lifecycle calls are forwarded in onResume and onPause.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.gartezo.android.activity.adpater.ListItemAdapter;
import com.gartezo.android.entity.ListItem;
import com.gartezo.android.util.Utility;
import com.gartezo.android.widget.NavigatorBar;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends Activity{
	private NavigatorBar navigatorBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_about);
		
		navigatorBar = (NavigatorBar) this.findViewById(R.id.navigtorbar);
		navigatorBar.setTitle(this.getString(R.string.about_us));
		navigatorBar.addButton(this.getString(R.string.back), "back",-1);
		// The listener matches on the key string given to addButton above, so both places must use
		// "back".
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {		
			@Override
			public void onButtonClick(String buttonKey) {
				if(buttonKey.equals("back")){
					AboutActivity.this.finish();
				}
			}
		});
		
		ListView listViewAbout = (ListView) this.findViewById(R.id.listViewAbout);		
		
		List<ListItem> listItems=new ArrayList<ListItem>();
		listItems.add(new ListItem().setResId(R.drawable.icon_tel).setText(super.getString(R.string.about_call)).setDesc(super.getString(R.string.abount_call_num)).setShowArrow(false));
		listItems.add(new ListItem().setResId(R.drawable.icon_location).setText(super.getString(R.string.address)).setDesc(super.getString(R.string.abount_address)).setShowArrow(false));
		listItems.add(new ListItem().setResId(R.drawable.icon_email).setText(super.getString(R.string.postcode)).setDesc(super.getString(R.string.about_postcode)).setShowArrow(false));
		
		ListItemAdapter adapter = new ListItemAdapter(this, listItems);
		listViewAbout.setAdapter(adapter);
		
		// Runs after setAdapter so the height helper works on the list once its three rows are
		// attached.
		Utility.setListViewHeightBasedOnChildren(listViewAbout);
		
	}
	
	protected void onResume() {
		super.onResume();
		// Paired with JPushInterface.onPause below, so the push SDK is told of each resume and
		// pause of this screen.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
