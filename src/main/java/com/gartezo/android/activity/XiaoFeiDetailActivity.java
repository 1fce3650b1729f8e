/*
 * Shows one item's HTML content in a WebView. onCreate configures the WebView, posts the "id"
 * extra to "xfdt/getXfdtDT.do", and loads the returned content as HTML only when the response's
 * ret is "0". A progress dialog covers the request and either callback dismisses it. A failed or
 * non-"0" response leaves the page blank.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartezo.android.entity.XiaoFeiDetail;
import com.gartezo.android.util.HttpUtil;
import com.gartezo.android.widget.NavigatorBar;

import org.apache.http.Header;

public class XiaoFeiDetailActivity extends Activity {
	
	private WebView webView;
	/**
	 * Holds the HTML from the last successful response; it is used only to load the WebView.
	 */
	private String content;
	private NavigatorBar navigatorBar;
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaofei_detail);
		webView=(WebView) findViewById(R.id.webView);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		//支持缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		navigatorBar=(NavigatorBar) findViewById(R.id.navigtorbar);
		navigatorBar.setTitle("动态详情");
		navigatorBar.addButton(getString(R.string.back),
				"back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					finish();
				}
			}
		});
		dialog = new ProgressDialog(this,0);
		dialog.setMessage("正在加载数据");
		dialog.show();
		RequestParams requestParams = new RequestParams();
		// The id comes from the extra that XiaofeiActivity puts on the Intent when a row is
		// tapped.
		requestParams.put("id", getIntent().getStringExtra("id"));
		HttpUtil.post("xfdt/getXfdtDT.do", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dialog.dismiss();
				String resp = new String(responseBody);
				Log.e("onSuccess", resp);
				Gson gson = new Gson();
				XiaoFeiDetail xfDetail = gson.fromJson(resp, XiaoFeiDetail.class);
				if(xfDetail!=null){
					if(xfDetail.getRet().equals("0")){
						content = xfDetail.getData().getContent();
						// Relative links in the HTML resolve against about:blank, and no history
						// URL is recorded for this page.
						webView.loadDataWithBaseURL("about:blank",content, "text/html", "utf-8",null);
					}
					
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dialog.dismiss();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's own history; only when there is none does default
		// handling run and finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
