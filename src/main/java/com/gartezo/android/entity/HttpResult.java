/*
 * Wraps one raw response string. The constructor parses it into an EJson and copies the top-level
 * ret and msg when they are present; isSuccess and the other accessors then read from that parsed
 * object.
 */
package com.gartezo.android.entity;

import com.gartezo.android.util.EJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResult {
	public static final String RET_SUCCESS = "0";

	private  String ret;
	private  String msg;
	private  String response;
	private EJson json;

	public HttpResult(String response) {
		setResponse(response);

		json = new EJson(response);

		if (json.isContainsKey("ret")) {
			setRet(json.getString("ret"));
		}
		if (json.isContainsKey("msg")) {
			setMsg(json.getString("msg"));
		}
	}

	public String getRet() {
		return ret;
	}
	public void setRet(String ret) {
		this.ret = ret;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getResponse() {
		return response;
	}
	public void setResponse(String response) {
		this.response = response;
	}

	public EJson getJson() {
		return json;
	}
	public void setJson(EJson json) {
		this.json = json;
	}

	/**
	 * A missing (null) ret is no success; only a ret of exactly "0" counts as success.
	 */
	public boolean isSuccess() {
		return RET_SUCCESS.equals(ret);
	}

	public Object get(String key) {
		return json.get(key);
	}

	public String getString(String key) {
		return json.getString(key);
	}

	/**
	 * Returns "" both when the response has no data entry and when data lacks the key, because the
	 * JSONException from getString is caught and only printed.
	 */
	public String getValueFromData(String key){//从json的data中取值
		if(json.isContainsKey("data")){
			JSONObject object=(JSONObject) json.get("data");
			try {
				return object.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Works like getValueFromData but for an array. It returns null, not an empty array, when data
	 * or the key is missing.
	 */
	public JSONArray getValuesFromData(String key){//从json的data中取数组
		if(json.isContainsKey("data")){
			JSONObject object=(JSONObject) json.get("data");
			try {
				return object.getJSONArray(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
