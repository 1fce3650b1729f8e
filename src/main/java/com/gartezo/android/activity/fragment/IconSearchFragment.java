/*
 * Inflates the search tab's page and opens SearchActivity when its button is pressed, with no
 * extras and no login check. The user-info image is given a click listener with an empty body, so
 * taps on it are handled but do nothing.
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

import com.gartezo.android.activity.R;
import com.gartezo.android.activity.SearchActivity;
import com.gartezo.android.widget.NavigatorBar;

/**
 * 搜索
 */
public class IconSearchFragment extends Fragment {
    private View viewRoot;
    private NavigatorBar navigatorBar;
    private ImageView imageUserInfo;
    private Button btnIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.f_icon_search, container,false);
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
                // Built from getActivity(), so the fragment must still be attached to its host
                // when the button is pressed.
                Intent i = new Intent(getActivity(), SearchActivity.class);
                startActivity(i);
            }
        });
        return viewRoot;
    }
}
