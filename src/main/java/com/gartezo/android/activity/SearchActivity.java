/*
 * Lets the user type a case number and open that case. Pressing the keyboard's search action or
 * Enter in textSearch starts CaseItemActivity with the trimmed text as casebh and cxtype 1. JPush
 * is told of every resume and pause of this activity.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gartezo.android.widget.NavigatorBar;

public class SearchActivity extends Activity {
	private NavigatorBar navigatorBar;
	private EditText textSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search1_1);
		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		navigatorBar.setTitle(getString(R.string.search_anon));
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back"))
					SearchActivity.this.finish();
			}
		});
		textSearch = (EditText) findViewById(R.id.textSearch);
		textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d("HZIC", "actionId: " + actionId);
				// IME_NULL is the actionId for a hardware Enter key, where event holds the key
				// event; for a soft-keyboard action, event may be null.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_NULL)) {
					// 处理事件
					String casebh = textSearch.getText().toString().trim();
					// A hardware Enter calls this on key down and again on key up; only the down opens the case.
					if (!TextUtils.isEmpty(casebh) && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
						Intent intent = new Intent(SearchActivity.this, CaseItemActivity.class);
						intent.putExtra("casebh", casebh);
						intent.putExtra("cxtype", 1);
						startActivity(intent);
					}
					// Returns true even for an empty field, so the search or Enter action is
					// consumed and nothing else handles it.
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
