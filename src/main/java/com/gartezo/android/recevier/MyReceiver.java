/*
 * Acts only on the push library's notification-opened broadcast. It reads the case number from the
 * JSON extras, stores it in a static field, sets a static flag, and hands off to
 * ActionUtil.toPushActivity. Nothing here resets the two static fields, so they keep their values
 * after the call; a missing or unparsable extra returns before either is touched.
 */
package com.gartezo.android.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.gartezo.android.activity.CaseItemandMsgActivity;
import com.gartezo.android.util.ActionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送接收: 用户点开案件通知时, 记下案件编号并打开案件详情和消息
 */
public class MyReceiver extends BroadcastReceiver {
	// 推送的案件编号
	public static String casebh;
	// 是否由推送通知打开(登录后要带上案件编号)
	public static boolean MyRecevier_flag;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 附加字段是 JSON, 其中 casebh 为案件编号
			String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
			if (extra == null) {
				return;
			}
			try {
				// getString throws when the key is absent as well as when the text is not JSON, so
				// both cases log and return before the flag is set.
				casebh = new JSONObject(extra).getString("casebh");
			} catch (JSONException e) {
				Log.e("MyReceiver", "no casebh in " + extra);
				return;
			}
			MyRecevier_flag = true;
			// 未登录时先登录
			ActionUtil.toPushActivity(context, CaseItemandMsgActivity.class);
		}
	}
}
