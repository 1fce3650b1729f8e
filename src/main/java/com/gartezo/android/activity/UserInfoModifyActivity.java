/*
 * Lets the signed-in user edit their profile. onCreate loads the stored user, builds a form list
 * prefilled with that user's name, phone, ID card, email and address, and wires the OK button. On
 * OK, getUserMap collects each item's text under its form key plus the stored userdm value, then
 * the click handler checks the name, ID card and email before submitUser posts the map to
 * user/modify.do. The progressDialog field is set by submitUser and dismissed by whichever
 * response callback runs. The gender popup and its radio buttons live in fields shared by
 * initPopupGender, the list's item-click handler and hiddenPopupGender.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.gartezo.android.entity.User;
import com.gartezo.android.util.AppUtils;
import com.gartezo.android.util.ContextUtil;
import com.gartezo.android.util.FormUtil;
import com.gartezo.android.util.HttpUtil;
import com.gartezo.android.util.Utility;
import com.gartezo.android.widget.NavigatorBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class UserInfoModifyActivity extends Activity {

    private NavigatorBar navigatorBar;

    private ListView listViewUserInfo;

    private FormItemAdapter adapter;

    private Button btnOK;

    private ProgressDialog progressDialog;

    private PopupWindow popupGender;

    private RadioButton rbMale, rbFemale;

    /**
     * Loaded once in onCreate; initUserInfoListView reads its fields to prefill the form, so it
     * must be set before that method runs.
     */
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_user_info_modify);

        // Must come before initUserInfoListView, which calls getters on this object.
        user = ContextUtil.getUser(this);

        navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
        navigatorBar.setTitle(getString(R.string.update_base_information));
        navigatorBar.addButton(getString(R.string.user_center),
                "back", -1);
        navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
            @Override
            public void onButtonClick(String buttonKey) {
                // The key matches the "back" key given to addButton just above.
                if (buttonKey.equals("back")) {
                    UserInfoModifyActivity.this.finish();
                }
            }
        });

        listViewUserInfo = (ListView) findViewById(R.id.listViewUserInfoItem);

        // Builds the adapter that the OK handler reads, so it must run before any click can
        // arrive.
        initUserInfoListView();

        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUserMap runs first and returns null after showing a hint when any required
                // item is blank; the map is only submitted if it is non-null and every check below
                // passes.
                Map<String, String> userMap = getUserMap();
                // Indexes follow the order items are added in initUserInfoListView: 0 name, 1
                // phone, 2 ID card, 3 email, 4 address.
                FormItem formItem0 = (FormItem) adapter.getItem(0);
                FormItem formItem1 = (FormItem) adapter.getItem(1);
                FormItem formItem2 = (FormItem) adapter.getItem(2);
                FormItem formItem3 = (FormItem) adapter.getItem(3);
                TextView textView = formItem2.getItemView();
                String value = textView.getText().toString();

                // Checks run in order and only the first failing one shows a toast: empty name,
                // empty ID card, ID card format, then email format.
                if (TextUtils.isEmpty(formItem0.getValue())) {
                    Toast.makeText(UserInfoModifyActivity.this, "姓名不能为空", 1000).show();
                } else if (TextUtils.isEmpty(value)) {
                    Toast.makeText(UserInfoModifyActivity.this, "身份证号码不能为空", 1000).show();
                } else if (!AppUtils.isIdCard(value)) {
                    Toast.makeText(UserInfoModifyActivity.this, "身份证号码格式不正确", 1000).show();
                } else if (!TextUtils.isEmpty(formItem3.getItemView().getText()) && !AppUtils.isEmail(formItem3.getItemView().getText().toString())) {
                    Toast.makeText(UserInfoModifyActivity.this, "电子邮箱格式不正确", 1000).show();
                } else if (userMap != null) {
                    submitUser(userMap);
                }
            }
        });
    }

    /**
     * 初始化用户信息列表
     */
    private void initUserInfoListView() {
        // Each item carries a label, a hint, the current value and a key; the key becomes the
        // request parameter name in getUserMap.
        List<FormItem> formItems = new ArrayList<FormItem>();

        FormItem formItem = FormUtil.getItem(
                R.string.name, R.string.tip_please_input_real_name,
                user.getUsername()).setKey(
                UserRegistActivity.KEY_USERNAME).setSingleLine(true).setRequired(true);
        formItems.add(formItem);

        formItem = FormUtil.getItem(R.string.tel,
                R.string.tip_please_input_tel, user.getPhone()).setKey(UserRegistActivity.KEY_TEL).setSingleLine(true).setRequired(true);
        formItems.add(formItem);

        formItems.add(FormUtil.getItem(R.string.idcard,
                R.string.tip_please_input_card_code, user.getIdcard()).setKey(
                UserRegistActivity.KEY_IDCARD).setSingleLine(true).setRequired(true));

        formItems.add(FormUtil.getItem(R.string.email,
                R.string.tip_please_input_email, user.getEmail()).setKey(UserRegistActivity.KEY_EMAIL).setSingleLine(true));

        formItems.add(FormUtil.getItem(R.string.address,
                R.string.tip_please_input_address, user.getAddresss()).setKey(UserRegistActivity.KEY_ADDRESS));

        // The adapter owns the item list; later code reaches items only through adapter.getItem by
        // position.
        adapter = new FormItemAdapter(this, formItems);
        listViewUserInfo.setAdapter(adapter);
        // Called after setAdapter so it works on the filled list.
        Utility.setListViewHeightBasedOnChildren(listViewUserInfo);

        listViewUserInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                FormItem formItem = (FormItem) adapter.getItem(position);
                if (formItem != null) {
                    // 性别选择
                    if (UserRegistActivity.KEY_GENDER.equalsIgnoreCase(formItem.getKey())) {
                        // Hides the soft keyboard first so the popup, anchored to the bottom of
                        // layoutUserModify, is not covered by it.
                        Utility.hiddenInput(UserInfoModifyActivity.this);
                        popupGender.showAtLocation(
                                (View) UserInfoModifyActivity.this
                                        .findViewById(R.id.layoutUserModify),
                                Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        });
    }

    // 初始化性别选择
    private void initPopupGender() {
        View popView = UserInfoModifyActivity.this.getLayoutInflater()
                .inflate(R.layout.p_user_regist_gender, null);
        // Full screen width, height sized to the popup layout's content.
        popupGender = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupGender.setOutsideTouchable(false);
        popupGender.setFocusable(true);
        // Gives the focusable popup a background drawable, a setting commonly paired with
        // PopupWindow so touches and the back key can dismiss it.
        popupGender.setBackgroundDrawable(new BitmapDrawable());

        rbMale = (RadioButton) popView.findViewById(R.id.rbMale);
        rbMale.setChecked(true); // 默认选为男
        rbMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the chosen label into the form item keyed KEY_GENDER, then closes the
                // popup.
                FormUtil.setItem(UserRegistActivity.KEY_GENDER, getString(R.string.male), adapter);
                hiddenPopupGender();
            }
        });

        rbFemale = (RadioButton) popView.findViewById(R.id.rbFemale);
        rbFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormUtil.setItem(UserRegistActivity.KEY_GENDER, getString(R.string.female), adapter);
                hiddenPopupGender();
            }
        });

        // A tap on the popup's layoutPopup area closes it without changing the selection.
        popView.findViewById(R.id.layoutPopup).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hiddenPopupGender();
                    }
                });
    }

    /**
     * 隐藏性别选择
     */
    private void hiddenPopupGender() {
        // The null and isShowing checks make repeated or early calls do nothing instead of
        // dismissing a popup that does not exist.
        if (popupGender != null && popupGender.isShowing()) {
            popupGender.dismiss();
            Utility.hiddenInput(UserInfoModifyActivity.this); // 隐藏输入法
        }
    }

    /**
     * 获取表单项填写的请求参数map
     *
     * @return 项对应的请求参数map
     */
    private Map<String, String> getUserMap() {
        // Walks every adapter item in order; the first required item with empty text shows its
        // hint as a toast and aborts with null, so later items are not checked. Optional items are
        // stored even when empty: a blank address is sent as "".
        Map<String, String> userParams = new HashMap<String, String>();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            FormItem formItem = (FormItem) adapter.getItem(i);
            TextView textView = formItem.getItemView();
            String value = textView.getText().toString();
            if (formItem.isRequired() && TextUtils.isEmpty(value)) {
                String toastText = this.getString(formItem.getHintResId());
                Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
                return null;
            }
            // Keys are taken as they stand; two items sharing a key would leave the later item's
            // value.
            userParams.put(formItem.getKey(), value);
        }

        // Adds the stored userdm value alongside the form fields.
        String userdm = ContextUtil.getValue(this, "userdm");
        userParams.put("userdm", userdm);

        return userParams;
    }

    /**
     * 提交用户信息到服务器
     */
    private void submitUser(Map<String, String> userParams) {
        // The dialog stays up until one of the response callbacks below dismisses it.
        progressDialog = ProgressDialog.show(UserInfoModifyActivity.this, "",
                getString(R.string.submit_wait));

        final RequestParams params = new RequestParams(userParams);
        HttpUtil.postWithUser(UserInfoModifyActivity.this, "user/modify.do", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        progressDialog.dismiss();
                        HttpResult result = HttpUtil.buildResult(response);
                        Toast.makeText(UserInfoModifyActivity.this,
                                result.getMsg(), Toast.LENGTH_SHORT).show();

                        // Waits 1000 ms before closing so the server's message toast can be seen
                        // first.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UserInfoModifyActivity.this.finish();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // On failure the screen stays open with the entered values, so the user
                        // can press OK again.
                        Toast.makeText(UserInfoModifyActivity.this,
                                getString(R.string.error_submit),
                                Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with JPushInterface.onPause in onPause so the push SDK sees this screen's visible
        // lifecycle.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

}
