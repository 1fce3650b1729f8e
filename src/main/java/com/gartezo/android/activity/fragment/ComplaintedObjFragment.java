/*
 * Builds a shop-details form (sale mode, shop name, phone and address) in a FormItemAdapter list,
 * plus a list of names read from a serialized FirstBean in the private file "first_login". The
 * shop-name item takes this fragment as its EdtClickListener, and EdtFocus and EdtUnFocus show and
 * hide the name list. Picking a name rebuilds the form with that name as the shop-name item's
 * content. Tapping the sale-mode row opens a popup of radio buttons, and each button writes its
 * label into the "salemode" item through FormUtil.setItem. getDataMap reads the values back from
 * the view each item is bound to.
 */
package com.gartezo.android.activity.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gartezo.android.activity.EdtClickListener;
import com.gartezo.android.activity.R;
import com.gartezo.android.activity.adpater.FormItemAdapter;
import com.gartezo.android.entity.FirstBean;
import com.gartezo.android.entity.FormItem;
import com.gartezo.android.util.FormUtil;
import com.gartezo.android.util.Utility;
import com.gartezo.android.widget.NavigatorBar;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComplaintedObjFragment extends Fragment implements EdtClickListener  {

	private View viewRoot;
	// Sale mode window
	private PopupWindow popupSaleMode;
	private RadioButton rbSaleModeShop, rbSaleModeWeb, rbSaleModeTv, rbSaleModeOther;

	private ListView listViewComplaintedObj;
	private FormItemAdapter formComplaintedObjAdapter;
	private Button btnNextStep;
	private NavigatorBar navigatorBar;
	private ListView info_list;
	/**
	 * Holds FirstBean.getDataqy() entries; it stays null if the file can't be read, and info_list
	 * is then left without an adapter.
	 */
	private List<FirstBean> list;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewRoot = inflater.inflate(R.layout.f_complainted_obj, container, false);

		listViewComplaintedObj = (ListView) viewRoot.findViewById(R.id.listViewComplaintedObj);
		info_list = (ListView)viewRoot.findViewById(R.id.info_list);
		// Any failure opening, reading or casting the file is printed and ignored; the rest of the
		// setup below still runs.
		try{
		FileInputStream fileInputStream = getActivity().openFileInput("first_login");
		ObjectInputStream in = new ObjectInputStream(fileInputStream);
		FirstBean bean = (FirstBean) in.readObject();
		in.close();
		list = bean.getDataqy();
		info_list.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = getActivity().getLayoutInflater().inflate(R.layout.info_item, null);
				TextView tv = (TextView) view.findViewById(R.id.info_tv);
				tv.setText(list.get(position).getQymc());
				return view;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return list.get(position);
			}
			
			@Override
			public int getCount() {
				return list.size();
			}
		});
		}catch(Exception e){
			e.printStackTrace();
		}
		Utility.setListViewHeightBasedOnChildren(info_list);
		info_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Builds four new items matching initShopForm's, except that the shop-name content
				// is the picked name. Any state kept on the old items is dropped with them.
				info_list.setVisibility(View.GONE);
				FirstBean f = (FirstBean) info_list.getAdapter().getItem(position);
				List<FormItem> formItemList = new ArrayList<FormItem>();
				FormItem salemode = FormUtil.getItem(R.string.sale_mode, -1, null)
						.setSingleLine(true).setSelect(true).setValue(getString(R.string.sale_mode_shop)).setKey("salemode").setRequired(true);
				FormItem saleobj = FormUtil.getItem(R.string.shop_name, R.string.tip_please_input_shop_name, null)
						.setSingleLine(true).setRequired(true).setKey("invopt").setMaxLength(50);
				FormItem shoptel = FormUtil.getItem(R.string.shop_tel, R.string.tip_please_input_shop_tel, null)
						.setSingleLine(true).setRequired(false).setKey("tel").setInputType(InputType.TYPE_CLASS_NUMBER).setMaxLength(12);
				FormItem shopaddress = FormUtil.getItem(R.string.shop_address, R.string.tip_please_input_shop_address, null)
						.setSingleLine(true).setRequired(true).setKey("addr").setMaxLength(50);
				formItemList.add(salemode);
				formItemList.add(saleobj);
				formItemList.add(shoptel);
				formItemList.add(shopaddress);
				// Index 1 is the "invopt" shop-name item; FormItemAdapter writes its content into
				// the field, so picking a name shows that name there.
				formItemList.get(1).setEdtListener(ComplaintedObjFragment.this);
				formItemList.get(1).setContent(f.getQymc());
				// setdata only swaps the list, so notifyDataSetChanged is needed to rebind the
				// rows.
				formComplaintedObjAdapter.setdata(formItemList);
				formComplaintedObjAdapter.notifyDataSetChanged();
			}
		});
		// The popup's click listeners read formComplaintedObjAdapter only when clicked, so the
		// popup can be set up before initShopForm creates the adapter.
		initPopupSaleMode();
		initShopForm();
		return viewRoot;
	}
	/**
	 * Needs listViewComplaintedObj to be set first. It creates the adapter used by the popup
	 * buttons, the name-list handler and getDataMap.
	 */
	private void initShopForm() {
		List<FormItem> formItemList = new ArrayList<FormItem>();
		// -1 means no hint. The item starts in select mode with the shop label as its value,
		// matching the radio button checked by default in the popup.
		FormItem salemode = FormUtil.getItem(R.string.sale_mode, -1, null)
				.setSingleLine(true).setSelect(true).setValue(getString(R.string.sale_mode_shop)).setKey("salemode").setRequired(true);
		FormItem saleobj = FormUtil.getItem(R.string.shop_name, R.string.tip_please_input_shop_name, null)
				.setSingleLine(true).setRequired(true).setKey("invopt").setMaxLength(50);
		// Phone input is numeric and limited to 12 characters.
		FormItem shoptel = FormUtil.getItem(R.string.shop_tel, R.string.tip_please_input_shop_tel, null)
				.setSingleLine(true).setRequired(false).setKey("tel").setInputType(InputType.TYPE_CLASS_NUMBER).setMaxLength(12);
		FormItem shopaddress = FormUtil.getItem(R.string.shop_address, R.string.tip_please_input_shop_address, null)
				.setSingleLine(true).setRequired(true).setKey("addr").setMaxLength(50);
		formItemList.add(salemode);
		formItemList.add(saleobj);
		formItemList.add(shoptel);
		formItemList.add(shopaddress);
		formItemList.get(1).setEdtListener(this);
		// Content starts empty; FormItemAdapter writes the content into this field on each bind.
		formItemList.get(1).setContent("");
		formComplaintedObjAdapter = new FormItemAdapter(getActivity(), formItemList);
		listViewComplaintedObj.setAdapter(formComplaintedObjAdapter);
		listViewComplaintedObj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
				FormItem formItem = (FormItem)formComplaintedObjAdapter.getItem(position);
				if(formItem != null) {
					// Only the sale-mode row reacts; the keyboard is hidden before the popup shows
					// at the bottom of layoutOrderFragment.
					if("salemode".equalsIgnoreCase(formItem.getKey())) {
						Utility.hiddenInput(getActivity());
						popupSaleMode.showAtLocation((View) viewRoot.findViewById(R.id.layoutOrderFragment), Gravity.BOTTOM, 0, 0);
					}
				}
			}
		});
		Utility.setListViewHeightBasedOnChildren(listViewComplaintedObj);
	}
	
	/**
	 * Returns a map from each item's key to the current text of its bound view. With isValidate,
	 * the first required item that is empty shows its hint as a toast, and the method returns
	 * null. For example, a blank address shows the address hint and returns null. Each item must
	 * have been bound by the adapter first, since its view is set during binding.
	 */
	private Map<String, String> getDataMap(boolean isValidate) {
		// Validate
		Map<String, String> map = new HashMap<String, String>();
		int count = formComplaintedObjAdapter.getCount();
		for (int i = 0; i < count; i++) {
			FormItem item = (FormItem) formComplaintedObjAdapter.getItem(i);
			TextView itemView = item.getItemView();
			String val = itemView.getText().toString();
			if (isValidate && item.isRequired()
					&& TextUtils.isEmpty(val)) {
				String tip = getString(item.getHintResId());
				Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
				map = null;
				break;
			}
			map.put(item.getKey(), val);
		}
		return map;
	}
	
	private void initPopupSaleMode() {
		View viewPopup = getActivity().getLayoutInflater().inflate(R.layout.p_sale_mode, null);
		popupSaleMode = new PopupWindow(viewPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupSaleMode.setOutsideTouchable(false);
		popupSaleMode.setFocusable(true);
		// PopupWindow uses its background drawable when handling the back key and outside touches,
		// so one is set even though it draws nothing.
		popupSaleMode.setBackgroundDrawable(new BitmapDrawable());
		
		rbSaleModeShop = (RadioButton) viewPopup.findViewById(R.id.rbSaleModeShop);
		// Checked by default to match the form's initial sale mode value.
		rbSaleModeShop.setChecked(true);
		rbSaleModeShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FormUtil.setItem("salemode", getString(R.string.sale_mode_shop), formComplaintedObjAdapter);
				hiddenPopupSaleMode();
			}
		});
		rbSaleModeWeb = (RadioButton) viewPopup.findViewById(R.id.rbSaleModeWeb);
		rbSaleModeWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FormUtil.setItem("salemode", getString(R.string.sale_mode_web), formComplaintedObjAdapter);
				hiddenPopupSaleMode();
			}
		});
		rbSaleModeTv = (RadioButton) viewPopup.findViewById(R.id.rbSaleModeTv);
		rbSaleModeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FormUtil.setItem("salemode", getString(R.string.sale_mode_tv), formComplaintedObjAdapter);
				hiddenPopupSaleMode();
			}
		});
		rbSaleModeOther = (RadioButton) viewPopup.findViewById(R.id.rbSaleModeOther);
		rbSaleModeOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FormUtil.setItem("salemode", getString(R.string.sale_mode_other), formComplaintedObjAdapter);
				hiddenPopupSaleMode();
			}
		});
		// Tapping the popup's background area closes it without changing the sale mode.
		viewPopup.findViewById(R.id.layoutPopup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hiddenPopupSaleMode();
			}
		});
	}
	
	/**
	 * Does nothing when the popup is null or already hidden, so every button can call it.
	 */
	private void hiddenPopupSaleMode() {
		if (null != popupSaleMode && popupSaleMode.isShowing()) {
			popupSaleMode.dismiss();
		}
	}

	@Override
	public void EdtFocus() {
		info_list.setVisibility(View.VISIBLE);
	}

	@Override
	public void EdtUnFocus() {
		info_list.setVisibility(View.GONE);
	}

}
