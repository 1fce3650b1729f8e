/*
 * Reads and writes the app's private appPreference store, maps the stored profile to and from a
 * User object, reports the package version, and refreshes the stored profile from the server.
 * reloadUser ties these together: it checks login, posts through HttpUtil.postWithUser, merges the
 * reply with ResultUtil.getUser, and writes the merged user back with setUser before notifying the
 * handler.
 */
package com.gartezo.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartezo.android.entity.HttpResult;
import com.gartezo.android.entity.User;

import org.apache.http.Header;

public class ContextUtil {

	public static String getValue(Context context,String key){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"appPreference", Context.MODE_PRIVATE);
		// A missing key reads as an empty string.
		return sharedPreferences.getString(key, "");
	}
	
	public static long getLongValue(Context context,String key){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"appPreference", Context.MODE_PRIVATE);
		// A missing key reads as -1, which LoginUtil treats as an expired login.
		return sharedPreferences.getLong(key, -1);
	}
	
	public static void setValue(Context context,String key,String value){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"appPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread and returns only once the value is
		// stored.
		editor.commit();
	}
	
	public static void setValue(Context context,String key,long value){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"appPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static User getUser(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"appPreference", Context.MODE_PRIVATE);
		String userdm = "";
		userdm = sharedPreferences.getString("userdm", "");
		if (null == userdm) {
			return null;
			
		} else {
			// Each field is filled from its own key, and each defaults to an empty string, so a
			// device with nothing stored still yields a User whose fields are all empty.
			User user = new User();
			user.setUserdm(userdm);
			
			String pwd = sharedPreferences.getString("pwd", "");
			if (pwd != null) {
				user.setPwd(pwd);
			}
			
			String username = sharedPreferences.getString("username", "");
			user.setUsername(username);
			
			String phone = sharedPreferences.getString("phone", "");
			user.setPhone(phone);
			
			String address = sharedPreferences.getString("address", "");
			user.setAddresss(address);
			
			String idcard = sharedPreferences.getString("idcard", "");
			user.setIdcard(idcard);
			
			String email = sharedPreferences.getString("email", "");
			user.setEmail(email);
			
			String uuid = sharedPreferences.getString("uuid", "");
			user.setUuid(uuid);
			
			String userid = sharedPreferences.getString("userid", "");
			user.setUserid(userid);
			
			String sex = sharedPreferences.getString("sex", "");
			user.setSex(sex);
			
			return user;
		}
	}
	
	public static void setUser(Context context,User user){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"appPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("uuid", user.getUuid());
		editor.putString("userid", user.getUserid());
		editor.putString("userdm", user.getUserdm());
		// Any stored password is removed, so getUser afterwards reads pwd as an empty string.
		editor.remove("pwd");// 密码不存本地
		editor.putString("username", user.getUsername());
		editor.putString("phone", user.getPhone());
		editor.putString("address", user.getAddresss());
		editor.putString("email", user.getEmail());
		editor.putString("idcard", user.getIdcard());
		editor.putString("sex", user.getSex());
		
		// Only profile keys are written; actime, which LoginUtil checks, is left untouched.
		editor.commit();
	}
	
	public static int getVersionCode(Context context) {
		// Stays -1 if the package lookup fails.
		int versionCode = -1;
	    PackageManager packageManager = context.getPackageManager();
	    PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    return versionCode;
	}
	
	public static String getVersionName(Context context) {
		// Stays empty if the package lookup fails.
		String versionName = "";
	    PackageManager packageManager = context.getPackageManager();
	    PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    return versionName;
	}
	
	/**
	 * @param handler 回调参数中可以获取bundle.get("user")刷新后的User对象
	 */
	public static void reloadUser(final Context context,final Handler handler){
		// Without a valid login, the login screen is opened with no target class and no request is
		// sent.
		if(!LoginUtil.validteLogin(context)){
			ActionUtil.toActLogin(context,null);
			return;
		}
		RequestParams params = new RequestParams();
		HttpUtil.postWithUser(context, "user/center.do", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Log.e("HZIC", "reload user info success");
				HttpResult result = HttpUtil.buildResult(responseBody);
				// Server fields are merged onto the stored user, so identity keys such as userid
				// keep their local values.
				User user = ResultUtil.getUser(context, result);
				ContextUtil.setUser(context, user);
				if(null != handler){
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					message.setData(bundle);
					// handleMessage is called directly, so the handler runs on the thread
					// delivering this response rather than through its message queue; the bundle
					// key user holds the refreshed User.
					handler.handleMessage(message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
			}
			
		});
	}
}
