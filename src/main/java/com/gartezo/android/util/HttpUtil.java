/*
 * Sends requests through one shared AsyncHttpClient to paths under BASE_URL, adding a time stamp
 * and an MD5-based signature to every POST. Each POST wraps the caller's handler, so a reply whose
 * parsed HttpResult reports failure becomes onFailure even after an HTTP success. postWithUser
 * also signs with the stored userid, sends the stored userdm, and handles server return codes
 * before passing the failure on.
 */
package com.gartezo.android.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartezo.android.entity.HttpResult;

import org.apache.http.Header;

public class HttpUtil {
	
	// 服务器地址: 系统属性 gartezo.server 可改, 默认为原地址
	public static final String BASE_URL = System.getProperty("gartezo.server", "http://203.0.113.62:107/12315appserver/");
	
	public static final int TIMEOUT_LIMIT = 8000;//ms
	
	private static final AsyncHttpClient HTTP_CLIENT = new AsyncHttpClient();

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		HTTP_CLIENT.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		post(url, params, TIMEOUT_LIMIT, responseHandler);
	}

	public static void post(String url, RequestParams params, int timeout,
			final AsyncHttpResponseHandler responseHandler) {
		// The timeout is set on the shared client, so it also applies to every later request until
		// it is changed again.
		HTTP_CLIENT.setTimeout(timeout);
		String fullUrl = getAbsoluteUrl(url);
		Log.e("url", " url: " + fullUrl);
		if (params == null)
			params = new RequestParams();
		String actime = DateUtil.getCurrentTime();
		// actime is the 14-digit stamp from DateUtil and is also part of the signed text, so both
		// parameters must come from the same value.
		params.put("actime", actime);// 参数签名时间
		params.put("sign", getDefaultSign(actime));
		HTTP_CLIENT.post(fullUrl, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				HttpResult result = buildResult(responseBody);
				Log.e("返回json格式", new String(responseBody));
				if (result.isSuccess()) {
					responseHandler.onSuccess(statusCode, headers, responseBody);
				} else {
					// A server-side failure reaches the caller as onFailure with a null error.
					onFailure(statusCode, headers, responseBody, null);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.e("结果", "onFailure");
				responseHandler.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	public static void postWithUser(final Context ctx, String url,
			RequestParams params, final AsyncHttpResponseHandler responseHandler) {
		HTTP_CLIENT.setTimeout(TIMEOUT_LIMIT);
		String fullUrl = getAbsoluteUrl(url);
		Log.d("HZIC", " url>" + fullUrl);
		if (params == null){
			params = new RequestParams();
		}
				
		String actime = DateUtil.getCurrentTime();
		String userid = ContextUtil.getValue(ctx,"userid");
		String userdm = ContextUtil.getValue(ctx,"userdm");
		params.put("actime", actime);// 参数签名时间
		params.put("sign", getUserSign(userid, actime));
		params.put("userdm",userdm);
		
		HTTP_CLIENT.post(fullUrl, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				HttpResult result = buildResult(responseBody);
				Log.e("返回json", new String(responseBody));
				if(result.isSuccess()){
					responseHandler.onSuccess(statusCode, headers, responseBody);
				} else {
					// Prefixing with an empty string turns the ret value into text, so 3 matches
					// whether the JSON held a number or a string.
					if((""+result.get("ret")).equals("3")){
						// 3: 用户需要重新登录
						Handler handler = new Handler();
						handler.postDelayed(new Runnable(){
							@Override
							public void run() {
								ActionUtil.toActLogin(ctx, null);
							}
						},1500);
						responseHandler.onFailure(statusCode, headers, responseBody, null);
					} else if((""+result.get("ret")).equals("42")){
						// 查询结果为空
						Log.d("HZIC"," query result is empty");
						responseHandler.onFailure(statusCode, headers, responseBody, null);
					} else {
						// Any other code shows the server message as a short toast before failing.
						Toast.makeText(ctx, result.getMsg(), Toast.LENGTH_SHORT).show();
						responseHandler.onFailure(statusCode, headers, responseBody, null);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				responseHandler.onFailure(statusCode, headers, responseBody, error);
			}
			
		});
	}
	
	public static String getDefaultSign(String actime) {
		// The signed text is the fixed user, actime and a suffix; the digest comes from
		// MD5EncryptUtils.getDigest.
		String src = "user=example&actime=" + actime + "SIGN_SALT_PLACEHOLDER";
		return MD5EncryptUtils.getDigest(src);
	}
	
	public static String getUserSign(String userid,String actime){
		String src = "user=" + userid + "&actime=" + actime + "SIGN_SALT_PLACEHOLDER";
		return MD5EncryptUtils.getDigest(src);
	}

	public static HttpResult buildResult(byte[] data) {
		// Decodes with the platform default charset.
		String response = new String(data);
		HttpResult result = new HttpResult(response);
		return result;
	}

	public static HttpResult buildResult(String response) {
		HttpResult result = new HttpResult(response);
		return result;
	}

	public static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
}
