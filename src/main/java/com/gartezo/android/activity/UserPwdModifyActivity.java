/*
 * Changes the user's password. onCreate builds a three-item form (old password, new password,
 * confirmation), each required, masked and limited to 20 characters. On OK, getDataMap gathers the
 * values plus a fixed pwdlx parameter; the handler checks that the new password equals the
 * confirmation, then replaces the old password with its MD5 digest and the new one with a Base64
 * encoding of its bytes. submit posts the map to user/reset.do, shows the server's message and
 * closes the screen after a short delay.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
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
import com.gartezo.android.util.MD5EncryptUtils;
import com.gartezo.android.util.Utility;
import com.gartezo.android.widget.NavigatorBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class UserPwdModifyActivity extends Activity {

    private NavigatorBar navigatorBar;

    private ListView listViewPwdInfoItem;

    private Button btnOK;

    private FormItemAdapter adapter;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_pwd_modify);

        navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
        navigatorBar.setTitle(getString(R.string.update_password));
        navigatorBar.addButton(getString(R.string.user_center), "back",
                -1);
        navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
            @Override
            public void onButtonClick(String buttonKey) {
                if (buttonKey.equals("back")) {
                    UserPwdModifyActivity.this.finish();
                }
            }
        });

        listViewPwdInfoItem = (ListView) findViewById(R.id.listViewPwdInfoItem);
        initListViewPwdInfoItem();

        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when a required field was blank; getDataMap has already shown that field's
                // hint.
                Map<String, String> userMap = getDataMap();
                if (userMap != null) {
                    String pwd = userMap.get("newpwd");
                    String pwdConfirm = userMap.get("pwdConfirm");
                    // Both values are present here because every item is required and non-empty.
                    // The comparison is exact and done before trimming, so "abc " and "abc" count
                    // as different.
                    if (!pwd.equals(pwdConfirm)) {
                        Toast.makeText(UserPwdModifyActivity.this,
                                getString(R.string.tip_pwd_not_equal_confirm_pwd),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The old password is trimmed and then hashed; for example "  secret" is
                        // digested as "secret".
                        String oldpwd = userMap.get("pwd").trim();
                        String pwdString = MD5EncryptUtils.getDigest(oldpwd);

                        String newpwd = userMap.get("newpwd").trim();
                        // getBytes uses the platform's default charset, so non-ASCII passwords
                        // encode according to that charset before Base64.
                        String newPwdString = Base64.byteArrayToBase64(newpwd.getBytes());

                        // Overwrites the plain-text entries in the same map; pwdConfirm is left as
                        // typed and is sent with the request too.
                        userMap.put("pwd", pwdString);
                        userMap.put("newpwd", newPwdString);

                        submit(userMap);
                    }

                }
            }
        });
    }

    /**
     * 初始化密码输入表单项
     */
    private void initListViewPwdInfoItem() {
        List<FormItem> formItems = new ArrayList<FormItem>();

        // Keys "pwd", "newpwd" and "pwdConfirm" are the names the OK handler reads back from the
        // map.
        formItems.add(FormUtil.getItem(R.string.password_old, R.string.tip_please_input_password_old, "").setKey("pwd").setSingleLine(true)
                .setRequired(true).setPassword(true).setMaxLength(20));

        formItems.add(FormUtil.getItem(R.string.password, R.string.tip_please_input_password, "").setKey("newpwd").setSingleLine(true)
                .setRequired(true).setPassword(true).setMaxLength(20));

        formItems.add(FormUtil.getItem(R.string.password_confirm,
                R.string.tip_please_input_password_again, "").setKey(
                "pwdConfirm").setSingleLine(true).setRequired(true).setPassword(true).setMaxLength(20));

        adapter = new FormItemAdapter(this, formItems);
        listViewPwdInfoItem.setAdapter(adapter);
        // Run after setAdapter so it works on the filled list.
        Utility.setListViewHeightBasedOnChildren(listViewPwdInfoItem);
    }

    /**
     * 生成请求参数
     *
     * @return 请求参数map
     */
    private Map<String, String> getDataMap() {
        Map<String, String> userParams = new HashMap<String, String>();

        int count = adapter.getCount();
        // Stops at the first required item with empty text, showing its hint; since all three
        // items are required, a returned map always holds all three keys.
        for (int i = 0; i < count; i++) {
            FormItem formItem = (FormItem) adapter.getItem(i);
            TextView textView = formItem.getItemView();
            String value = textView.getText().toString();
            if (formItem.isRequired() && TextUtils.isEmpty(value)) {
                String toastText = this.getString(formItem.getHintResId());
                Toast.makeText(UserPwdModifyActivity.this, toastText,
                        Toast.LENGTH_SHORT).show();
                return null;
            }
            userParams.put(formItem.getKey(), value);
        }

        // Adds a fixed parameter with the string value "1" to every request built here.
        userParams.put("pwdlx", 1 + "");

        return userParams;
    }

    /**
     * 提交到服务器
     */
    private void submit(Map<String, String> params) {
        // The dialog stays up until one of the response callbacks dismisses it.
        progressDialog = ProgressDialog.show(UserPwdModifyActivity.this, "",
                getString(R.string.submit_wait));
        final RequestParams requestParams = new RequestParams(params);
        HttpUtil.postWithUser(UserPwdModifyActivity.this, "user/reset.do", requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        progressDialog.dismiss();
                        HttpResult result = HttpUtil.buildResult(response);
                        Toast.makeText(UserPwdModifyActivity.this,
                                result.getMsg(), Toast.LENGTH_SHORT).show();
                        // Waits 1000 ms before finishing so the server's message toast is seen
                        // first.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UserPwdModifyActivity.this.finish();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // On failure the screen stays open so the user can resubmit.
                        Toast.makeText(UserPwdModifyActivity.this,
                                getString(R.string.error_submit),
                                Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with JPushInterface.onPause so the push SDK tracks this screen's visible
        // lifecycle.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

}
