/*
 * Shows the signed-in user's stored profile (name, sex, phone, address, email and ID number, read
 * through ContextUtil) before a complaint or report is filed, and collects two yes/no flags. The
 * "TYPE" extra picks the mode: "0" gives the complaint title and hides the secrecy and feedback
 * rows, and any other value shows them. onCreate sets up the navigator, binds the views, fills the
 * text and then attaches the toggle listeners. The toggles write "1" or "0" into sfbm and sffk,
 * which the "next" button forwards to ComplainActivity unless the "from" extra sends the user to
 * Search1_2_1_1_1Activity instead.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zcw.togglebutton.ToggleButton;
import com.gartezo.android.entity.Search1_2_1;
import com.gartezo.android.util.ContextUtil;
import com.gartezo.android.widget.NavigatorBar;

public class ComplainUserInfoActivity extends Activity{
	private NavigatorBar	navigatorBar;
	private RelativeLayout  secrecy;//是否保密
	private RelativeLayout  feedback;//反馈
	private TextView		name_tv;//真实姓名
	private TextView		sex_tv;//性别
	private TextView		phone_tv;//电话
	private TextView		address_tv;//地址
	private TextView		email_tv;//电子邮件
	private TextView		number_tv;//证件号码
	private TextView		title;
	private TextView		content;
	private ToggleButton  	secrecy_btn;//信息保密
	private ToggleButton  	feedback_btn;//信息反馈
	/**
	 * Both flags start at "1" and only ever hold "1" or "0"; they are the values the next screen
	 * receives.
	 */
	private String sfbm = "1";
	private String sffk = "1";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complainuserinfo);
		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		// The TYPE extra must be present, since equals is called on it directly; "0" gives the
		// complaint title and any other value gives the report title.
		if (getIntent().getStringExtra("TYPE").equals("0")) {
			navigatorBar.setTitle("投诉人信息");
		} else {
			navigatorBar.setTitle("举报人信息");
		}
		addButtonNavigator();
		// Views must be bound here before initData and initListener touch them; navigatorBar
		// itself was already looked up above.
		intitView();
		initData();
		initListener();
	}
	
	private void initListener() {
		secrecy_btn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				// When on, the secrecy switch shows the notice in content and stores "1". When
				// off, it clears the notice and stores "0".
				if (on) {
					content.setText("你的信息将会保密.");
					sfbm = "1";
				}else {
					content.setText("");
					sfbm = "0";
				}
			}
		});
		
		feedback_btn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				// The feedback switch only records its state; it changes nothing on screen.
				if (on) {
					sffk = "1";
				}else {
					sffk = "0";
				}
			}
		});
	}

	private void initData() {
		// Each field shows the value saved under its key, e.g. number_tv reads "idcard".
		name_tv.setText(ContextUtil.getValue(this, "username"));
		sex_tv.setText(ContextUtil.getValue(this, "sex"));
		phone_tv.setText(ContextUtil.getValue(this, "phone"));
		address_tv.setText(ContextUtil.getValue(this, "address"));
		email_tv.setText(ContextUtil.getValue(this, "email"));
		number_tv.setText(ContextUtil.getValue(this, "idcard"));
	}

	private void intitView() {
		secrecy = (RelativeLayout) findViewById(R.id.secrecy);
		feedback = (RelativeLayout) findViewById(R.id.feedback);
		name_tv = (TextView) findViewById(R.id.name_tv);
		sex_tv  = (TextView) findViewById(R.id.sex_tv);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		address_tv = (TextView) findViewById(R.id.address_tv);
		email_tv = (TextView) findViewById(R.id.email_tv);
		number_tv = (TextView) findViewById(R.id.number_tv);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		secrecy_btn = (ToggleButton) findViewById(R.id.secrecy_btn);
		feedback_btn = (ToggleButton) findViewById(R.id.feedback_btn);
		// Forcing feedback on keeps the switch in step with sffk's starting "1"; the secrecy
		// switch keeps whatever state the layout gives it.
		feedback_btn.setToggleOn();
		if (secrecy_btn.isToggleOn()) {
			content.setText("你的信息将会保密.");
		}
		// For a complaint the secrecy and feedback rows are hidden, so sfbm and sffk stay at "1".
		// For a report sfbm starts as the secrecy switch shows.
		if (getIntent().getStringExtra("TYPE").equals("0")) {
			secrecy.setVisibility(View.GONE);
			feedback.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
		} else {
			sfbm = secrecy_btn.isToggleOn() ? "1" : "0";
		}
	}

	private void addButtonNavigator() {
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.addButton(getString(R.string.next_step), "next", 1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			
			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					finish();
				}else  if (buttonKey.equals("next")) {
					// On this path the search1_2 extra must hold at least one data entry, because
					// get(0) supplies nbxh, company name, phone and address. The rest are fixed:
					// TYPE "0", tdlx "1", sftwts "0" and empty sfbm and sffk, so the user's
					// toggles are not passed on.
					if (getIntent().getBooleanExtra("from", false) == true) {
					   Search1_2_1 search1_2 = (Search1_2_1) getIntent().getSerializableExtra("search1_2");
					   Intent intent = new Intent(ComplainUserInfoActivity.this,Search1_2_1_1_1Activity.class);
					   intent.putExtra("TYPE", "0");
					   intent.putExtra("nbxh", search1_2.getData().get(0).getNbxh());
					   intent.putExtra("tdlx", "1");
					   intent.putExtra("dqdm", "");
					   intent.putExtra("xfpt", "");
					   intent.putExtra("sftwts", "0");
					   intent.putExtra("sfbm", "");
					   intent.putExtra("sffk", "");
					   intent.putExtra("invopt", search1_2.getData().get(0).getQymc());
					   intent.putExtra("tel", search1_2.getData().get(0).getDh());
					   intent.putExtra("addr", search1_2.getData().get(0).getZs());
					   intent.putExtra("salemode", "");
					   intent.putExtra("wzmc", "");
					   intent.putExtra("ordered", "");
					   startActivity(intent);
					}else {
						// The normal path passes on the incoming TYPE together with the current
						// sfbm and sffk.
						Intent intent = new Intent(ComplainUserInfoActivity.this,ComplainActivity.class);
						intent.putExtra("TYPE", getIntent().getStringExtra("TYPE"));
						intent.putExtra("sfbm", sfbm);
						intent.putExtra("sffk", sffk);
						startActivity(intent);
					}
				}
			}
		});
	}
	
}
