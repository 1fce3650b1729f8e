package com.gartezo.android.activity;

/**
 * Declares two no-argument callbacks, EdtFocus and EdtUnFocus, for implementers to supply.
 */
public interface EdtClickListener {
	void EdtFocus();

	void EdtUnFocus();
}
