/*
 * Collects the complaint target's details and passes them to the next step. onCreate prefills the
 * operator and address fields from the invopt and addr extras. Next is refused with a toast while
 * the shop or short-name field is blank after trimming. Otherwise Next starts
 * ComplainNextActivity, forwarding most extras of the launching intent unchanged and adding the
 * four edited fields, each trimmed.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.gartezo.android.widget.NavigatorBar;

public class Search1_2_1_1_1Activity extends Activity {
	private NavigatorBar navigatorBar;
	private EditText website_name_edt; // 店铺名称或企业简称
	private EditText business_name_edt; // 经营者
	private EditText business_detail_address_edt; // 经营者详细地址
	private EditText order_name_edt; // 订单号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search1_1_1);
		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		website_name_edt = (EditText) findViewById(R.id.website_name_edt);
		business_name_edt = (EditText) findViewById(R.id.business_name_edt);
		business_detail_address_edt = (EditText) findViewById(R.id.business_detail_address_edt);
		order_name_edt = (EditText) findViewById(R.id.order_name_edt);
		// These fields are prefilled from the extras; the next step sends what they hold then.
		business_name_edt.setText(getIntent().getStringExtra("invopt"));
		business_detail_address_edt.setText(getIntent().getStringExtra("addr"));
		navigatorBar.setTitle("投诉对象");
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.addButton(getString(R.string.next_step), "next", 1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {

			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back"))
					Search1_2_1_1_1Activity.this.finish();
				else if (buttonKey.equals("next")) {
					// Only the shop or short name is required; a blank operator, address or order
					// number is sent as an empty string.
					if (TextUtils.isEmpty(website_name_edt.getText().toString().trim())) {
						Toast.makeText(Search1_2_1_1_1Activity.this, "请输入店铺名称或企业简称", Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(Search1_2_1_1_1Activity.this, ComplainNextActivity.class);
						// getStringExtra returns null for any extra the launcher did not set, and
						// that null is forwarded unchanged.
						intent.putExtra("TYPE", getIntent().getStringExtra("TYPE"));
						intent.putExtra("nbxh", getIntent().getStringExtra("nbxh"));
						intent.putExtra("tdlx", getIntent().getStringExtra("tdlx"));
						intent.putExtra("dqdm", getIntent().getStringExtra("dqdm"));
						// The xfpt extra is passed on under a different key, qd.
						intent.putExtra("qd", getIntent().getStringExtra("xfpt"));
						intent.putExtra("sftwts", getIntent().getStringExtra("sftwts"));
						intent.putExtra("sfbm", getIntent().getStringExtra("sfbm"));
						intent.putExtra("sffk", getIntent().getStringExtra("sffk"));
						// The edited values replace the invopt and addr extras received, so the
						// user's changes reach the next step.
						intent.putExtra("invopt", business_name_edt.getText().toString().trim()); // 经营者
						intent.putExtra("tel", getIntent().getStringExtra("tel"));
						intent.putExtra("addr", business_detail_address_edt.getText().toString().trim()); // 经营者详细地址
						intent.putExtra("salemode", getIntent().getStringExtra("salemode"));
						intent.putExtra("wzmc", getIntent().getStringExtra("wzmc"));
						intent.putExtra("ordered", order_name_edt.getText().toString().trim()); // 订单号
						intent.putExtra("invoptjc", website_name_edt.getText().toString().trim()); // 店铺名称或企业简称
						Search1_2_1_1_1Activity.this.startActivity(intent);
					}
				}
			}
		});
	}
}
