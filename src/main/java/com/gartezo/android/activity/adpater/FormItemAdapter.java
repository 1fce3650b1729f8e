/*
 * Binds a list of FormItem entries to reusable form rows, each with a label, an EditText for typed
 * input and a TextView for picked values. getView recycles rows through a ViewHolder kept in the
 * row tag. It points each item at the widgets of the row it is bound to, applies the item's
 * UiAttributes, and then shows either the EditText (input mode) or the TextView with an arrow
 * (select mode). Because each FormItem keeps the widget last bound to it, callers read entered
 * values through the item rather than from this adapter. setdata, addItem and removeItem change
 * only the backing list, so the caller must call notifyDataSetChanged for the rows to redraw.
 */
package com.gartezo.android.activity.adpater;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartezo.android.activity.R;
import com.gartezo.android.entity.FormItem;
import com.gartezo.android.entity.UiAttributes;

import java.util.List;

public class FormItemAdapter extends BaseAdapter {

	/**
	 * The list passed in is kept as is, so addItem and removeItem change the caller's list too.
	 */
	private List<FormItem> items;
	private LayoutInflater inflater;
	private Context context;

	public FormItemAdapter(Context context, List<FormItem> items) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setdata(List<FormItem> items){
		this.items = items;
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
		// The id is the position, so ids shift whenever items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		ViewHolder holder;
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.w_form_item, null);
			holder = new ViewHolder();

			holder.imageIcon = (ImageView) itemView.findViewById(R.id.imageIcon);
			holder.textLabel = (TextView) itemView.findViewById(R.id.textLabel);
			holder.editText = (EditText) itemView.findViewById(R.id.editText);
			holder.textDesc = (TextView)itemView.findViewById(R.id.textDesc);

			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}

		FormItem item = (FormItem) getItem(position);
		// Each bind points the item at this row's EditText; when the row is recycled, the next
		// item bound to it takes over the same EditText.
		item.setEditText(holder.editText);
		// 行换给别的表单项时不留上一项的文字
		if (!TextUtils.equals(holder.key, item.getKey())) {
			holder.editText.setText(null);
		}
		// Records which item this row now shows, so the next bind can tell whether the row
		// switched items.
		holder.key = item.getKey();
		item.setEdtListener(item.getKey());
		setAttributes(holder, item.getUiAttributes());

		// A required item gets an asterisk, e.g. a label "Shop name" becomes "Shop name*".
		String label = context.getString(item.getLabelResId());
		if (item.isRequired()) {
			label += "*";
		}
		
		holder.textLabel.setText(label);
		// -1 means no hint; the hint is then left as an earlier bind of this row set it.
		if (item.getHintResId() != -1) {
			holder.editText.setHint(context.getString(item.getHintResId()));
		}

		// In select mode the value is shown in textDesc with a right arrow, and textDesc becomes
		// the item's view, so reads of the value come from it.
		if(item.isSelect()){
			holder.editText.setSingleLine();
			holder.editText.setVisibility(View.GONE);
			if(item.getValue() != null)
			holder.textDesc.setText(item.getValue());
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_arrow_right);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.textDesc.setCompoundDrawables(null, null, drawable, null);
			holder.textDesc.setVisibility(View.VISIBLE);
			item.setItemView(holder.textDesc);
		}else{
			holder.editText.setVisibility(View.VISIBLE);
			holder.textDesc.setVisibility(View.GONE);
			// Text is written only for a non-null value; otherwise the field keeps its text, which
			// was cleared above only if the row switched items.
			if(item.getValue()!=null)
			holder.editText.setText(item.getValue());
			item.setItemView(holder.editText);
		}
		if(!item.isVisible())
			itemView.setVisibility(View.GONE);
		else
			itemView.setVisibility(View.VISIBLE);
		
		// For the "invopt" item, the content replaces any value set above, so content assigned by
		// the caller always shows in the field.
		if("invopt".equalsIgnoreCase(item.getKey())){
			Log.e("===", item.getContent());
			holder.editText.setText(item.getContent());
		}
		// The row labelled R.string.tel showing a stored number is made non-editable; a new
		// form's row (value null, as in sign-up) stays editable.
		if(item.getLabelResId()==R.string.tel && item.getValue()!=null){
			holder.editText.setEnabled(false);
		}else{
			holder.editText.setEnabled(true);
		}
		// The input filter is added after the values above are set, so they show as given.
		item.setEtListener();
		return itemView;
	}

	/**
	 * Applies only attributes that are set: an input type or max length of -1, a null key listener
	 * or a non-positive height leave the row's earlier setting in place, and a password
	 * transformation is only ever added, never removed.
	 */
	private void setAttributes(ViewHolder holder, UiAttributes attr) {
		holder.editText.setSingleLine(attr.isSingleLine());
		if (attr.isPassword()) {
			holder.editText
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
		// 行上只留本项的 TextWatcher
		holder.editText.removeTextChangedListener(holder.textWatcher);
		// Kept in the holder so the next bind of this row can remove it.
		holder.textWatcher = attr.getTextWatcher();
		if (attr.getTextWatcher() != null) {
			holder.editText.addTextChangedListener(attr.getTextWatcher());
		}

		if (-1 != attr.getInputType()) {
			holder.editText.setInputType(attr.getInputType());
		}
		if (-1 != attr.getMaxLength()) {
			// setFilters replaces all earlier filters on the field with this single length filter.
			InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(
					attr.getMaxLength()) };
			holder.editText.setFilters(filters);
		}
		
		if(attr.getEditKeyListener() != null){
			holder.editText.setKeyListener(attr.getEditKeyListener());
		}
		
		if(attr.getHeight() > 0){
			holder.editText.setHeight(attr.getHeight());
		}
	}
	
	/**
	 * List.add throws IndexOutOfBoundsException for pos below 0 or above the size.
	 */
	public void addItem(FormItem item, int pos){
		items.add(pos, item);
	}
	
	public void removeItem(int pos){
		items.remove(pos);
	}

	/**
	 * Cached in the row tag; key and textWatcher carry state from one bind of the row to the next.
	 */
	class ViewHolder {
		ImageView imageIcon;
		TextView textLabel;
		TextView textDesc;
		EditText editText;
		String key;
		TextWatcher textWatcher;
	}

}
