/*
 * Home screen: on creation it starts JPush and a version check, sets up a one-page ViewPager, and
 * saves startup data to a private file. It also checks for unread messages when logged in, and
 * opens QueryCodeActivity when a "query_code" extra arrives. Tile clicks go through onClick. The
 * first two tiles open InstructionActivity with a TYPE bundle, directly when logged in and
 * otherwise through ActionUtil.toActLogin with the same target and bundle. Back pressed twice
 * within 2000 ms exits, with exit_flag reset by a delayed handler message.
 */
package com.gartezo.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartezo.android.base.Constants;
import com.gartezo.android.entity.FirstBean;
import com.gartezo.android.entity.HttpResult;
import com.gartezo.android.fragment.HomePageFragemt;
import com.gartezo.android.util.ActionUtil;
import com.gartezo.android.util.ContextUtil;
import com.gartezo.android.util.HttpUtil;
import com.gartezo.android.util.LoginUtil;
import com.gartezo.android.version.VersionUpdate;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 首页新版本
 * 
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private RadioGroup rgp;
	// ViewPager
	private ViewPager vPager;
	/**
	 * Set by the first back press and cleared by message 1 after 2000 ms; a second press while it
	 * is true finishes the activity.
	 */
	private boolean exit_flag;
	private RelativeLayout layout1,layout2,layout3,layout4,layout5,layout6;
	private ImageView person_icon;
	VersionUpdate versionUpdate;
	Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		//版本自动更新
		versionUpdate = new VersionUpdate(this);
		// The listener runs from the update prompt: it closes the dialog dl and downloads from
		// downUrl.
		versionUpdate.getNewVersion(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				versionUpdate.dl.cancel();
				versionUpdate.downLoadApk(versionUpdate.downUrl,null);
			}
		});
		
		person_icon = (ImageView) findViewById(R.id.person_icon);
		layout1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		layout2 = (RelativeLayout) findViewById(R.id.RelativeLayout2);
		layout3 = (RelativeLayout) findViewById(R.id.RelativeLayout3);
		layout4 = (RelativeLayout) findViewById(R.id.RelativeLayout4);
		layout5 = (RelativeLayout) findViewById(R.id.RelativeLayout5);
		layout6 = (RelativeLayout) findViewById(R.id.RelativeLayout6);
		vPager = (ViewPager) findViewById(R.id.vPager);
		rgp = (RadioGroup) findViewById(R.id.rgp);
		
		person_icon.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		
		vPager.setOnPageChangeListener(this);

		// The adapter reads this captured list, so the pager has exactly one page.
		final List<Fragment> fragemts = new ArrayList<Fragment>();
		fragemts.add(new HomePageFragemt());
		FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragemts.size();
			}

			@Override
			public Fragment getItem(int pos) {
				return fragemts.get(pos);
			}
		};
		vPager.setAdapter(adapter);

		getFirstData();
		// The unread check reads the stored userid, so it only runs for a logged-in user.
		if (LoginUtil.validteLogin(this)) {
			checkMsg();
		}
		// 提交案件后带回的查询码
		String queryCode = getIntent().getStringExtra("query_code");
		// A query code arriving with the intent opens QueryCodeActivity on top of the home screen.
		if (queryCode != null) {
			startActivity(new Intent(this, QueryCodeActivity.class).putExtra("query_code", queryCode));
		}
	}

	// 启动数据(企业, 地区, 渠道)存入私有文件 first_login
	private void getFirstData() {
		HttpUtil.post(Constants.FIRST_LOGIN, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The whole body is parsed by Gson into a FirstBean and serialized into the
				// private file "first_login"; MODE_PRIVATE overwrites the file on each successful
				// fetch.
				FirstBean bean = new Gson().fromJson(new String(responseBody), FirstBean.class);
				try {
					ObjectOutputStream out = new ObjectOutputStream(openFileOutput("first_login", MODE_PRIVATE));
					out.writeObject(bean);
					out.close();
				} catch (IOException e) {
					// A write failure, including an object that cannot be serialized, is only
					// printed, and the previous file contents are not restored.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.d("first_login", "失败");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.RelativeLayout1:
			Bundle data = new Bundle();
			data.putInt("TYPE", Constants.CASE_TYPE_INVOPT);
			if (LoginUtil.validteLogin(MainActivity.this)) {
				Intent intent = new Intent(MainActivity.this, InstructionActivity.class);
				intent.putExtra("data", data);
				startActivity(intent);
			} else {
				// 未登录, 跳转到登录页面
				ActionUtil.toActLogin(MainActivity.this, InstructionActivity.class, data);
			}
			break;
		case R.id.RelativeLayout2:
			Bundle data1 = new Bundle();
			data1.putInt("TYPE", Constants.CASE_TYPE_REPORT);
			if (LoginUtil.validteLogin(MainActivity.this)) {
				Intent intent = new Intent(MainActivity.this, InstructionActivity.class);
				intent.putExtra("data", data1);
				startActivity(intent);
			} else {
				// 未登录, 跳转到登录页面
				ActionUtil.toActLogin(MainActivity.this, InstructionActivity.class, data1);
			}
			break;
		case R.id.RelativeLayout3:
			//引导登录
			ActionUtil.toActUserCenter(this, true);
			break;
		case R.id.RelativeLayout4:
			Intent intent = new Intent(MainActivity.this, XiaofeiActivity.class);
			startActivity(intent);
			break;
		case R.id.RelativeLayout5:
			 // Reuses the intent variable declared in the RelativeLayout4 case, which stays in
			 // scope across the whole switch.
			 intent = new Intent(MainActivity.this, Search1Activity.class);
			startActivity(intent);
			break;
		case R.id.RelativeLayout6:
			//引导登录
			ActionUtil.toActUserCenter(this,false);
			break;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int arg0) {
		((RadioButton) rgp.getChildAt(arg0)).setChecked(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (exit_flag == true) {
				// 退出程序
				finish();
			} else {
				exit_flag = true;
				Toast.makeText(this, "再按一次退出", 2000).show();
				// Message 1 after 2000 ms clears exit_flag, so a second press must come within
				// that window.
				handler.sendEmptyMessageDelayed(1, 2000);
			}
		}
		return false;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				exit_flag = false;
			}
		};
	};
	
	private void checkMsg() {
		String userid = ContextUtil.getValue(this, "userid");
		String userdm = ContextUtil.getValue(this, "userdm");
		Log.d("打印纸userid", userid);
		Log.d("打印纸userdm", userdm);
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		HttpUtil.postWithUser(this, "pushMsg/checkUnreadMsg.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.d("打印纸","失败");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				HttpResult httpResult = HttpUtil.buildResult(responseBody);
				if (httpResult.isSuccess()) {
					String tag = httpResult.getValueFromData("tag");
					Log.d("打印纸tag", tag);
					// Only a tag of "1" produces the new-message toast; any other value is
					// ignored.
					if (tag.equals("1")) {
						// handler2 is created on the main thread along with the activity, so the
						// toast is shown on the main looper.
						handler2.sendEmptyMessage(1);
					}
				}
			}
		});
	}

	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(MainActivity.this, "你有新消息，请去查看", Toast.LENGTH_SHORT).show();
			}
		};
	};
}
