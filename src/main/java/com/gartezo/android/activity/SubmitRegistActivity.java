/*
 * Collects the second step of a user registration: verification code, name, optional contact
 * fields and a gender picked from a bottom dialog, then posts them all to user/regist.do. onCreate
 * binds the views, attaches the submit and gender listeners, and gives the navigator bar a back
 * button. The gender dialog sets both the visible label and sex_flag, and the submit listener
 * later sends sex_flag. The phone, userdm and pwd values come from the launching Intent's extras.
 * The progress dialog shown before the request is dismissed in both the success and the failure
 * callbacks.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartezo.android.entity.HttpResult;
import com.gartezo.android.util.Base64;
import com.gartezo.android.util.HttpUtil;
import com.gartezo.android.widget.NavigatorBar;

import org.apache.http.Header;

public class SubmitRegistActivity extends Activity {
	EditText message_editText;
	EditText name_editText;
	EditText card_editText;
	EditText mail_editText;
	EditText address_editText;
	TextView sex_text;
	RelativeLayout sex_ry;
	Button btnRegist;
	NavigatorBar navigatorBar;
	private ProgressDialog progressDialog;
	/**
	 * Gender code sent as the sex parameter: "1" for 男 and "2" for 女, set by the dialog. It stays
	 * "1" if the user never opens the dialog.
	 */
	private String sex_flag = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_regist);
		findView();
		setListener();
		setNavigatorBar();
	}

	private void findView() {

		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		message_editText = (EditText) findViewById(R.id.message_editText);
		name_editText = (EditText) findViewById(R.id.name_editText);
		card_editText = (EditText) findViewById(R.id.card_editText);
		mail_editText = (EditText) findViewById(R.id.mail_editText);
		address_editText = (EditText) findViewById(R.id.address_editText);
		sex_text = (TextView) findViewById(R.id.sex_text);
		btnRegist = (Button) findViewById(R.id.btnRegist);
		sex_ry = (RelativeLayout) findViewById(R.id.sex_ry);
	}

	private void setListener() {
		sex_ry.setOnClickListener(sex_dlg);
		btnRegist.setOnClickListener(submit);
	}

	private void setNavigatorBar() {

		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		navigatorBar.setTitle(getString(R.string.title_activity_regist));
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar
				.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {

					@Override
					public void onButtonClick(String buttonKey) {
						if (buttonKey.equals("back")) {
							finish();
						}
					}
				});
	}

	private OnClickListener submit = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the verification code and the name are required, checked in that order, so with
			// both empty only the code message shows. Address, email and ID card may be sent
			// empty.
			if (message_editText.getText().toString().trim().equals("")) {
				Toast.makeText(SubmitRegistActivity.this, "短信验证码不能为空", 1000)
						.show();
			} else if (name_editText.getText().toString().trim().equals("")) {
				Toast.makeText(SubmitRegistActivity.this, "姓名不能为空", 1000)
						.show();
			} else {
				progressDialog = ProgressDialog.show(SubmitRegistActivity.this,
						"", getString(R.string.message_register));
				RequestParams params = new RequestParams();
				params.put("phone", getIntent().getStringExtra("phone"));
				params.put("userdm", getIntent().getStringExtra("userdm"));
				// The password extra is not sent as plain text: its bytes, in the platform default
				// charset, are Base64-encoded.
				params.put("pwd", Base64.byteArrayToBase64(getIntent()
						.getStringExtra("pwd").getBytes()));
				params.put("username", name_editText.getText().toString()
						.trim());
				params.put("address", address_editText.getText().toString()
						.trim());
				params.put("email", mail_editText.getText().toString().trim());
				params.put("idcard", card_editText.getText().toString().trim());
				params.put("sex", sex_flag);
				params.put("checknum", message_editText.getText().toString()
						.trim());

				HttpUtil.post("user/regist.do", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(final int statuscode,
									Header[] headers,
									final byte[] responseBody) {

								// Dismissed first, so the spinner closes whatever the parsed
								// result says.
								progressDialog.dismiss();
								HttpResult result = HttpUtil
										.buildResult(responseBody);
								Log.d("截取信息", new String(responseBody));
								// On success this screen finishes and finish is also called on
								// RegistActivity.ac. On a rejection the user stays here and sees
								// the server's message.
								if (result.isSuccess() == true) {
									Toast.makeText(SubmitRegistActivity.this,
											"注册成功", 1000).show();
									finish();
									RegistActivity.ac.finish();
								} else {
									Toast.makeText(SubmitRegistActivity.this,
											result.getMsg(),
											Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								progressDialog.dismiss();
								// With no Throwable, the body is parsed for a server message, and
								// nothing is shown if buildResult returns null. Otherwise the
								// status code is toasted and logged, for example "code:500 "
								// followed by the error_user_register text.
								if (error == null) {
									HttpResult result = HttpUtil
											.buildResult(responseBody);
									if (result != null) {
										Toast.makeText(
												SubmitRegistActivity.this,
												result.getMsg(),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									String msg = "code:" + statusCode + " "
											+ getString(R.string.error_user_register);
									Toast.makeText(SubmitRegistActivity.this,
											msg, Toast.LENGTH_SHORT).show();
									Log.e("HZIC", msg);
								}
							}

						});
			}
		}
	};
	private OnClickListener sex_dlg = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SexDialog(SubmitRegistActivity.this, sex_text);
		}
	};

	private Dialog SexDialog(Context context, final TextView tv) {
		// 对话框
		final Dialog dialog = new AlertDialog.Builder(context).create();
		// show() runs before setContentView, so the custom layout replaces the content the
		// AlertDialog installs when it is first shown.
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(R.layout.net_reply_style);
		TextView normal = (TextView) window.findViewById(R.id.dialog_normal);
		// The layout's two option rows are relabelled here with the two gender choices.
		normal.setText("男");
		TextView sugess = (TextView) window.findViewById(R.id.dialog_sugess);
		sugess.setText("女");
		TextView cancel_two = (TextView) window
				.findViewById(R.id.dialog_cancel_two);
		normal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each choice updates the label and sex_flag together, so the gender on screen and
				// the submitted code always match.
				tv.setText("男");
				sex_flag = "1";
				dialog.cancel();
			}
		});
		sugess.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv.setText("女");
				sex_flag = "2";
				dialog.cancel();
			}
		});
		cancel_two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// sex_dlg ignores the returned dialog, which is already showing by this point.
		return dialog;
	}
}
