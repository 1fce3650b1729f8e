/*
 * Base for wheel adapters that show text. Subclasses give each item's text, and the item count
 * comes from getItemsCount. This class turns an index into a view by reusing or inflating the item
 * layout and writing the text into it. An index out of range yields null, and padding slots get
 * the same layout with empty text. Observers are kept in a DataSetObservable of its own.
 */
package com.gartezo.android.ui;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮的适配器: 每项用 itemResource 布局, 文字写入其中 id 为 itemTextResource 的 TextView
 * (itemTextResource 为 0 时布局本身就是 TextView)
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private LayoutInflater inflater;
	private int itemResource;
	private int itemTextResource;
	private DataSetObservable dataSetObservable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.inflater = LayoutInflater.from(context);
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	/**
	 * 第 index 项的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Returning null tells the caller the slot has no item; WheelView puts a blank view in its
		// place.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = getView(convertView, parent);
		getTextView(view).setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// 空项用同一布局、不写文字, 与其他项等高
		View view = getView(convertView, parent);
		getTextView(view).setText("");
		return view;
	}

	/**
	 * A non-null convertView is returned as it is, so it must have been built from itemResource,
	 * because getTextView looks for the text view inside it.
	 */
	private View getView(View convertView, ViewGroup parent) {
		if (convertView != null) {
			return convertView;
		}
		return inflater.inflate(itemResource, parent, false);
	}

	private TextView getTextView(View view) {
		// With id 0 the root view is cast directly, so the layout's root must then be a TextView
		// or the cast throws ClassCastException.
		if (itemTextResource == 0) {
			return (TextView) view;
		}
		return (TextView) view.findViewById(itemTextResource);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}
}
