package com.gartezo.android.activity;

/**
 * Implementers decide what EdtFocus and EdtUnFocus do.
 */
public interface EdtClickListener {
	public abstract void EdtFocus();

	public abstract void EdtUnFocus();
}
