/*
 * Shows a notice page from bundled HTML assets in a scrolling web view and reveals the confirm
 * button only once the reader is near the end of the page. The case type comes from the "TYPE"
 * entry of the "data" bundle and picks both the title and the asset. A true "from" extra overrides
 * both of them. The scroll listener and onPageFinished both compare the scaled content height with
 * the visible height plus the scroll offset. Confirming opens ComplainUserInfoActivity and closes
 * this screen.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.gartezo.android.base.Constants;
import com.gartezo.android.util.ActionUtil;
import com.gartezo.android.util.LoginUtil;
import com.gartezo.android.widget.NavigatorBar;
import com.gartezo.android.widget.TextWebView;

/**
 * 信访事项登记办理告知书、信访代为移交告知书
 * 
 */
public class InstructionActivity extends Activity {
	private NavigatorBar navigatorBar;
	private TextWebView webViewInstruction;
	private Button btnOK;
	/**
	 * Defaults to 1 when no "data" bundle arrives; if it matches neither CASE_TYPE_INVOPT nor
	 * CASE_TYPE_REPORT, the confirm button does nothing.
	 */
	private int type = 1;
	private RadioButton rbReportTypeAnon; // 匿名检举
	private RadioButton rbReportTypeName; // 实名检举
	private PopupWindow popupReportType; // 选择匿名或实名
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_instruction);
		// 获取type
		Bundle data = getIntent().getBundleExtra("data");
		if (data != null) {
			// Bundle.getInt yields 0 when the bundle exists but has no "TYPE" key, which replaces
			// the default of 1.
			type = data.getInt("TYPE");
		}
		int title_id;
		// Any type other than the complaint type gets the report title, so an unknown type is
		// titled as a report.
		if (type == Constants.CASE_TYPE_INVOPT) {
			title_id = R.string.complaint;
		} else {
			title_id = R.string.report;
		}
		String title = getString(title_id) + getString(R.string.instruction);
		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		if (getIntent().getBooleanExtra("from", false)) {
			//导航条
			navigatorBar.setTitle("须知");
		} else {
			//导航条
			navigatorBar.setTitle(title);
		}
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar
				.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
					@Override
					public void onButtonClick(String buttonKey) {
						if (buttonKey.equals("back")) {
							InstructionActivity.this.finish();
						}
					}
				});
		btnOK = (Button) findViewById(R.id.btnOK);
		// webview
		webViewInstruction = (TextWebView) findViewById(R.id.webViewInstruction);
		// The wide viewport lets the asset's own viewport settings decide the layout width instead
		// of the view width.
		webViewInstruction.getSettings().setUseWideViewPort(true);
		webViewInstruction
				.setOnCustomScroolChangeListener(new TextWebView.ScrollInterface() {
					@Override
					public void onSChanged(int l, int t, int oldl, int oldt) {
						// getContentHeight is in CSS pixels, so it is multiplied by the scale to
						// compare with the on-screen height; e.g. 1000 × 1.5 = 1500, against an
						// 800 px view scrolled 640 gives 1440, a gap of 60 ≤ 80, so the button
						// appears.
						float webViewContentHeight = webViewInstruction
								.getContentHeight()
								* webViewInstruction.getScale(); // webview的高度
						float webViewCurrentHeight = (webViewInstruction
								.getHeight() + webViewInstruction.getScrollY()); // 当前webview的高度[即显示屏高度+（距Y轴）纵向滚动距离!!!]

						// The visibility test means the button is only switched on once; nothing
						// here hides it again.
						if (webViewContentHeight - webViewCurrentHeight <= 80
								&& btnOK.getVisibility() == View.INVISIBLE) {
							btnOK.setVisibility(View.VISIBLE);
						}
					}
				});
		webViewInstruction.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps followed links inside this view
				// instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				float webViewContentHeight = webViewInstruction
						.getContentHeight()
						* webViewInstruction.getScale(); // webview的高度
				float webViewCurrentHeight = (webViewInstruction.getHeight() + webViewInstruction
						.getScrollY()); // 当前webview的高度[即显示屏高度+（距Y轴）纵向滚动距离!!!]
				// Covers pages short enough to need no scrolling: content of 900 px in a 1000 px
				// view shows the button at once, with 20 px of tolerance for rounding.
				if ((webViewContentHeight) <= (webViewCurrentHeight + 20)) {
					btnOK.setVisibility(View.VISIBLE);
				}
			}
		});
		// The complaint notice is the fallback, the report type switches to the report notice, and
		// a true "from" extra wins over both.
		String url = "file:///android_asset/notice_invopt.htm";
		if (type == Constants.CASE_TYPE_REPORT) {
			url = "file:///android_asset/notice_report.htm";
		}
		if (getIntent().getBooleanExtra("from", false)) {
			url = "file:///android_asset/notice_invopt2.htm";
		}

		webViewInstruction.loadUrl(url);

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == Constants.CASE_TYPE_INVOPT) {
					Intent intent = new Intent(InstructionActivity.this,
							ComplainUserInfoActivity.class);
					// The next screen receives "TYPE" as the string "0" or "1", not as the int
					// used in the incoming bundle.
					intent.putExtra("TYPE", "0");
					// 还有填写信息的页面[信访人...]
					if (getIntent().getBooleanExtra("from", false)) {
						intent.putExtra("from", getIntent().getBooleanExtra(
								"from", false));
						intent.putExtra("search1_2",
								getIntent().getSerializableExtra("search1_2"));
					}

					startActivity(intent);
					// Finishing removes the notice from the back stack, so returning from the form
					// skips it.
					finish();
				} else if (type == Constants.CASE_TYPE_REPORT) {
					Intent intent = new Intent(InstructionActivity.this,
							ComplainUserInfoActivity.class);
					intent.putExtra("TYPE", "1");
					startActivity(intent);
					finish();
				}

			}
		});
		initReportTypePopup();
	}
	
	/**
	 * 初始化检举方式
	 */
	private void initReportTypePopup() {
		View view = getLayoutInflater().inflate(R.layout.p_report_type, null);
		popupReportType = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupReportType.setOutsideTouchable(false);
		popupReportType.setFocusable(true);
		popupReportType.setBackgroundDrawable(new BitmapDrawable());

		rbReportTypeAnon = (RadioButton) view.findViewById(R.id.rbReportTypeAnon);
		rbReportTypeAnon.setChecked(true);
		rbReportTypeAnon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenPopupReportType();
				Intent intent = new Intent(InstructionActivity.this, MakingComplaintsActivity.class);
				intent.putExtra("TYPE", type);
				intent.putExtra("TYPE_REPORT", Constants.REPORT_TYPE_ANON);
				startActivity(intent);
				finish();
			}
		});
		rbReportTypeName = (RadioButton) view.findViewById(R.id.rbReportTypeName);
		rbReportTypeName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenPopupReportType();
				if (LoginUtil.validteLogin(InstructionActivity.this)) {
					Intent intent = new Intent(InstructionActivity.this, MakingComplaintsActivity.class);
					intent.putExtra("TYPE", type);
					intent.putExtra("TYPE_REPORT", Constants.REPORT_TYPE_NAME);
					startActivity(intent);
					finish();
				} else {
					ActionUtil.toActLogin(InstructionActivity.this, null);
				}
			}
		});
		view.findViewById(R.id.layoutPopup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenPopupReportType();
			}
		});
	}
	
	private void hiddenPopupReportType() {
		if (popupReportType != null && popupReportType.isShowing()) {
			popupReportType.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The JPush resume and pause calls are paired with the activity lifecycle so the push
		// library can track when this screen is in front.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
