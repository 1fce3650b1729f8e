/*
 * Static view helpers: sizing a ListView to the full height of its rows, hiding the soft keyboard
 * for an activity's window, and scaling a bitmap to an exact size.
 */
package com.gartezo.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utility {

	/**
	 * 按所有行的高度设置ListView的高度(ListView放在ScrollView中时使用)，须在setAdapter之后调用
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// Each row is built fresh with no convertView and measured with both specs 0
			// (UNSPECIFIED), so it gets its natural height whatever the list's width.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three 50-pixel rows with a 2-pixel divider give 150 +
		// 2×2 = 154.
		params.height = totalHeight + listView.getDividerHeight() * (count - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hiddenInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's token belongs to the whole window, so this works whichever view has
		// focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
				.getWindowToken(), 0);
	}

	/**
	 * 把图片缩放到w x h
	 */
	public static Bitmap zoomDrawable(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Separate x and y factors do not keep the aspect ratio: 200×100 scaled to 100×100 uses
		// 0.5 and 1.0. Passing true to createBitmap filters while scaling.
		matrix.postScale((float) w / width, (float) h / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
}
