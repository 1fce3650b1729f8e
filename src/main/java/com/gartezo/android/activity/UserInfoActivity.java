/*
 * Shows the signed-in user's profile as read-only rows, links to the profile and password editors,
 * and handles logout behind a confirmation dialog. onCreate loads the cached User through
 * ContextUtil, builds the info list from it, builds the operation list, and wires the logout
 * button. Each onResume schedules a delayed reload of the user. The reload's result is written
 * back into the existing info rows by key, so changes made in the editors show up when the user
 * returns. The info rows use UserRegistActivity's key constants so this refresh can find them.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.gartezo.android.activity.adpater.ListItemAdapter;
import com.gartezo.android.entity.ListItem;
import com.gartezo.android.entity.User;
import com.gartezo.android.util.ContextUtil;
import com.gartezo.android.util.Utility;
import com.gartezo.android.widget.NavigatorBar;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends Activity {

  private NavigatorBar navigatorBar;
  private ListView listViewUserInfo;
  private ListView listViewUserOp;
  private Button btnLogout;

  private ListItemAdapter itemAdapter;
  private ListItemAdapter itemOpAdapter;

  private User user;
  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_user_info);
    
    user = ContextUtil.getUser(this);

    navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
    navigatorBar.setTitle(getString(R.string.user_info));
    // The button is labelled with the user_center string but keyed "back", and that key simply
    // finishes this screen.
    navigatorBar.addButton(getString(R.string.user_center), "back", -1);
    navigatorBar
        .setNavigatorListener(new NavigatorBar.NavigatorBarListener() {

          @Override
          public void onButtonClick(String buttonKey) {
            if (buttonKey.equals("back")) {
              UserInfoActivity.this.finish();
            }

          }
        });

    listViewUserInfo = (ListView) this.findViewById(R.id.listViewUserInfoItem);
    listViewUserOp = (ListView) this.findViewById(R.id.listViewUserOp);
    btnLogout = (Button)findViewById(R.id.btnLogout);

    initUserInfoListView();
    initUserOpListView();

    btnLogout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
            UserInfoActivity.this);
        builder.setMessage(
            UserInfoActivity.this.getString(R.string.tip_confirm_logout))
            .setCancelable(true);
        builder.setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                // Confirming overwrites the stored userid, opens the login screen and finishes
                // this one. Cancelling only closes the dialog.
                ContextUtil.setValue(UserInfoActivity.this, "userid", "");
                Intent intent = new Intent(UserInfoActivity.this,
                    LoginActivity.class);
                startActivity(intent);
                UserInfoActivity.this.finish();
              }
            }).setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            }).show();
      }
    });
  }
  @Override
  protected void onResume() {
    super.onResume();
    JPushInterface.onResume(this);
    Log.d("HZIC", "onResume > UserInfoAct ");
    (new Handler()).postDelayed(new Runnable() {
      @Override
      public void run() {
        Log.d("HZIC", "onResume > reload user info ");
        ContextUtil.reloadUser(UserInfoActivity.this, new Handler() {
          @Override
          public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The reloaded User arrives as a Serializable stored under "user" in the message's
            // data bundle.
            User user = (User) msg.getData().getSerializable("user");
            // Updates the rows in place by key instead of rebuilding the list, so the row order
            // and the adapter stay the same. Rows whose key matches no branch keep their old text.
            int count = itemAdapter.getCount();
            for (int k = 0; k < count; k++) {
              ListItem item = (ListItem) itemAdapter.getItem(k);
              String key = item.getKey();
              if (key.equals(UserRegistActivity.KEY_USERNAME)) {
                item.setDesc(user.getUsername());
              } else if (key.equals(UserRegistActivity.KEY_TEL)) {
                item.setDesc(user.getPhone());
              } else if (key.equals(UserRegistActivity.KEY_ADDRESS)) {
                item.setDesc(user.getAddresss());
              } else if (key.equals(UserRegistActivity.KEY_EMAIL)) {
                item.setDesc(user.getEmail());
              } else if (key.equals(UserRegistActivity.KEY_IDCARD)) {
                item.setDesc(user.getIdcard());
              } else if (key.equals(UserRegistActivity.KEY_GENDER)) {
                item.setDesc(user.getSex());
              }
            }
            // Needed for the ListView to redraw with the changed descriptions.
            itemAdapter.notifyDataSetChanged();
          }
        });
      }
    }, 1500);
  }

  private void initUserInfoListView() {

    List<ListItem> items = new ArrayList<>();
    // Rows use UserRegistActivity's key constants, which onResume matches to refresh each value.
    // The order here is the display order: name, phone, gender, ID card, email, address.
    items.add(getListItem(getString(R.string.name), user.getUsername(), false)
        .setKey(UserRegistActivity.KEY_USERNAME));
    items.add(getListItem(getString(R.string.tel), user.getPhone(), false).setKey(UserRegistActivity.KEY_TEL));

    String gender = user.getSex();
    items.add(getListItem(getString(R.string.gender), gender, false).setKey(UserRegistActivity.KEY_GENDER));
    items.add(getListItem(getString(R.string.idcard), user.getIdcard(), false).setKey(UserRegistActivity.KEY_IDCARD));
    items.add(getListItem(getString(R.string.email), user.getEmail(), false).setKey(UserRegistActivity.KEY_EMAIL));
    items.add(getListItem(getString(R.string.address), user.getAddresss(), false).setKey(UserRegistActivity.KEY_ADDRESS));

    itemAdapter= new ListItemAdapter(this, items);
    listViewUserInfo.setAdapter(itemAdapter);
    // Called after setAdapter, once all six rows are in the list.
    Utility.setListViewHeightBasedOnChildren(listViewUserInfo);
  }

    private void initUserOpListView() {

        List<ListItem> items = new ArrayList<>();
        // The click listener matches the keys "op_info" and "op_pwd" to open the profile editor or
        // the password editor.
        items.add(getListItem(getString(R.string.update_base_information), "", true).setKey("op_info"));
        items.add(getListItem(getString(R.string.update_password), "", true).setKey("op_pwd"));

        itemOpAdapter= new ListItemAdapter(this, items);
        listViewUserOp.setAdapter(itemOpAdapter);
        Utility.setListViewHeightBasedOnChildren(listViewUserOp);
      listViewUserOp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListItem item = (ListItem) itemOpAdapter.getItem(position);
            // A row with neither key opens nothing.
            if (item != null) {

                if ("op_info".equals(item.getKey())) {
                    Intent intent = new Intent(UserInfoActivity.this,UserInfoModifyActivity.class);
                    startActivity(intent);

                } else if ("op_pwd".equals(item.getKey())) {
                    Intent intent = new Intent(UserInfoActivity.this,UserPwdModifyActivity.class);
                    startActivity(intent);
                }
            }

        }

      });
    }

    /**
     * Builds one row from a label, a description and an arrow flag. Callers chain setKey on the
     * result before adding the row to a list.
     */
    private ListItem getListItem(String text, String desc, boolean showArrow) {
        ListItem item = new ListItem();
        item.setText(text);
        item.setDesc(desc);
        item.setShowArrow(showArrow);
        return item;
    }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with JPushInterface.onResume in onResume, so every resume reported to the SDK is
    // followed by a pause.
    JPushInterface.onPause(this);
  }
}
