/*
 * Fetches one record by the qymc and nbxh extras and fills five text views from it. onCreate sets
 * up the navigator and the views, shows a progress dialog and posts both extras to
 * qyxx/getQyxx.do. The response handler closes the dialog and parses the JSON into a Search1_2_1.
 * When the check passes, it copies five fields of the first record into tv1 to tv5 through ToDBC.
 * The response object is kept in search1_2, which a tap on the layout sends to
 * InstructionActivity.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartezo.android.base.Constants;
import com.gartezo.android.entity.Search1_2_1;
import com.gartezo.android.util.HttpUtil;
import com.gartezo.android.widget.NavigatorBar;

import java.util.List;

import org.apache.http.Header;

public class Search1_2_1_1Activity extends Activity {
	private NavigatorBar navigatorBar;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private RelativeLayout layout;
	private ProgressDialog dialog;
	/**
	 * Holds the data list of the last accepted response; the code reads only element 0.
	 */
	private List<Search1_2_1> list;
	/**
	 * Assigned on each successful HTTP reply before the ret check runs, so it may hold a rejected
	 * response. It is null until a reply comes, and a tap on the layout before then passes null
	 * on.
	 */
	private Search1_2_1 search1_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search1_2_1);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		layout = (RelativeLayout) findViewById(R.id.layout);
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("TYPE", Constants.CASE_TYPE_INVOPT);
				Intent intent = new Intent(Search1_2_1_1Activity.this, InstructionActivity.class);
				intent.putExtra("data", bundle);
				intent.putExtra("from", true);
				intent.putExtra("search1_2", search1_2);
				Search1_2_1_1Activity.this.startActivity(intent);
			}
		});
		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		navigatorBar.setTitle("详情");
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back"))
					Search1_2_1_1Activity.this.finish();
			}
		});
		dialog = new ProgressDialog(this, 0);
		dialog.setMessage("正在加载数据");
		// The dialog is dismissed in both the success and the failure callback, so it never
		// outlives the request.
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("qymc", getIntent().getStringExtra("qymc"));
		params.put("nbxh", getIntent().getStringExtra("nbxh"));
		HttpUtil.post("qyxx/getQyxx.do", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dialog.dismiss();
				String str = new String(arg2);
				Gson gson = new Gson();
				search1_2 = gson.fromJson(str, Search1_2_1.class);
				// Only ret "0" with at least one record fills the views; an empty body, any other
				// value or an empty list leaves them unchanged and shows no message.
				if (search1_2 != null && "0".equals(search1_2.getRet()) && search1_2.getData() != null
						&& !search1_2.getData().isEmpty()) {
					list = search1_2.getData();
					// Null or empty fields become empty text, because ToDBC would throw on null
					// when it calls toCharArray.
					if (TextUtils.isEmpty(list.get(0).getQymc())) {
						tv1.setText("");
					} else {
						tv1.setText(ToDBC(list.get(0).getQymc()));
					}
					if (TextUtils.isEmpty(list.get(0).getQylx())) {
						tv2.setText("");
					} else {
						tv2.setText(ToDBC(list.get(0).getQylx()));
					}
					if (TextUtils.isEmpty(list.get(0).getHy())) {
						tv3.setText("");
					} else {
						tv3.setText(ToDBC(list.get(0).getHy()));
					}
					if (TextUtils.isEmpty(list.get(0).getJyfw())) {
						tv4.setText("");
					} else {
						tv4.setText(ToDBC(list.get(0).getJyfw()));
					}
					if (TextUtils.isEmpty(list.get(0).getZs())) {
						tv5.setText("");
					} else {
						tv5.setText(ToDBC(list.get(0).getZs()));
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dialog.dismiss();
				// This runs only for network failures or error HTTP statuses; a rejected ret in a
				// 2xx reply ends in onSuccess with no message.
				Toast.makeText(Search1_2_1_1Activity.this, "没有找到结果", Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * Converts full-width characters to half-width: 12288 (ideographic space) becomes 32, and each
	 * char from 65281 to 65374 drops by 65248 into ASCII 33 to 126, so 'Ｂ' (65314) becomes 'B'
	 * (66). Other chars stay as they are, and null input is not allowed.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
}
