/*
 * Builds the basic settings screen from two lists: an app-operations list with a version row and a
 * cache row, and a second list whose one row opens AboutActivity. Each list's click listener looks
 * up the tapped row through its own adapter and picks an action from the row's key or description;
 * the operations list only shows toasts. The bar's back button finishes the activity, and push SDK
 * lifecycle calls run in onResume and onPause.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.gartezo.android.activity.adpater.ListItemAdapter;
import com.gartezo.android.entity.ListItem;
import com.gartezo.android.util.ContextUtil;
import com.gartezo.android.util.Utility;
import com.gartezo.android.version.VersionUpdate;
import com.gartezo.android.widget.NavigatorBar;

import java.util.ArrayList;
import java.util.List;

public class BasicSetupActivity extends Activity {
	private NavigatorBar navigatorBar;
	private ListView listViewAppOp, listViewAppOpen;
	private ListItemAdapter adapterOp, adapterOpen;
	VersionUpdate vp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_basic_setup);
		
		navigatorBar = (NavigatorBar) this.findViewById(R.id.navigtorbar);
		navigatorBar.setTitle(super.getString(R.string.basic_configuration));
		navigatorBar.addButton(this.getString(R.string.user_center), "back",-1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {		
			@Override
			public void onButtonClick(String buttonKey) {
				if(buttonKey.equals("back")){
					BasicSetupActivity.this.finish();
				}
			}
		});
		
		listViewAppOp = (ListView)this.findViewById(R.id.listViewAppOp);
		listViewAppOpen = (ListView) this.findViewById(R.id.listViewAppOpen);
				
		//App操作
		List<ListItem> items = new ArrayList<ListItem>();
		// The version row shows the version name as its description and uses the stored "version"
		// value as its key; the click handler later compares that stored value with the
		// description.
		items.add(new ListItem().setText(super.getString(R.string.check_verion))
				.setDesc(ContextUtil.getVersionName(this))
				.setKey(ContextUtil.getValue(this, "version")));
		items.add(new ListItem().setText(super.getString(R.string.clean_cache)).setKey("clean_cache"));
		adapterOp = new ListItemAdapter(this, items);
		
		listViewAppOp.setAdapter(adapterOp);
		Utility.setListViewHeightBasedOnChildren(listViewAppOp);		
		listViewAppOp.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				ListItem item = (ListItem) adapterOp.getItem(position);
				// A position with no row ends the handler before any comparison.
				if(item==null)
					return;
				String version = ContextUtil.getValue(BasicSetupActivity.this, "version");
				// Branches run in order. Only the version row has a description; the cache row's
				// is null, and equalsIgnoreCase(null) returns false, so that row falls through to
				// the clean_cache check. A version row whose name matches the stored value,
				// ignoring case, gets the already-latest toast; otherwise it reaches the last
				// branch and a long toast.
				if(version.equalsIgnoreCase(item.getDesc()))
					Toast.makeText(BasicSetupActivity.this, getString(R.string.tip_lastest_version_already), Toast.LENGTH_SHORT).show();
				else if("clean_cache".equalsIgnoreCase(item.getKey()))
					Toast.makeText(BasicSetupActivity.this, getString(R.string.tip_success_cleaned), Toast.LENGTH_SHORT).show();
				else if(!ContextUtil.getValue(BasicSetupActivity.this, "version").equalsIgnoreCase(item.getDesc()))
					Toast.makeText(BasicSetupActivity.this, "发现新版本", Toast.LENGTH_LONG).show();
			}
		});
		//关于
		List<ListItem> itemsOpen = new ArrayList<ListItem>();
		itemsOpen.add(new ListItem().setText(super.getString(R.string.about)).setShowArrow(true)
				.setKey("about"));
		adapterOpen = new ListItemAdapter(this, itemsOpen);
		
		listViewAppOpen.setAdapter(adapterOpen);
		Utility.setListViewHeightBasedOnChildren(listViewAppOpen);
		listViewAppOpen.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				ListItem item = (ListItem) adapterOpen.getItem(position);
				// The null check comes first so getKey is never called on a missing row; a row
				// with any other key does nothing.
				if(item!=null && "about".equalsIgnoreCase(item.getKey())){
					Intent intent = new Intent(BasicSetupActivity.this, AboutActivity.class);
					BasicSetupActivity.this.startActivity(intent);
				}
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
