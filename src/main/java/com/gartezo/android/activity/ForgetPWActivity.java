/*
 * Resets a forgotten password with two server calls. The first asks "user/captchas.do" to send a
 * code to the entered phone. The second posts the phone, that code and the Base64-encoded new
 * password to "user/checkAndReset.do". While the user waits for the code, a Handler and Runnable
 * pair counts down once a second on the button and detaches its click listener until the count
 * runs out. Both requests show a ProgressDialog that is dismissed in either callback, and the
 * server's messages appear as toasts. A successful reset closes the screen.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartezo.android.entity.HttpResult;
import com.gartezo.android.util.Base64;
import com.gartezo.android.util.HttpUtil;
import com.gartezo.android.widget.NavigatorBar;

import org.apache.http.Header;

/**
 * 忘记密码
 */
public class ForgetPWActivity extends Activity{

	NavigatorBar navigatorBar;
	TextView click_text;//获取验证码
	EditText forget_phone;//电话号码
	EditText message_num;//验证码录入
	EditText input_pwd;//输入密码
	EditText input_pwd_again;//再次输入密码
	TextView submit_bn;//提交按钮
	
	
	  private ProgressDialog progressDialog;
	    
	    //每次验证码发送间隔时间
	  	int num = 60;
	  	/**
	  	 * While true, the runnable keeps rescheduling itself. It is set true on each send and
	  	 * false when the count reaches 0.
	  	 */
	  	boolean flag = true;
	  	
	  	 private Handler handler = new Handler() {

		         @Override

		         public void handleMessage(Message msg) {

		             super.handleMessage(msg);

		             // Each tick shows num and then decrements it. A send shows "60s" at once and
		             // leaves num at 59, then each later second shows one less, down to "1s" with
		             // num at 0.
		             if (msg.what == 1) {
			                  	 	 click_text.setBackgroundResource(R.drawable.text_view_style_ck);
			                  	 	 click_text.setOnClickListener(null);
				                   	 click_text.setText(num+"s");
				                   	 num --;
		             }

		             // Checked in the same message that took num to 0. It restores the button, and
		             // clearing flag stops the runnable that is already queued for the next
		             // second.
		             if(num==0){
		            	 	 click_text.setBackgroundResource(R.drawable.text_view_style);
		                  	 click_text.setOnClickListener(sendCodeListener);
		            	     click_text.setText("点击获取");
		            	     num = 60;
		            	     flag = false;
		             }

		         }

		     };


		     Runnable runnable = new Runnable() {

		         @Override

		         public void run() {
		        	   try {
		        		   if(flag == true){
		        		    // Rescheduling before sending the tick gives one message per second
		        		    // for as long as flag stays true.
		        		    handler.postDelayed(this, 1000);
		        		    handler.sendEmptyMessage(1);
		        		   }
					} catch (Exception e) {
						e.printStackTrace();
					}
		        	   

		         }

		     };

		     
		     
		     /**发送验证码*/
			    private View.OnClickListener sendCodeListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// A phone that is blank after trimming gets a toast and no request.
						// Otherwise the countdown starts before the request is sent.
						if (!forget_phone.getText().toString().trim().equals("")) {
							handler.postDelayed(runnable, 1000);  
			        	    handler.sendEmptyMessage(1);
			        	    // The message and the runnable are both handled later on this same
			        	    // thread, so they already see flag as true.
			        	    flag = true;
						    
						  progressDialog = ProgressDialog.show(ForgetPWActivity.this, "", getString(R.string.message_wait));
						  // The phone is sent untrimmed, even though the blank check trimmed it.
						  String phone = forget_phone.getText().toString();
						  RequestParams params = new RequestParams();
						  params.put("phone", phone);
						  
						  HttpUtil.post("user/captchas.do", params, new  AsyncHttpResponseHandler() {
									
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										progressDialog.dismiss();
										HttpResult result = HttpUtil.buildResult(responseBody);
										
										Log.d("截取信息", new String(responseBody));
										
										// On success, a toast appears only when the server reports
										// failure; an accepted request shows nothing more.
										if (!result.isSuccess()) {
											Toast.makeText(ForgetPWActivity.this, result.getMsg(),
													Toast.LENGTH_LONG).show();
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
										progressDialog.dismiss();
										// With no error object, the parsed server message is shown
										// if parsing gives a result. With an error, a generic
										// message with the status code is shown and also logged
										// under "HZIC".
										if (error == null) {
											HttpResult result = HttpUtil.buildResult(responseBody);
											if (result != null)
												Toast.makeText(ForgetPWActivity.this, result.getMsg(),
														Toast.LENGTH_SHORT).show();
										} else {
											String msg = "code:" + statusCode + " " + ForgetPWActivity.this.getString(R.string.error_user_login) ;
											Toast.makeText(ForgetPWActivity.this, msg, Toast.LENGTH_SHORT).show();
											Log.e("HZIC", msg);
										}

									}
								});
						}else {
							Toast.makeText(ForgetPWActivity.this, "请输入手机号", 1000).show();
						}
						   
					}
				};
			    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pw);
		
		findView();
		setNavigatorBar();
		setListener();
		
	}

	@Override
	protected void onDestroy() {
		// 离开页面时停止倒计时
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}


	private void findView() {
		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		click_text = (TextView) findViewById(R.id.click_text);
		forget_phone = (EditText) findViewById(R.id.forget_phone);
		message_num = (EditText) findViewById(R.id.message_num);
		input_pwd = (EditText) findViewById(R.id.input_pwd);
		input_pwd_again = (EditText) findViewById(R.id.input_pwd_again);
		submit_bn = (TextView) findViewById(R.id.submit_bn);
		
	}


	private void setListener() {
		click_text.setOnClickListener(sendCodeListener);
		submit_bn.setOnClickListener(sub_listener);
	}
	
	private  View.OnClickListener sub_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Checked in order: empty code, empty password, then trimmed passwords that differ.
			// Only the first failing check shows a toast.
			if (message_num.getText().toString().trim().equals("")) {
				 Toast.makeText(ForgetPWActivity.this, "短信验证码不能为空", 1000).show();
			}else if (input_pwd.getText().toString().trim().equals("")) {
				 Toast.makeText(ForgetPWActivity.this, "请输入密码", 1000).show();
		    }else if (!input_pwd.getText().toString().trim().equals(input_pwd_again.getText().toString().trim())) {
				 Toast.makeText(ForgetPWActivity.this, "密码不一致", 1000).show();
			}else {
				progressDialog = ProgressDialog.show(ForgetPWActivity.this, "", getString(R.string.message_wait));
				String phone = forget_phone.getText().toString();
				RequestParams params = new RequestParams();
				params.put("phone", phone);
				params.put("checknum", message_num.getText().toString().trim());
				// The trimmed password is turned into bytes with the platform default charset and
				// then Base64-encoded before it is posted.
				params.put("newpwd", Base64.byteArrayToBase64(input_pwd.getText().toString().trim().getBytes()));
				
				HttpUtil.post("user/checkAndReset.do", params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						 
						  progressDialog.dismiss();
						  HttpResult result = HttpUtil.buildResult(responseBody);
						  Log.d("截取信息", new String(responseBody));
						  // Only a successful result closes the screen; otherwise the server's
						  // message is shown and the form stays open.
						  if (result.isSuccess()) {
							Toast.makeText(ForgetPWActivity.this, "提交成功", 1000).show();
							finish();
						  }else {
							  Toast.makeText(ForgetPWActivity.this, result.getMsg(),
										Toast.LENGTH_LONG).show();
						  }
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						progressDialog.dismiss();
						if (error == null) {
							HttpResult result = HttpUtil.buildResult(responseBody);
							if (result != null)
								Toast.makeText(ForgetPWActivity.this, result.getMsg(),
										Toast.LENGTH_SHORT).show();
						} else {
							String msg = "code:" + statusCode + " " + ForgetPWActivity.this.getString(R.string.error_user_login) ;
							Toast.makeText(ForgetPWActivity.this, msg, Toast.LENGTH_SHORT).show();
							Log.e("HZIC", msg);
						}
					}
				});
			}
		}
	};
	
	private void setNavigatorBar() {
		// This finds the same view that findView already bound; onCreate runs findView first.
		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		navigatorBar.setTitle(getString(R.string.title_activity_forget_pw));
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		// 如果要点击事件，可设置一改监听器
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				// 判断点击的是不是后退
				if (buttonKey.equals("back")) {
					ForgetPWActivity.this.finish();
				}
			}
		});
	}
}
