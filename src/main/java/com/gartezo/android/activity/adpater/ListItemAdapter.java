/*
 * Shows ListItem entries as rows with an optional icon, a title, and a description that can carry
 * a right arrow. getView recycles rows through a ViewHolder kept in the row tag and also stores it
 * in the adapter's holder field. setBackTextColor colours the description of whichever row that
 * field holds: blue when Color_flag was passed as true to the three-argument constructor, black
 * otherwise.
 */
package com.gartezo.android.activity.adpater;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartezo.android.activity.R;
import com.gartezo.android.entity.ListItem;

import java.util.List;

public class ListItemAdapter extends BaseAdapter {

	private List<ListItem> items;
	private LayoutInflater inflater;
	private Context context;
	private TextView itemView;
	/**
	 * Stays false with the two-argument constructor, which gives black description text.
	 */
	boolean Color_flag;
	public ListItemAdapter(Context context, List<ListItem> items) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public ListItemAdapter(Context context, List<ListItem> items,boolean Color_flag) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.Color_flag=Color_flag;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.w_list_item, null);
			holder = new ViewHolder();

			holder.imageIcon = (ImageView) itemView.findViewById(R.id.imageIcon);
			holder.textTitle = (TextView) itemView.findViewById(R.id.textTitle);
			holder.textCount = (TextView) itemView.findViewById(R.id.textCount);

			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}

		ListItem item = (ListItem) getItem(position);
		// This must follow the holder assignment above, because setBackTextColor reads the holder
		// field rather than a parameter.
		if(Color_flag){
			setBackTextColor(Color.rgb(56, 126, 222));
		}
		else{
			setBackTextColor(Color.BLACK);
		}
		holder.textTitle.setText(item.getText());
		holder.textCount.setText(item.getDesc());
		// -1 means the item has no icon, so the icon view is hidden.
		if(item.getResId() == -1){
			holder.imageIcon.setVisibility(View.GONE);
		}else{
			holder.imageIcon.setBackgroundResource(item.getResId());
			holder.imageIcon.setVisibility(View.VISIBLE);
		}
		// The arrow is cleared explicitly in the else branch because a recycled row may still
		// carry one from the item it showed before.
		if(item.isShowArrow()){
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_arrow_right);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.textCount.setCompoundDrawables(null, null, drawable, null);
		}else{
			holder.textCount.setCompoundDrawables(null, null, null, null);
		}
		// Height is set only when it is positive and the description is non-empty; otherwise the
		// row keeps the height from its earlier bind.
		if(item.getHeight() > 0 && !TextUtils.isEmpty(item.getDesc())){
			holder.textCount.setHeight(item.getHeight());
		}
		return itemView;
	}
    /**
     * Acts on the row held in the holder field, i.e. the one getView bound most recently; before
     * the first getView call that field is null.
     */
    public void setBackTextColor(int color){
    	holder.textCount.setTextColor(color);
    }
	/**
	 * One field shared by all getView calls, overwritten on each bind.
	 */
	ViewHolder holder;
	class ViewHolder {
		ImageView imageIcon;
		TextView textTitle;
		TextView textCount;
	}

}
