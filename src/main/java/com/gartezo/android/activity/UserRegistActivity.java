/*
 * Builds a two-part user registration form, checks what the user entered and posts it to the
 * server. Account fields (user name, password, confirmation) and personal fields (real name,
 * phone, gender, ID card, email, address) each sit in a ListView backed by a FormItemAdapter.
 * Gender and address are not typed into the row; they are chosen in bottom popups that write back
 * into the adapter through FormUtil.setItem. On the register button, getUserMap reads every row
 * into one map keyed by the KEY_ constants, validateUserMap checks and rewrites that map, and
 * submitUser sends it. The order matters: validation assumes required values are present, and
 * submission expects the encoded password and gender code.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartezo.android.activity.adpater.FormItemAdapter;
import com.gartezo.android.entity.FormItem;
import com.gartezo.android.entity.HttpResult;
import com.gartezo.android.util.Base64;
import com.gartezo.android.util.FormUtil;
import com.gartezo.android.util.HttpUtil;
import com.gartezo.android.util.Utility;
import com.gartezo.android.widget.NavigatorBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class UserRegistActivity extends Activity {

	/**
	 * These keys are both the form item keys and the request parameter names, because the map
	 * built from the items goes straight into RequestParams in submitUser.
	 */
	public static String KEY_USERDM = "userdm";
	public static String KEY_PWD = "pwd";
	public static String KEY_PWD_CONFIRM = "pwd_confirm";
	public static String KEY_USERNAME = "username";
	public static String KEY_TEL = "phone";
	public static String KEY_GENDER = "sex";
	public static String KEY_IDCARD = "idcard";
	public static String KEY_EMAIL = "email";
	public static String KEY_ADDRESS = "address";

	private ListView listViewLoginForm;
	private ListView listViewUserForm;
	private FormItemAdapter loginFormAdapter;
	private FormItemAdapter userFormAdapter;
	private NavigatorBar navigatorBar;
	private Button btnRegist;

	/** 性别选择弹出窗口 */
	private PopupWindow popupGender;
	/** 性别选项：男 **/
	private RadioButton rbMale;
	/** 性别选项：女 **/
	private RadioButton rbFemale;
	/** 住址选择弹出窗口 */
	private PopupWindow popupAddress;
	/** 地址填写框 */
	private EditText textUserAddress;
	/**
	 * Created anew by each submitUser call and dismissed by whichever response callback runs.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_regist);
		this.navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		navigatorBar.setTitle(getString(R.string.regist_user));
		// The key "back" is what the listener below matches on to close the screen.
		navigatorBar.addButton(getString(R.string.login), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					finish();
				}
			}
		});
		listViewLoginForm = (ListView) findViewById(R.id.listViewLoginForm);
		listViewUserForm = (ListView) findViewById(R.id.listViewUserForm);
		initLoginForm();
		initUserForm();
		// The popups are built after the user form, but the row click listener only reads
		// popupGender and popupAddress when a row is tapped, and by then both are set.
		initPopupGender();
		initPopupAddress();
		btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("HZIC", "ready to regist user...");
				// getUserMap returns null when a required field is empty, after it has already
				// shown a toast, so nothing more happens in that case.
				Map<String, String> userMap = getUserMap();
				if (userMap != null) {
					if (validateUserMap(userMap)) {
						submitUser(userMap);
					} else {
						Log.d("HZIC", "regist user data validate failed!");
					}
				}
			}
		});
	}

	/**
	 * Three required single-line fields capped at 20 characters, with both password rows masked;
	 * validateUserMap compares the KEY_PWD and KEY_PWD_CONFIRM values.
	 */
	private void initLoginForm() {
		List<FormItem> data = new ArrayList<FormItem>();
		FormItem item = FormUtil.getItem(R.string.user_name,
				R.string.tip_please_input_user_name, null).setKey(KEY_USERDM)
				.setSingleLine(true).setRequired(true).setMaxLength(20);
		data.add(item);
		item = FormUtil.getItem(R.string.password,
				R.string.tip_please_input_password, null).setKey(KEY_PWD)
				.setSingleLine(true).setPassword(true).setRequired(true)
				.setMaxLength(20);
		data.add(item);
		item = FormUtil.getItem(R.string.password_confirm,
				R.string.tip_please_input_password_again, null)
				.setKey(KEY_PWD_CONFIRM).setSingleLine(true).setPassword(true)
				.setRequired(true).setMaxLength(20);
		data.add(item);
		loginFormAdapter = new FormItemAdapter(this, data);
		listViewLoginForm.setAdapter(loginFormAdapter);
		Utility.setListViewHeightBasedOnChildren(listViewLoginForm);
	}

	/**
	 * Only name and phone are required here, so ID card, email and address may be left blank and
	 * are still put in the map as empty strings.
	 */
	private void initUserForm() {
		List<FormItem> data = new ArrayList<FormItem>();
		FormItem item = FormUtil.getItem(R.string.name,
				R.string.tip_please_input_real_name, null).setKey(KEY_USERNAME)
				.setSingleLine(true).setRequired(true).setMaxLength(20);
		data.add(item);
		item = FormUtil.getItem(R.string.tel, R.string.tip_please_input_tel,
				null).setKey(KEY_TEL).setSingleLine(true).setRequired(true)
				.setMaxLength(12).setInputType(InputType.TYPE_CLASS_NUMBER)
				.setKeyListener(FormUtil.getNumberOnlyKeyListener());
		data.add(item);
		// A hint id of -1 is never looked up: getUserMap calls getString on the hint only for
		// required items, and this item is not marked required.
		item = FormUtil.getItem(R.string.gender, -1, getString(R.string.male));
		// The row starts with the male label as its value, matching rbMale being checked in
		// initPopupGender, so validateUserMap finds a gender even if the popup is never opened.
		item.setSelect(true).setKey(KEY_GENDER);
		data.add(item);
		item = FormUtil.getItem(R.string.idcard,
				R.string.tip_please_input_card_code, null).setKey(KEY_IDCARD)
				.setSingleLine(true).setMaxLength(18)
				.setInputType(InputType.TYPE_CLASS_NUMBER)
				.setKeyListener(FormUtil.getIdCardKeyListener());
		data.add(item);
		item = FormUtil.getItem(R.string.email, R.string.tip_please_input_email,
				null).setKey(KEY_EMAIL).setSingleLine(true).setMaxLength(50);
		data.add(item);
		item = FormUtil.getItem(R.string.address,
				R.string.tip_please_input_address, null).setKey(KEY_ADDRESS);
		data.add(item);
		userFormAdapter = new FormItemAdapter(this, data);
		listViewUserForm.setAdapter(userFormAdapter);
		Utility.setListViewHeightBasedOnChildren(listViewUserForm);
		listViewUserForm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FormItem item = (FormItem) userFormAdapter.getItem(position);
				if (item != null) {
					// Rows are matched by key, ignoring case, so taps on rows other than gender
					// and address do nothing here.
					if (KEY_GENDER.equalsIgnoreCase(item.getKey())) {
						Utility.hiddenInput(UserRegistActivity.this);
						popupGender.showAtLocation(
								(View) findViewById(R.id.layoutUserRegist),
								Gravity.BOTTOM, 0, 0);
					} else if (KEY_ADDRESS.equalsIgnoreCase(item.getKey())) {
						Utility.hiddenInput(UserRegistActivity.this);
						popupAddress.showAtLocation(
								(View) findViewById(R.id.layoutUserRegist),
								Gravity.BOTTOM, 0, 0);
					}
				}
			}
		});
	}

	private void initPopupGender() {
		View view = getLayoutInflater().inflate(R.layout.p_user_regist_gender,
				null);
		popupGender = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 设置外部是否可以触摸
		popupGender.setOutsideTouchable(false);
		// 设置获取焦点,Back键监听才起效
		popupGender.setFocusable(true);
		// On older platform versions a PopupWindow with no background ignores Back and outside
		// touches, so an empty BitmapDrawable is set.
		popupGender.setBackgroundDrawable(new BitmapDrawable());
		rbMale = (RadioButton) view.findViewById(R.id.rbMale);
		rbMale.setChecked(true);
		rbMale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the localized label rather than a code; validateUserMap later turns this
				// label into "1" or "2".
				FormUtil.setItem(KEY_GENDER, getString(R.string.male),
						userFormAdapter);
				hiddenPopupGender();
			}
		});
		rbFemale = (RadioButton) view.findViewById(R.id.rbFemale);
		rbFemale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FormUtil.setItem(KEY_GENDER, getString(R.string.female),
						userFormAdapter);
				hiddenPopupGender();
			}
		});
		// Tapping the popup's root area closes it and leaves the gender row unchanged.
		view.findViewById(R.id.layoutPopup).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hiddenPopupGender();
					}
				});
	}

	private void initPopupAddress() {
		View view = getLayoutInflater().inflate(R.layout.p_user_address, null);
		popupAddress = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 设置外部是否可以触摸
		popupAddress.setOutsideTouchable(false);
		// 设置获取焦点,Back键监听才起效
		popupAddress.setFocusable(true);
		popupAddress.setBackgroundDrawable(new BitmapDrawable());
		// The typed text is copied into the form only on OK; dismissing through layoutPopup writes
		// nothing, but the EditText keeps its text for the next time the popup opens.
		textUserAddress = (EditText) view.findViewById(R.id.textUserAddress);
		view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FormUtil.setItem(KEY_ADDRESS, textUserAddress.getText()
						.toString(), userFormAdapter);
				popupAddress.dismiss();
			}
		});
		view.findViewById(R.id.layoutPopup).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupAddress.dismiss();
					}
				});
	}

	/**
	 * The isShowing check makes a repeated call a no-op, so the keyboard is hidden only when the
	 * popup was actually closed.
	 */
	private void hiddenPopupGender() {
		if (popupGender != null && popupGender.isShowing()) {
			popupGender.dismiss();
			Utility.hiddenInput(UserRegistActivity.this);
		}
	}

	/**
	 * Values are read from each item's current view text, so they reflect what is on screen at the
	 * moment of the tap. Scanning stops at the first empty required field in list order, account
	 * rows first. For example, with both password and phone empty, only the password hint is
	 * shown.
	 */
	private Map<String, String> getUserMap() {
		Map<String, String> userMap = new HashMap<String, String>();
		int count = loginFormAdapter.getCount();
		for (int i = 0; i < count; i++) {
			FormItem item = (FormItem) loginFormAdapter.getItem(i);
			TextView itemView = item.getItemView();
			String val = itemView.getText().toString();
			if (item.isRequired() && TextUtils.isEmpty(val)) {
				// The row's hint text doubles as the error message for an empty required field.
				String tip = getString(item.getHintResId());
				Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
				return null;
			}
			userMap.put(item.getKey(), val);
		}
		count = userFormAdapter.getCount();
		for (int i = 0; i < count; i++) {
			FormItem item = (FormItem) userFormAdapter.getItem(i);
			TextView itemView = item.getItemView();
			String val = itemView.getText().toString();
			if (item.isRequired() && TextUtils.isEmpty(val)) {
				String tip = getString(item.getHintResId());
				Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
				return null;
			}
			userMap.put(item.getKey(), val);
		}
		return userMap;
	}

	/**
	 * Returns false on the first failed check and leaves the map untouched, because the password
	 * and gender are rewritten only after both checks pass. On true, the map has been changed in
	 * place.
	 */
	private boolean validateUserMap(Map<String, String> userMap) {
		// check password and confirm
		if (!userMap.get(KEY_PWD).equals(userMap.get(KEY_PWD_CONFIRM))) {
			Toast.makeText(this, getString(R.string.tip_pwd_not_equal_confirm_pwd),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// check email
		String email = userMap.get(KEY_EMAIL);
		// Email is optional, so it is checked only when something was entered.
		if (!TextUtils.isEmpty(email) && !FormUtil.isEmail(email)) {
			Toast.makeText(this, getString(R.string.error_email_chak),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// encode password
		String pwd = userMap.get(KEY_PWD);
		// The password is replaced by a Base64 string of its bytes in the platform default
		// charset. The confirmation entry stays in the map as typed and is sent along with the
		// rest.
		String pwdEncode = Base64.byteArrayToBase64(pwd.getBytes());
		userMap.put(KEY_PWD, pwdEncode);
		// encode gender
		String gender = userMap.get(KEY_GENDER).trim();
		if (gender.equals(getString(R.string.male))) {
			gender = "1";
		} else {
			gender = "2";
		}
		userMap.put(KEY_GENDER, gender);
		return true;
	}

	private void submitUser(Map<String, String> userMap) {
		// Empty title; the message reuses the regist_user string from the screen title.
		progressDialog = ProgressDialog.show(this, "",
				getString(R.string.regist_user));
		RequestParams params = new RequestParams(userMap);
		HttpUtil.post("user/regist.do", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				progressDialog.dismiss();
				// Decoded with the platform default charset before being logged and parsed.
				String resp = new String(responseBody);
				Log.d("HZIC", statusCode + " > " + resp);
				HttpResult ret = HttpUtil.buildResult(resp);
				// On success the activity simply finishes, returning to whatever screen started
				// it.
				if (ret.isSuccess()) {
					UserRegistActivity.this.finish();
				} else {
					Toast.makeText(UserRegistActivity.this, ret.getMsg(),
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				// When an exception is reported, a fixed message is shown. Otherwise the server
				// body is parsed and its own message shown; a null parse result shows nothing.
				if(error != null){
					Toast.makeText(UserRegistActivity.this,
							getString(R.string.error_user_register), Toast.LENGTH_SHORT)
							.show();
				} else {
					HttpResult ret = HttpUtil.buildResult(responseBody);
					if (ret != null) {
						Toast.makeText(UserRegistActivity.this, ret.getMsg(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with JPushInterface.onPause below, so the push SDK hears of each resume and pause
		// of this screen.
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
