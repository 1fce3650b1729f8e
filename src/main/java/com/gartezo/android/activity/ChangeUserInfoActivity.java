/*
 * Shows the signed-in user's own profile, read from values stored through ContextUtil, under a
 * title that names a complainant or a reporter according to the case type in the Info extra.
 * onCreate has to run intitView before initData and initListener, because both of them use the
 * views it finds. For a report, two toggles set the sfbm and sffk flags. The next button passes
 * Info and these flags on to one of two activities. The Info extra is read without a null check,
 * so the activity needs it to start.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zcw.togglebutton.ToggleButton;
import com.gartezo.android.entity.Info;
import com.gartezo.android.util.ContextUtil;
import com.gartezo.android.widget.NavigatorBar;

public class ChangeUserInfoActivity extends Activity {
	private NavigatorBar navigatorBar;
	private RelativeLayout secrecy,feedback;
	private ToggleButton secrecy_btn,feedback_btn;
	private TextView name_tv,sex_tv,phone_tv,address_tv,email_tv,number_tv,title,content;
	private Info info;
	/**
	 * "1" means the toggle is on and "0" off. Both start at "1"; for a report they are taken from
	 * the case where the toggles are preset, and change again when a toggle fires.
	 */
	private String sfbm="1";
    private String sffk = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.complainuserinfo);
		info = (Info) getIntent().getSerializableExtra("Info");
		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		if (info.getInfotype().equals("投诉")) {
			navigatorBar.setTitle("投诉人信息");
		}else{
			navigatorBar.setTitle("举报人信息");
		}
		addButtonNavigator();
		intitView();
		initData();
		initListener();
		
	}

	/**
	 * The listeners are attached after intitView presets the toggles, so the preset never reaches
	 * them. From then on each toggle writes its flag, "1" for on and "0" for off, and the secrecy
	 * toggle also shows or clears the notice text.
	 */
	private void initListener() {
		secrecy_btn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				if (on) {
					content.setText("你的信息将会保密.");
					sfbm = "1";
				}else{
					content.setText("");
					sfbm = "0";
				}
			}
		});
		feedback_btn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				if (on) {
					sffk = "1";
				}else{
					sffk = "0";
				}
			}
		});
	}

	/**
	 * The profile comes from the stored user values, not from info.
	 */
	private void initData() {
		name_tv.setText(ContextUtil.getValue(ChangeUserInfoActivity.this, "username"));
		sex_tv.setText(ContextUtil.getValue(ChangeUserInfoActivity.this, "sex"));
		phone_tv.setText(ContextUtil.getValue(ChangeUserInfoActivity.this, "phone"));
		address_tv.setText(ContextUtil.getValue(ChangeUserInfoActivity.this, "address"));
		email_tv.setText(ContextUtil.getValue(ChangeUserInfoActivity.this, "email"));
		number_tv.setText(ContextUtil.getValue(ChangeUserInfoActivity.this, "idcard"));
	}

	private void intitView() {
		secrecy = (RelativeLayout) findViewById(R.id.secrecy);
 		feedback = (RelativeLayout) findViewById(R.id.feedback);
 		name_tv = (TextView) findViewById(R.id.name_tv);
 		sex_tv = (TextView) findViewById(R.id.sex_tv);
 		phone_tv = (TextView) findViewById(R.id.phone_tv);
 		address_tv = (TextView) findViewById(R.id.address_tv);
 		email_tv = (TextView) findViewById(R.id.email_tv);
 		number_tv = (TextView) findViewById(R.id.number_tv);
 		title = (TextView) findViewById(R.id.title);
 		content = (TextView) findViewById(R.id.content);
 		secrecy_btn = (ToggleButton) findViewById(R.id.secrecy_btn);
 		feedback_btn = (ToggleButton) findViewById(R.id.feedback_btn);
 		// For a report, the toggles and flags follow the case: "1" turns a toggle on and keeps its
 		// flag at "1", and any other value turns it off and sets the flag to "0".
 		if (info.getInfotype().equals("举报")) {
			if (info.getSfbm().equals("1")) {
				secrecy_btn.setToggleOn();
				content.setText("你的信息将会保密.");
			}else{
				secrecy_btn.setToggleOff();
				sfbm = "0";
			}
			if (info.getSffk().equals("1")) {
				feedback_btn.setToggleOn();
			}else{
				feedback_btn.setToggleOff();
				sffk = "0";
			}
		}
 		// A complaint hides both toggle rows and the notice, so its flags stay at "1" when they
 		// are passed on.
 		if (info.getInfotype().equals("投诉")) {
			secrecy.setVisibility(View.GONE);
			feedback.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
		}
		
	}

	private void addButtonNavigator() {
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.addButton(getString(R.string.next_step), "next", 1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					ChangeUserInfoActivity.this.finish();
				}else if (buttonKey.equals("next")) {
					
					// An empty sale mode goes to ChangeInfoNextActivity with the full set of
					// extras, the two flags as the toggles show them. Otherwise only Info and the
					// two flags go to ChangeInfoActivity.
					if (TextUtils.isEmpty(info.getSalemode())) {
						Intent intent = new Intent(ChangeUserInfoActivity.this, ChangeInfoNextActivity.class);
						intent.putExtra("Info", info);
						intent.putExtra("sfbm", sfbm);
						intent.putExtra("sffk", sffk);
						intent.putExtra("TYPE", "0");
						intent.putExtra("nbxh", info.getNbxh());
						intent.putExtra("tdlx", "1");
						intent.putExtra("dqdm", "");
						intent.putExtra("xfpt", "");
						intent.putExtra("sftwts", "0");
						intent.putExtra("sfbm", sfbm);
						intent.putExtra("sffk", sffk);
						intent.putExtra("invopt", info.getInvopt());
						intent.putExtra("tel", info.getTel());
						intent.putExtra("addr", info.getAddr());
						intent.putExtra("salemode", "");
						intent.putExtra("wzmc", "");
						intent.putExtra("ordered", "");
						startActivity(intent);
					}else{
						Intent intent = new Intent(ChangeUserInfoActivity.this, ChangeInfoActivity.class);
						intent.putExtra("Info", info);
						intent.putExtra("sfbm", sfbm);
						intent.putExtra("sffk", sffk);
						startActivity(intent);
					}
				}
			}
		});
	}
	
}
