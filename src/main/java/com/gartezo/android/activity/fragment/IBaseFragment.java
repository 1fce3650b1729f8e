package com.gartezo.android.activity.fragment;

import android.content.Context;

/**
 * BaseFragment
 *
 */
public interface IBaseFragment {

	/**
	 * Init fragment
	 *
	 * @param mContext
	 */
	public void init(Context mContext);
}
