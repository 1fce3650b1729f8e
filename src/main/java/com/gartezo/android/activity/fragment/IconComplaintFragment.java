/*
 * Inflates the complaint tab's page and routes its button press to InstructionActivity with a
 * Bundle whose "TYPE" is CASE_TYPE_INVOPT, placed under the "data" extra. When
 * LoginUtil.validteLogin reports a login, the activity starts at once; otherwise
 * ActionUtil.toActLogin receives the target class and the same bundle. The user-info image gets a
 * click listener with an empty body, so taps on it do nothing.
 */
package com.gartezo.android.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.gartezo.android.activity.InstructionActivity;
import com.gartezo.android.activity.R;
import com.gartezo.android.base.Constants;
import com.gartezo.android.util.ActionUtil;
import com.gartezo.android.util.LoginUtil;
import com.gartezo.android.widget.NavigatorBar;

/**
 * 投诉
 */
public class IconComplaintFragment extends Fragment {
    private View viewRoot;
    private NavigatorBar navigatorBar;
    private ImageView imageUserInfo;
    private Button btnIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.f_icon_complaints, container,false);
        imageUserInfo =  (ImageView)viewRoot.findViewById(R.id.imageUserInfo);
        imageUserInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnIcon =  (Button)viewRoot.findViewById(R.id.btnIcon);
        btnIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle data = new Bundle();
                // CASE_TYPE_INVOPT is 1; the report tab puts 2 under this same key, so only this
                // value separates the two flows.
                data.putInt("TYPE", Constants.CASE_TYPE_INVOPT);

                // The bundle is built before the check so both branches pass the identical data.
                if(LoginUtil.validteLogin(getActivity())){
                    Intent i = new Intent(getActivity(), InstructionActivity.class);
                    i.putExtra("data", data);
                    startActivity(i);
                }else{
                    // The login helper gets the target class and bundle instead of this fragment
                    // starting anything itself.
                    ActionUtil.toActLogin(getActivity(),InstructionActivity.class,data);
                }
            }
        });
        return viewRoot;
    }
}
