/*
 * Shows the signed-in user's profile as a read-only list of label and value rows. onCreateView
 * reads the user through ContextUtil; with no user it hands off to the login screen and returns
 * the bare layout. Otherwise initUserInfo builds the rows, sets the adapter and sizes the list to
 * its content.
 */
package com.gartezo.android.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.gartezo.android.activity.R;
import com.gartezo.android.activity.adpater.ListItemAdapter;
import com.gartezo.android.entity.ListItem;
import com.gartezo.android.entity.User;
import com.gartezo.android.util.ActionUtil;
import com.gartezo.android.util.ContextUtil;
import com.gartezo.android.util.ListUtil;
import com.gartezo.android.util.Utility;
import com.gartezo.android.widget.NavigatorBar;

import java.util.ArrayList;
import java.util.List;

public class UserInfoFragment extends Fragment {
    private View viewRoot;
    private NavigatorBar navigatorBar;
    private ListView listViewUserInfo;
    private User user;
    private ListItemAdapter adapter;
    private Button btnNextStep;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.f_user_info, container, false);

        listViewUserInfo = (ListView) viewRoot.findViewById(R.id.listViewUserInfo);

        user = ContextUtil.getUser(getActivity());

        if (user == null) {
            // Returns before initUserInfo, which dereferences user on every row and would throw on
            // null.
            ActionUtil.toActLogin(getActivity(), null);
            return viewRoot;
        }

        initUserInfo();
        return viewRoot;
    }

    /**
     * 初始化用户信息
     */
    private void initUserInfo() {
        List<ListItem> listItems = new ArrayList<ListItem>();
        listItems.add(ListUtil.getListItem(getString(R.string.name), user.getUsername(), false));

        // Any value other than exactly "男" shows as female, including an empty string; a null sex
        // throws NullPointerException here.
        String sex = user.getSex().equals("男") ? getString(R.string.male) : getString(R.string.female);
        listItems.add(ListUtil.getListItem(getString(R.string.gender), sex, false));
        listItems.add(ListUtil.getListItem(getString(R.string.tel), user.getPhone(), false));
        listItems.add(ListUtil.getListItem(getString(R.string.idcard), user.getIdcard(), false));
        listItems.add(ListUtil.getListItem(getString(R.string.email), user.getEmail(), false));
        listItems.add(ListUtil.getListItem(getString(R.string.address), user.getAddresss(), false));
        // Rows appear in the order added: name, gender, phone, ID card, email, address.
        adapter = new ListItemAdapter(getActivity(), listItems);

        listViewUserInfo.setAdapter(adapter);

        // Called after setAdapter so the helper sees all six rows when it sets the list's height.
        Utility.setListViewHeightBasedOnChildren(listViewUserInfo);
    }
}
