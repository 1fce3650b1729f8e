/*
 * Inflates a fixed bottom-image layout with no listeners and implements init as a no-op, so the
 * fragment keeps no state.
 */
package com.gartezo.android.activity.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartezo.android.activity.R;

public class IdxBottomImageFragment extends Fragment implements IBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        View view = inflater.inflate(R.layout.f_idx_bottom_image, container, false);
        return view;
    }

    @Override
    public void init(Context context) {

    }
}
