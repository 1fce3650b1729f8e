/*
 * Merges profile fields from a server result onto the locally stored user. It starts from
 * ContextUtil.getUser, so userdm, userid and uuid keep their stored values, then overwrites
 * username, phone, address, email, idcard and sex with whatever getValueFromData returns.
 */
package com.gartezo.android.util;

import android.content.Context;

import com.gartezo.android.entity.HttpResult;
import com.gartezo.android.entity.User;

public class ResultUtil {

	public static User getUser(Context ctx,HttpResult result) {
		User user = ContextUtil.getUser(ctx);
		
		String username = result.getValueFromData("username");
		String phone = result.getValueFromData("phone");
		String address = result.getValueFromData("address");
		String email = result.getValueFromData("email");
		String idcard = result.getValueFromData("idcard");
		String sex = result.getValueFromData("sex");

		user.setUsername(username);
		user.setPhone(phone);
		user.setAddresss(address);
		user.setEmail(email);
		user.setIdcard(idcard);
		user.setSex(sex);
		
		return user;
	}
	
}
