/*
 * Signs a user in by posting the user code and the digest from MD5EncryptUtils.getDigest to
 * user/login.do. On success it copies the returned fields into a User, stores it through
 * ContextUtil, and records a logged-in flag and the login time. It also sets the JPush alias to
 * the returned uuid. It then either closes or opens toActClass, passing on the caller's "data"
 * bundle. When the static MyReceiver.MyRecevier_flag is set, the incoming "casebh" is carried to
 * that screen along with cxtype 2.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartezo.android.entity.HttpResult;
import com.gartezo.android.entity.User;
import com.gartezo.android.recevier.MyReceiver;
import com.gartezo.android.util.ContextUtil;
import com.gartezo.android.util.HttpUtil;
import com.gartezo.android.util.MD5EncryptUtils;
import com.gartezo.android.widget.NavigatorBar;

import java.util.Set;

import org.apache.http.Header;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends Activity {
	private Button btnLogin;
	private EditText textUserdm;
	private EditText textPwd;
	private ProgressDialog progressDialog;
	private NavigatorBar navigatorBar;
	// 页面跳转Class 可null
	private Class<? extends Activity> toActClass;
	private Bundle data;
	private TextView btn_forget_pw;
	private String casebh;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		data = getIntent().getBundleExtra("data");
		// casebh is captured only while the receiver flag is set, and the same flag is checked
		// again when forwarding after login.
		if (MyReceiver.MyRecevier_flag) {
			casebh = getIntent().getStringExtra("casebh");
		}
		toActClass = (Class<? extends Activity>) getIntent().getSerializableExtra("toActClass");

		// 导航条
		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		navigatorBar.setTitle(getString(R.string.login));
		navigatorBar.addButton(getString(R.string.regist), "regist", 1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("regist")) {// 注册
					Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
					startActivity(intent);
				}
			}
		});
		// 用户代码
		textUserdm = (EditText) findViewById(R.id.textUserdm);
		// Pre-fills the last saved user code; an empty or absent value leaves the field blank.
		String userdm = ContextUtil.getValue(this, "userdm");
		if (!TextUtils.isEmpty(userdm)) {
			textUserdm.setText(userdm);
		}
		// 密码
		textPwd = (EditText) findViewById(R.id.textPwd);
		// 登录按钮
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is created for each click and kept in the field so both response
				// callbacks can dismiss it.
				progressDialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.login_wait));
				final String userdm = textUserdm.getText().toString();
				final String pwd = textPwd.getText().toString();
				// The same digest is sent as "pwd" and later stored on the User, so the plain
				// password is never kept.
				final String pwdMD5 = MD5EncryptUtils.getDigest(pwd);//对密码进行加密

				Log.d("HZIC", "ready to login now ...");
				Log.d("HZIC", "userdm:" + userdm);

				RequestParams params = new RequestParams();
				params.put("userdm", userdm);
				params.put("pwd", pwdMD5);
				HttpUtil.post("user/login.do", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
						Log.e("login", new String(bytes));
						// The dialog is dismissed before the body is parsed, so it closes whether
						// login succeeds or fails.
						progressDialog.dismiss();
						HttpResult result = HttpUtil.buildResult(bytes);
						if (result.isSuccess()) {
							// 登录成功
							String userid = result.getValueFromData("userid");
							String username = result.getValueFromData("username");
							String phone = result.getValueFromData("phone");
							String address = result.getValueFromData("address");
							String email = result.getValueFromData("email");
							String idcard = result.getValueFromData("idcard");
							String sex = result.getValueFromData("sex");
							String uuid = result.getValueFromData("uuid");
							
							// Setting the alias to the server's uuid lets pushes be addressed to
							// this user; the callback only logs the result code.
							JPushInterface.setAlias(LoginActivity.this, uuid, new TagAliasCallback() {
								
								@Override
								public void gotResult(int arg0, String arg1, Set<String> arg2) {
									Log.d("aaaaa",arg0+"别名"+arg1);
								}
							});
							
							User user = new User();
							user.setUserid(userid);
							user.setUserdm(userdm);
							user.setUsername(username);
							user.setPhone(phone);
							user.setAddresss(address);
							user.setEmail(email);
							user.setIdcard(idcard);
							user.setSex(sex);
							user.setUuid(uuid);
							user.setPwd(pwdMD5);
							// 将用户信息存储到application中
							ContextUtil.setUser(LoginActivity.this, user);
							// 标记为已登录
							ContextUtil.setValue(LoginActivity.this, "isLogined", "1");
							// 设置登录成功的时间
							ContextUtil.setValue(LoginActivity.this, "actime", System.currentTimeMillis());
							// With no target, login returns to whatever screen opened it;
							// otherwise the target opens with the original bundle and this screen
							// finishes.
							if (toActClass == null) {
								LoginActivity.this.finish();
							} else {
								Intent intent = new Intent(LoginActivity.this, toActClass);
								intent.putExtra("data", data);
								if (MyReceiver.MyRecevier_flag) {
									intent.putExtra("casebh", casebh);
									// cxtype is always 2 on this path and is only sent together
									// with casebh.
									intent.putExtra("cxtype", 2);
								}
								startActivity(intent);
								LoginActivity.this.finish();
							}
						} else {
							// 登录失败
							Toast.makeText(LoginActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
						progressDialog.dismiss();
						// With no throwable, the server answered, so its message is shown if the
						// body parses; otherwise a generic message with the status code is shown,
						// e.g. "code:500 " followed by the login error text.
						if (throwable == null) {
							HttpResult result = HttpUtil.buildResult(bytes);
							if (result != null) {
								Toast.makeText(LoginActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							}
						} else {
							String msg = "code:" + statusCode + " " + getString(R.string.error_user_login);
							Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
							Log.e("HZIC", msg);
						}
					}
				});
			}
		});
		
		btn_forget_pw = (TextView) findViewById(R.id.forget_pw);
		// The forgotten-password screen opens on top without finishing login, so back returns
		// here.
		btn_forget_pw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,ForgetPWActivity.class);
				LoginActivity.this.startActivity(intent);
			}
		});
	}
	
	@Override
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
