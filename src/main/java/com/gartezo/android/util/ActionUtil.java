/*
 * Opens app screens behind a login check: each entry point asks LoginUtil.validteLogin and, when
 * that fails, starts LoginActivity with the wanted target class and optional extras instead of the
 * target. toActLogin is the shared path for that redirect, and it also forwards MyReceiver.casebh.
 */
package com.gartezo.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gartezo.android.activity.LoginActivity;
import com.gartezo.android.activity.UserCenterActivity;
import com.gartezo.android.activity.UserInfoActivity;
import com.gartezo.android.recevier.MyReceiver;

public class ActionUtil {

	public static void toActUserCenter(Activity act,boolean b){
		boolean result = LoginUtil.validteLogin(act);
		// When not logged in, the flag travels inside the data bundle so it can be handed on after
		// login; when logged in, it is put straight on the intent as b.
		if(false == result){
			// 登录后仍按 b 打开 (进度查询或设置)
			Bundle data = new Bundle();
			data.putBoolean("b", b);
			toActLogin(act, UserCenterActivity.class, data);
		} else {
			Intent intent = new Intent(act,UserCenterActivity.class);
			intent.putExtra("b",b);
			act.startActivity(intent);
		}
	}
	
	public static void toPushActivity(Context act,Class<? extends Activity> toActClass){
		boolean result = LoginUtil.validteLogin(act);
		if(false == result){
			toActLogin(act, toActClass);
			return;
		} else {
			Intent intent = new Intent(act,toActClass);
			intent.putExtra("casebh", MyReceiver.casebh);
			intent.putExtra("cxtype", 2);
			// NEW_TASK is needed because act is only a Context here and may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			act.startActivity(intent);
		}
	}
	
	public static Intent toActLogin(Context ctx,Class<? extends Activity> toActClass){
		return toActLogin(ctx,toActClass,null);
	}
	
	public static Intent toActLogin(Context ctx,Class<? extends Activity> toActClass,Bundle bundle){
		Intent intent = new Intent(ctx,LoginActivity.class);
		intent.putExtra("toActClass",toActClass);
		intent.putExtra("data",bundle);
		intent.putExtra("casebh", MyReceiver.casebh);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
		// The returned intent has already been started, so callers must not start it again.
		return intent;
	}
	
	public static Intent toActUserInfo(Activity act){
		boolean result = LoginUtil.validteLogin(act);
		Intent intent = null;
		if(false == result){
			intent = toActLogin(act, UserInfoActivity.class);
		} else {
			intent = new Intent(act,UserInfoActivity.class);
			act.startActivity(intent);
		}
		return intent;
	}
}
