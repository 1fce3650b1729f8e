/*
 * Shows the search menu; each of the three rows opens its own screen. The two information lists
 * receive their page title in the TYPE extra. Case lookup by query code is started without extras.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.gartezo.android.widget.NavigatorBar;

/**
 * 查询菜单: 法律法规, 企业信息, 按查询码查案件
 */
public class Search1Activity extends Activity implements OnClickListener {
	private NavigatorBar navigatorBar;
	private RelativeLayout layout1;// 法律法规
	private RelativeLayout layout2;// 企业信息
	private RelativeLayout layout3;// 案件查询

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search1);
		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		navigatorBar.setTitle("查询");
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					finish();
				}
			}
		});
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout3 = (RelativeLayout) findViewById(R.id.layout3);
		// All three rows share one click handler that tells them apart by view id.
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.layout1:
			// 下一页的标题由 TYPE 传入
			intent = new Intent(Search1Activity.this, Search1_1Activity.class);
			intent.putExtra("TYPE", "法律法规");
			startActivity(intent);
			break;
		case R.id.layout2:
			intent = new Intent(Search1Activity.this, Search1_2Activity.class);
			intent.putExtra("TYPE", "企业信息");
			startActivity(intent);
			break;
		case R.id.layout3:
			// SearchActivity receives no TYPE extra, unlike the two list screens.
			intent = new Intent(Search1Activity.this, SearchActivity.class);
			startActivity(intent);
			break;
		}
	}
}
