/*
 * WebView that forwards each scroll-position change, as new and old left and top offsets, to one
 * optional listener after the normal handling.
 */
package com.gartezo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 滚动时通知监听者的 WebView
 */
public class TextWebView extends WebView {

	private ScrollInterface scrollInterface;

	public TextWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollInterface != null) {
			scrollInterface.onSChanged(l, t, oldl, oldt);
		}
	}

	/**
	 * A new listener replaces the previous one, and null stops the forwarding.
	 */
	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.scrollInterface = scrollInterface;
	}

	/**
	 * 滚动监听
	 */
	public interface ScrollInterface {
		void onSChanged(int l, int t, int oldl, int oldt);
	}
}
