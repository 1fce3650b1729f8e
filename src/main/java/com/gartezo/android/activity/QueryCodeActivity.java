/*
 * Shows the query code passed in the "query_code" extra under a titled navigator bar with a back
 * button that closes the screen.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.gartezo.android.widget.NavigatorBar;

/**
 * 显示案件提交后的查询码
 */
public class QueryCodeActivity extends Activity {
	private NavigatorBar navigatorBar;
	private TextView textQueryCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_query_code);
		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		navigatorBar.setTitle(getString(R.string.query_code));
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		// The bar has only the "back" button, so other keys are ignored.
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					finish();
				}
			}
		});
		textQueryCode = (TextView) findViewById(R.id.textQueryCode);
		textQueryCode.setText(getIntent().getStringExtra("query_code"));
	}
}
