/*
 * Checks the user name, phone and password fields in that order, and shows the first problem as a
 * toast. When all pass, it posts phone and userdm to the SMS-code endpoint behind a progress
 * dialog. On a successful result it opens SubmitRegistActivity with phone, userdm and the
 * password. On any other outcome it shows the server's or a status-code message. The static ac
 * field lets SubmitRegistActivity close this screen later.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartezo.android.base.Constants;
import com.gartezo.android.entity.HttpResult;
import com.gartezo.android.util.HttpUtil;
import com.gartezo.android.widget.NavigatorBar;

import org.apache.http.Header;

/**
 * 注册第一步: 用户名, 手机号, 密码; 发送短信验证码后进入 SubmitRegistActivity
 */
public class RegistActivity extends Activity {

	// 注册成功后由 SubmitRegistActivity 关闭
	public static Activity ac;

	NavigatorBar navigatorBar;
	EditText regist_name;//用户名
	EditText forget_phone;//电话号码
	EditText input_pwd;//输入密码
	EditText input_pwd_again;//再次输入密码
	TextView submit_bn;//下一步
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		ac = this;
		findView();
		setNavigatorBar();
		submit_bn.setOnClickListener(sub_listener);
	}

	private void findView() {
		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		regist_name = (EditText) findViewById(R.id.regist_name);
		forget_phone = (EditText) findViewById(R.id.forget_phone);
		input_pwd = (EditText) findViewById(R.id.input_pwd);
		input_pwd_again = (EditText) findViewById(R.id.input_pwd_again);
		submit_bn = (TextView) findViewById(R.id.submit_bn);
	}

	private void setNavigatorBar() {
		navigatorBar.setTitle(getString(R.string.title_activity_regist));
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					RegistActivity.this.finish();
				}
			}
		});
	}

	private View.OnClickListener sub_listener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// All inputs are trimmed, and the confirmation is trimmed too before it is compared.
			final String userdm = regist_name.getText().toString().trim();
			final String phone = forget_phone.getText().toString().trim();
			final String pwd = input_pwd.getText().toString().trim();
			if (userdm.equals("")) {
				Toast.makeText(RegistActivity.this, getString(R.string.tip_please_input_user_name), 1000).show();
			} else if (phone.equals("")) {
				Toast.makeText(RegistActivity.this, getString(R.string.tip_please_input_tel), 1000).show();
			} else if (pwd.equals("")) {
				Toast.makeText(RegistActivity.this, getString(R.string.tip_please_input_password), 1000).show();
			} else if (!pwd.equals(input_pwd_again.getText().toString().trim())) {
				Toast.makeText(RegistActivity.this, getString(R.string.tip_pwd_not_equal_confirm_pwd), 1000).show();
			} else {
				// The dialog is dismissed in both callbacks, so each response path releases it.
				progressDialog = ProgressDialog.show(RegistActivity.this, "", getString(R.string.message_wait));
				RequestParams params = new RequestParams();
				params.put("phone", phone);
				params.put("userdm", userdm);
				// 发送短信验证码, 成功后到下一步填写验证码和个人信息
				HttpUtil.post(Constants.CAP_MESSAGE, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						progressDialog.dismiss();
						HttpResult result = HttpUtil.buildResult(responseBody);
						Log.d("截取信息", new String(responseBody));
						if (result.isSuccess()) {
							// 密码原文传入, 由 SubmitRegistActivity 做 Base64
							Intent intent = new Intent(RegistActivity.this, SubmitRegistActivity.class);
							intent.putExtra("phone", phone);
							intent.putExtra("userdm", userdm);
							intent.putExtra("pwd", pwd);
							// This activity is not finished here; it stays in ac so the next step
							// can close it.
							startActivity(intent);
						} else {
							Toast.makeText(RegistActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						progressDialog.dismiss();
						// Without an exception, the response body is parsed and its message is
						// shown only if parsing gives a result. With an exception, the status code
						// and a generic message are shown and logged.
						if (error == null) {
							HttpResult result = HttpUtil.buildResult(responseBody);
							if (result != null)
								Toast.makeText(RegistActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
						} else {
							String msg = "code:" + statusCode + " " + getString(R.string.error_user_register);
							Toast.makeText(RegistActivity.this, msg, Toast.LENGTH_SHORT).show();
							Log.e("HZIC", msg);
						}
					}
				});
			}
		}
	};
}
