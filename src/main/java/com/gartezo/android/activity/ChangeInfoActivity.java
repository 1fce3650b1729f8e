/*
 * Lets the user edit the party named in an existing complaint or report, then hands the edited
 * values to ChangeInfoNextActivity. It reads an Info record from the launching Intent and
 * reference lists (companies, regions, channels) from a serialized FirstBean in the private file
 * "first_login", and the screen closes if that file can't be read. initView fills the form from
 * Info. Wheel popups pick a region or channel, and a filtered list suggests company names as the
 * user types. The fields salemode, tdlx and strings are shared between the radio-group listeners,
 * the popups and the wheel adapter; the next button checks the fields and maps display text back
 * to codes.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartezo.android.entity.FirstBean;
import com.gartezo.android.entity.Info;
import com.gartezo.android.ui.AbstractWheelTextAdapter;
import com.gartezo.android.ui.OnWheelChangedListener;
import com.gartezo.android.ui.OnWheelClickedListener;
import com.gartezo.android.ui.WheelView;
import com.gartezo.android.widget.NavigatorBar;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class ChangeInfoActivity extends Activity implements OnClickListener,
		OnFocusChangeListener, OnItemClickListener, TextWatcher {
	private NavigatorBar navigatorBar;
	private PopupWindow popupSaleMode;
	private RadioButton rbSaleModeShop, rbSaleModeTv, rbSaleModeWeb,
			rbSaleModeOther;
	private RelativeLayout business_address;
	private RelativeLayout business_detail_address, order_name;
	private TextView business_address_tv, tv1, shopping_tv, tv7;
	private TextView user_info2;
	private RelativeLayout website_name, shopping, deal, business_name;
	private Info info;
	private RelativeLayout viewRoot;
	private FirstBean bean;
	private String nbxh, dqdm, qd;
	/**
	 * firstBean_list is the full company list from the saved data; firstBean_data is a reused
	 * buffer that holds the filtered suggestions shown while typing.
	 */
	private List<FirstBean> firstBean_list, firstBean_data = new ArrayList<FirstBean>();
	private EditText business_name_edt, website_name_edt, order_name_edt,
			business_phone_edt, business_detail_address_edt;
	private ListView info_list;
	private MyAdapter myAdapter;
	private RadioGroup rdgp, rdgp3;
	/**
	 * Shared backing list for the wheel: each CityAdapter built with a list type clears and
	 * refills it, and the wheel listeners read it by index.
	 */
	private List<String> strings = new ArrayList<String>();
	private String tdlx = "1";// 0退 1 换
	/**
	 * Read by CityAdapter to pick which channels the wheel offers, and sent on as the sale mode
	 * when moving on.
	 */
	private String salemode = "2";// 11网购 2 实体店

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain_view);
		info = (Info) getIntent().getSerializableExtra("Info");
		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		if (info.getInfotype().equals("投诉")) {
			navigatorBar.setTitle("投诉对象");
		} else {
			navigatorBar.setTitle("举报对象");
		}
		// Order matters: initView may call finish() and return early when the saved data is
		// missing, and initListener runs after initView, so setting the name text while filling
		// the form does not trigger the suggestion filter.
		addButtonNavigator();
		initView();
		initListener();
	}

	private void initListener() {
		// The activity itself implements every listener registered here, so the handlers below
		// serve these views.
		shopping.setOnClickListener(this);// 投诉渠道监听
		business_address.setOnClickListener(this);// 所在地区监听
		business_name_edt.setOnFocusChangeListener(this);// 企业名称提示监听
		info_list.setOnItemClickListener(this);// 企业名称点击提示监听
		business_name_edt.addTextChangedListener(this);// 企业名字输入监听
	}

	private void initView() {
		viewRoot = (RelativeLayout) findViewById(R.id.viewRoot);
		business_address = (RelativeLayout) findViewById(R.id.business_address);// 所在地区布局
		business_detail_address = (RelativeLayout) findViewById(R.id.business_detail_address);// 详细地址布局
		shopping = (RelativeLayout) findViewById(R.id.shopping);// 购物渠道布局
		deal = (RelativeLayout) findViewById(R.id.deal);// 处理方法布局
		business_name_edt = (EditText) findViewById(R.id.business_name_edt);// 被投诉人名称
		business_phone_edt = (EditText) findViewById(R.id.business_phone_edt);// 被投诉人电话
		business_detail_address_edt = (EditText) findViewById(R.id.business_detail_address_edt);// 被投诉人详细地址
		business_address_tv = (TextView) findViewById(R.id.business_address_tv);// 被投诉人所在地区
		shopping_tv = (TextView) findViewById(R.id.shopping_tv);// 被投诉人购物渠道
		info_list = (ListView) findViewById(R.id.info_list);// 企业名称提示列表
		website_name_edt = (EditText) findViewById(R.id.website_name_edt);// 店铺名称名称
		order_name_edt = (EditText) findViewById(R.id.order_name_edt);// 订单号
		website_name = (RelativeLayout) findViewById(R.id.website_name);// 店铺名称布局
		order_name = (RelativeLayout) findViewById(R.id.order_name);// 订单号布局
		business_name = (RelativeLayout) findViewById(R.id.business_name);// 被投诉企业名称布局
		user_info2 = (TextView) findViewById(R.id.user_info2);// 被投诉的方基本信息
		tv1 = (TextView) findViewById(R.id.tv1);// 被投诉企业名称
		tv7 = (TextView) findViewById(R.id.tv7);// 被投诉的订单号*
		rdgp = (RadioGroup) findViewById(R.id.rdgp);// 投诉方式布局
		rdgp3 = (RadioGroup) findViewById(R.id.rdgp3);// 退换货布局
		/** 售卖方式切换 */
		rdgp.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.rdbtn1:
					business_address.setVisibility(View.VISIBLE);// 设置所在地区显示
					business_detail_address.setVisibility(View.VISIBLE);// 设置详细地址显示
					deal.setVisibility(View.GONE);// 设置处理方式隐藏
					order_name.setVisibility(View.GONE);// 订单号隐藏
					shopping_tv.setText("其他");
					salemode = "2";
					break;
				case R.id.rdbtn2:
					business_address.setVisibility(View.GONE);// 设置所在地区隐藏
					business_detail_address.setVisibility(View.GONE);// 设置详细地址隐藏
					if (info.getInfotype().equals("投诉")) {
						deal.setVisibility(View.VISIBLE);// 设置处理方式显示
						tv7.setText("订单号*");
					} else {
						deal.setVisibility(View.GONE);// 设置处理方式隐藏
						tv7.setText("订单号");
					}
					order_name.setVisibility(View.VISIBLE);// 订单号显示
					shopping_tv.setText("淘宝");
					salemode = "11";
					break;

				default:
					break;
				}
			}
		});
		/** 退货和换货切换 */
		rdgp3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rdbtn5:
					tdlx = "1";
					break;
				case R.id.rdbtn6:
					tdlx = "0";
					break;

				default:
					break;
				}
			}
		});
		/** 填入信息 */
		try {
			// Any failure reading the saved first-login data is printed, and the screen closes below.
			FileInputStream input = this.openFileInput("first_login");
			ObjectInputStream in = new ObjectInputStream(input);
			bean = (FirstBean) in.readObject();
			in.close();
			firstBean_list = bean.getDataqy();
			myAdapter = new MyAdapter(firstBean_list);
			info_list.setAdapter(myAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 没有启动数据 (地区, 渠道) 时不能修改
		if (bean == null) {
			Toast.makeText(this, R.string.error_user_login, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Text is set before initListener adds the text watcher, so this does not open or filter
		// the suggestion list.
		business_name_edt.setText(info.getInvopt());// 被投诉名称信息
		if (info.getSalemode().equals("电视购物")
				|| info.getSalemode().equals("其他")) {
			shopping.setVisibility(View.GONE);// 隐藏购物渠道
		}
		business_phone_edt.setText(info.getTel());// 被投诉电话信息
		List<FirstBean> dqdms = bean.getDatadq();
		// Every matching region overwrites the label, so the last match wins; with no match the
		// label keeps its layout text. The detail address drops the region name plus three more
		// characters from the start of addr, e.g. a 2-character name and a 10-character addr give
		// substring(5, 10).
		for (FirstBean f : dqdms) {
			if (f.getId().equals(info.getDqdm())) {
				business_address_tv.setText(f.getUnitname());
				business_detail_address_edt
						.setText(info
								.getAddr()
								.substring(
										f.getUnitname().length() + 3,
										info.getAddr().length()));// 被投诉详细地址信息
			}
		}
		List<FirstBean> qds = bean.getDataqd();
		for (FirstBean f : qds) {
			if (f.getCode().equals(info.getQd())) {
				shopping_tv.setText(f.getContent());// 被投诉购物渠道信息
			}
		}
		// Checking the radio button fires the rdgp3 listener, which sets tdlx; the next line sets it
		// too, to the value of the button checked.
		if (info.getTdlx() != null && info.getTdlx().equals("0")) {
			((RadioButton) rdgp3.getChildAt(1)).setChecked(true);// 设置默认退换货方式
			tdlx = info.getTdlx();
		} else {
			((RadioButton) rdgp3.getChildAt(0)).setChecked(true);// 设置默认退换货方式
			tdlx = "1";
		}
		if (info.getInfotype().equals("投诉")) {
			user_info2.setText("被投诉方基本信息");
		} else {
			user_info2.setText("被举报方基本信息");
		}
		// If checking the button changes the selection it fires the rdgp listener, which sets the
		// same visibility, channel text and salemode as the lines below.
		if (info.getSalemode().equals("实体店")) {
			((RadioButton) rdgp.getChildAt(0)).setChecked(true);// 设置默认投诉方式
			// 所在地区和详细地址设置为显示，订单号隐藏
			business_address.setVisibility(View.VISIBLE);
			business_detail_address.setVisibility(View.VISIBLE);
			deal.setVisibility(View.GONE);
			order_name.setVisibility(View.GONE);
			hiddenPopupSaleMode();
			shopping_tv.setText("其他");
			salemode = "2";
		} else if (info.getSalemode().equals("网购")) {
			((RadioButton) rdgp.getChildAt(1)).setChecked(true);// 设置默认投诉方式
			business_address.setVisibility(View.GONE);
			business_detail_address.setVisibility(View.GONE);
			order_name.setVisibility(View.VISIBLE);
			hiddenPopupSaleMode();
			shopping_tv.setText("淘宝");
			salemode = "11";
			if (info.getInfotype().equals("投诉")) {
				tv7.setText("订单号*");
				deal.setVisibility(View.VISIBLE);
			} else {
				tv7.setText("订单号");
				deal.setVisibility(View.GONE);
			}
		}
		// Runs after the sale-mode defaults, so a channel matching the record's xfpt code
		// overrides the fixed text set above; the earlier qd match only survives when the sale
		// mode is neither in-store nor online.
		List<FirstBean> firstBeans = bean.getDataqd();
		for (FirstBean f : firstBeans) {
			if (f.getCode().equals(info.getXfpt())) {
				shopping_tv.setText(f.getContent());// 设置默认被投诉购物渠道
			}
		}
		website_name_edt.setText(info.getWzmc());// 设置默认店铺名称
		order_name_edt.setText(info.getOrdered());// 设置默认订单号
	}

	/** 添加导航按钮 */
	private void addButtonNavigator() {
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.addButton(getString(R.string.next_step), "next", 1);
		navigatorBar
				.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
					@Override
					public void onButtonClick(String buttonKey) {
						if (buttonKey.equals("back")) {
							ChangeInfoActivity.this.finish();

						} else if (buttonKey.equals("next")) {
							Intent intent = new Intent(
									ChangeInfoActivity.this,
									ChangeInfoNextActivity.class);
							intent.putExtra("Info", ChangeInfoActivity.this.info);
							intent.putExtra("ordered", order_name_edt.getText()
									.toString());
							intent.putExtra("invopt",
									business_name_edt.getText().toString()
											.trim());
							intent.putExtra("tel", business_phone_edt.getText()
									.toString().trim());
							intent.putExtra(
									"addr",
									business_address_tv.getText().toString()
											.trim()
											+ business_detail_address_edt
													.getText().toString()
													.trim());
							// nbxh, dqdm and qd are fields assigned only on a match, so a click
							// with no match sends whatever an earlier click found, or null the
							// first time.
							List<FirstBean> nbxhs = bean.getDataqy();
							for (FirstBean f : nbxhs) {
								if (f.getQymc().equals(
										business_name_edt.getText().toString()
												.trim())) {
									nbxh = f.getNbxh();
								}
							}
							intent.putExtra("nbxh", nbxh);

							List<FirstBean> dqdms = bean.getDatadq();
							for (FirstBean f : dqdms) {
								if (f.getUnitname().equals(
										business_address_tv.getText()
												.toString().trim())) {
									dqdm = f.getId();
								}
							}
							intent.putExtra("dqdm", dqdm);

							List<FirstBean> qds = bean.getDataqd();
							for (FirstBean f : qds) {
								if (f.getContent().equals(
										shopping_tv.getText().toString().trim())) {
									qd = f.getCode();
								}
							}
							intent.putExtra("qd", qd);
							intent.putExtra("sfbm", getIntent().getStringExtra(
									"sfbm"));
							intent.putExtra("sffk", getIntent().getStringExtra(
									"sffk"));

							// Both extras carry the same shop-name text.
							intent.putExtra("invoptjc",
									website_name_edt.getText().toString());
							intent.putExtra("wzmc",
									website_name_edt.getText().toString());
							// The in-store branch requires a shop name, a region other than the
							// layout's "无" text, and a detail address; the online branch requires
							// a shop name, plus an order number when the record is a complaint.
							// With no button checked nothing is started.
							switch (rdgp.getCheckedRadioButtonId()) {
							case R.id.rdbtn1:
								intent.putExtra("type", 1);
								salemode = "2";
								if (website_name_edt.getText().toString()
										.trim().equals("")) {
									Toast.makeText(
											ChangeInfoActivity.this,
											"请输店铺名称或企业简称", Toast.LENGTH_LONG)
											.show();
									return;
								}
								if (business_address_tv.getText().toString()
										.trim().equals("无")) {
									Toast.makeText(
											ChangeInfoActivity.this,
											"请输入所在地区", Toast.LENGTH_LONG)
											.show();
									return;
								}
								if (business_detail_address_edt.getText()
										.toString().trim().equals("")) {
									Toast.makeText(ChangeInfoActivity.this,
											"请输入详细地址", Toast.LENGTH_LONG)
											.show();
									return;
								}
								intent.putExtra("salemode", salemode);
								startActivity(intent);
								break;
							case R.id.rdbtn2:
								intent.putExtra("type", 0);
								salemode = "11";
								if (website_name_edt.getText().toString()
										.trim().equals("")) {
									Toast.makeText(
											ChangeInfoActivity.this,
											"请输店铺名称或企业简称", Toast.LENGTH_LONG)
											.show();
									return;
								}
								if (info.getInfotype().equals("投诉")) {
									if (order_name_edt.getText().toString()
											.trim().equals("")) {
										Toast.makeText(
												ChangeInfoActivity.this,
												"请输订单号", Toast.LENGTH_LONG)
												.show();
										return;
									}
									// tdlx is sent only when the handling section is visible,
									// which the channel popup and the online mode control.
									if (deal.getVisibility() == View.VISIBLE) {
										intent.putExtra("tdlx", tdlx);
									}
									intent.putExtra("salemode", salemode);
									startActivity(intent);
								} else {
									if (deal.getVisibility() == View.VISIBLE) {
										intent.putExtra("tdlx", tdlx);
									}
									intent.putExtra("salemode", salemode);
									startActivity(intent);
								}

								break;

							default:
								break;
							}
						}
					}
				});
	}

	/** 隐藏弹窗 */
	private void hiddenPopupSaleMode() {
		// Checks for null and for showing, so it can be called whether or not the popup was ever
		// created.
		if (popupSaleMode != null && popupSaleMode.isShowing()) {
			popupSaleMode.dismiss();
		}
	}

	/**
	 * listType 0 fills the wheel with region names, 1 with channel names filtered by salemode;
	 * each call builds a new popup and a new adapter, so the list always reflects the current
	 * mode.
	 */
	private void initPopupWindow(final int listType) {

		View popupWindowView = LayoutInflater.from(this).inflate(
				R.layout.complain_pop, null);
		final WheelView cities = (WheelView) popupWindowView
				.findViewById(R.id.city);
		TextView cancel = (TextView) popupWindowView.findViewById(R.id.cancel);
		final TextView place = (TextView) popupWindowView
				.findViewById(R.id.place);
		TextView confirm = (TextView) popupWindowView
				.findViewById(R.id.confirm);
		final PopupWindow screenPop;

		cities.setVisibleItems(5);
		cities.setWheelBackground(R.drawable.wheel_bg_holo);
		cities.setWheelForeground(R.drawable.wheel_val_holo);
		// The adapter constructor refills strings, so it must run before the wheel and the
		// listeners below read from that list.
		cities.setViewAdapter(new CityAdapter(this, bean, listType));
		// This runs before the change listener is added, so place is not set from item 0 here;
		// confirming without moving the wheel leaves place with its layout text, which the confirm
		// handler treats as empty and replaces with a default.
		cities.setCurrentItem(0);

		screenPop = new PopupWindow(popupWindowView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		screenPop.setAnimationStyle(android.R.style.Animation_Dialog);
		// A background drawable is what lets the popup close on an outside touch; setFocusable
		// after showing only takes effect through the update() call.
		screenPop.setBackgroundDrawable(new BitmapDrawable());
		screenPop.showAtLocation(viewRoot, Gravity.BOTTOM, 0, 0);
		screenPop.setFocusable(true);
		screenPop.setOutsideTouchable(true);
		screenPop.update();

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenPop.dismiss();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenPop.dismiss();
				switch (listType) {
				case 0:
					business_address_tv.setText(place.getText());
					if (TextUtils.isEmpty(business_address_tv.getText()
							.toString())) {
						business_address_tv.setText(bean.getDatadq().get(0)
								.getUnitname());
					}
					break;
				case 1:
					shopping_tv.setText(place.getText());
					List<FirstBean> firstBeans;
					// Empty choice falls back to the first channel with ptlx "2" in store mode, or
					// the first with iszxqy "1" online.
					if (TextUtils.isEmpty(shopping_tv.getText().toString())) {
						firstBeans = bean.getDataqd();
						switch (rdgp.getCheckedRadioButtonId()) {
						case R.id.rdbtn1:
							for (FirstBean firstBean : firstBeans) {
								if (firstBean.getPtlx().equals("2")) {
									shopping_tv.setText(firstBean.getContent());
									break;
								}
							}
							break;
						case R.id.rdbtn2:
							for (FirstBean firstBean : firstBeans) {
								if (firstBean.getIszxqy().equals("1")) {
									shopping_tv.setText(firstBean.getContent());
									break;
								}
							}
							break;
						}
					}
					firstBeans = bean.getDataqd();
					// Every non-matching channel hides the handling section, and a ptlx "1"
					// channel equal to the chosen text shows it for complaints and stops the loop.
					// With channels A and B both ptlx "1", choosing B hides on A then shows on B;
					// a choice matching no ptlx "1" entry ends hidden.
					for (FirstBean firstBean : firstBeans) {
						if (firstBean.getPtlx().equals("1")
								&& firstBean.getContent().equals(
										shopping_tv.getText().toString())) {
							if (info.getInfotype().equals("投诉")) {
								deal.setVisibility(View.VISIBLE);
								break;
							}
						} else {
							deal.setVisibility(View.GONE);
						}
					}
					break;

				default:
					break;
				}
			}
		});
		cities.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				place.setText(strings.get(newValue));
			}
		});
		/**
		 * city滑轮的点击监听
		 */
		cities.addClickingListener(new OnWheelClickedListener() {

			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				place.setText(strings.get(itemIndex));
				// Scrolls the tapped item to the centre with animation; place is already set from
				// the same index.
				cities.setCurrentItem(itemIndex, true);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.shop_style:
			// 显示销售方式列表
			popupSaleMode.showAtLocation(viewRoot, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.business_address:
			initPopupWindow(0);
			break;
		case R.id.shopping:
			initPopupWindow(1);
			break;
		}
	}

	public class CityAdapter extends AbstractWheelTextAdapter {
		private List<FirstBean> firstBeans;

		@Override
		public int getItemsCount() {
			// Reads the shared list, so building a newer adapter changes the count an older one
			// reports.
			return strings.size();
		}

		/**
		 * Leaves strings untouched, so this adapter shows whatever the last list-type constructor
		 * loaded.
		 */
		protected CityAdapter(Context context) {
			super(context, R.layout.city_holo_layout, 0);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		public CityAdapter(Context context, FirstBean bean, int listType) {
			super(context, R.layout.city_holo_layout, 0);
			setItemTextResource(R.id.city_name);
			switch (listType) {
			case 0:
				strings.clear();
				firstBeans = bean.getDatadq();
				for (FirstBean firstBean : firstBeans) {
					strings.add(firstBean.getUnitname());
				}
				break;
			case 1:
				strings.clear();
				firstBeans = bean.getDataqd();
				// In-store mode offers channels with ptlx "2" or "0", online mode those with "1"
				// or "0"; e.g. ptlx values 0, 1, 2 give the first and third in store mode. Any
				// other salemode leaves the list empty.
				if (salemode.equals("2")) {
					for (FirstBean firstBean : firstBeans) {
						if (firstBean.getPtlx().equals("2")
								|| firstBean.getPtlx().equals("0")) {
							strings.add(firstBean.getContent());
						}
					}
				} else if (salemode.equals("11")) {
					for (FirstBean firstBean : firstBeans) {
						if (firstBean.getPtlx().equals("1")
								|| firstBean.getPtlx().equals("0")) {
							strings.add(firstBean.getContent());
						}
					}
				}
				break;

			default:
				break;
			}
		}

		@Override
		protected CharSequence getItemText(int index) {
			return strings.get(index);
		}
	}

	class MyAdapter extends BaseAdapter {
		List<FirstBean> firstBean_list;

		public MyAdapter(List<FirstBean> firstBean_list) {
			this.firstBean_list = firstBean_list;
		}

		/**
		 * Stores the given list as is; callers must follow with notifyDataSetChanged for the list
		 * view to redraw.
		 */
		public void setData(List<FirstBean> firstBean_list) {
			this.firstBean_list = firstBean_list;
		}

		@Override
		public int getCount() {
			return firstBean_list.size();
		}

		@Override
		public Object getItem(int position) {
			return firstBean_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call rather than reusing convertView.
			View view = getLayoutInflater()
					.inflate(R.layout.info_item, null);
			TextView textView = (TextView) view.findViewById(R.id.info_tv);
			textView.setText(firstBean_list.get(position).getQymc());
			return view;
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			info_list.setVisibility(View.VISIBLE);
		} else {
			info_list.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads through the list's adapter, so the position refers to the filtered suggestions,
		// not the full company list.
		FirstBean firstBean = (FirstBean) info_list.getAdapter().getItem(
				position);
		// setText fires onTextChanged, which makes the list visible again; the hide below must
		// come after it.
		business_name_edt.setText(firstBean.getQymc());
		business_name_edt.setSelection(firstBean.getQymc().length());
		info_list.setVisibility(View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// After the first change the adapter points at firstBean_data, which is cleared and
		// refilled in place each time.
		info_list.setVisibility(View.VISIBLE);
		if (business_name_edt.getText().toString().trim().equals("")) {
			firstBean_data.clear();
			for (FirstBean bean : firstBean_list) {
				firstBean_data.add(bean);
			}
			myAdapter.setData(firstBean_data);
			myAdapter.notifyDataSetChanged();
		} else {
			firstBean_data.clear();
			// Matching is a case-sensitive substring test on the trimmed text, e.g. "abc" keeps
			// every company whose name contains "abc".
			for (FirstBean bean : firstBean_list) {
				if (bean.getQymc().contains(
						business_name_edt.getText().toString().trim())) {
					firstBean_data.add(bean);
				}
			}
			myAdapter.setData(firstBean_data);
			myAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only touch-down is checked, and the event is always passed on, so the tap still reaches
		// its target after the keyboard hides.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * True only when the focused view is an EditText and the touch falls outside it. Bounds are
	 * strict, e.g. a 200x50 field at (20, 100) contains x in (20, 220) and y in (100, 150), so a
	 * touch on the edge counts as outside.
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		boolean b = false;
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				b = false;
			} else {
				b = true;
			}
		}
		return b;
	}

	private void HideSoftInput(IBinder token) {
		// A null token means there is no window to hide the keyboard from, so nothing is done.
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
