/*
 * Parses a JSON object string once, at construction, into a flat map of its top-level keys and
 * offers typed lookups on it; malformed input is logged and leaves the map empty.
 */
package com.gartezo.android.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EJson {

	private String source = "";
	private Map<String,Object> data = new HashMap<String,Object>();
	private JSONObject sourceObj; 
	
	public EJson(String source){
		this.source = source;
		init();
	}
	
	public boolean isContainsKey(String key){
		return data.containsKey(key);
	}
	
	public Object get(String key){
		return data.get(key);
	}
	
	public int getInt(String key){
		// -9999 is returned for a missing key; a value whose text is not an integer, such as 1.5,
		// makes parseInt throw NumberFormatException.
		int num = -9999;
		Object val = data.get(key);
		if(null != val){
			if(val instanceof Integer)
				num = (Integer) val;
			else
				num = Integer.parseInt(val.toString());
		}
		return num;
	}
	
	public String getString(String key){
		Object val = data.get(key);
		// Missing keys give an empty string.
		return null != val? String.valueOf(val) : "";
	}
	
	public Map<String,Object> getAll(){
		// This is the live map, not a copy.
		return data;
	}
	
	private void init(){
		data.clear();
		sourceObj = null;
		try {
			sourceObj = new JSONObject(source);
			Iterator<String> it = sourceObj.keys();
			while(it.hasNext()){
				String key = it.next();
				Object val = sourceObj.get(key);
				data.put(key, val);
			}
		} catch (JSONException e) {
			Log.e("HZIC", "JSON数据格式错误");
		}
	}
	
}
