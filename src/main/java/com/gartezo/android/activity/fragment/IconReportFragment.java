/*
 * Inflates the report tab's page; pressing its button starts InstructionActivity with a Bundle
 * holding "TYPE" set to CASE_TYPE_REPORT under the "data" extra. Unlike the complaint tab, no
 * login check runs first. The user-info image's click listener has an empty body.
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
import com.gartezo.android.widget.NavigatorBar;

/**
 * 曝光
 */
public class IconReportFragment extends Fragment {
    private View viewRoot;
    private NavigatorBar navigatorBar;
    private ImageView imageUserInfo;
    private Button btnIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.f_icon_report, container,false);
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
                // Same key and extra name as the complaint tab, with only the value changed (2
                // instead of 1), so both tabs open InstructionActivity and differ only in this
                // type.
                data.putInt("TYPE", Constants.CASE_TYPE_REPORT);
                Intent i = new Intent(getActivity(), InstructionActivity.class);
                i.putExtra("data",data);
                startActivity(i);
            }
        });
        return viewRoot;
    }
}
