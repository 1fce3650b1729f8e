/*
 * Builds a ListItem by setting its text, description and arrow flag in one call.
 */
package com.gartezo.android.util;

import com.gartezo.android.entity.ListItem;

public class ListUtil {

	public static ListItem getListItem(String text,String desc,boolean showArrow){
		ListItem item = new ListItem();
		item.setText(text);
		item.setDesc(desc);
		item.setShowArrow(showArrow);
		return item;
	}
}
