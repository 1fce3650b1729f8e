/*
 * Collects the order part of a complaint or report and submits it together with the fields from a
 * sibling page and up to five gallery images. Picking a sale mode in the popup rewrites the
 * sale-mode row. Choosing web sale inserts website-name and order-id rows, and the order list is
 * then rebuilt with a new adapter. On OK, getDataMap gathers text from three lists and
 * validateUserMap adds derived codes. After a confirmation dialog, submitData posts the form and
 * then uploads each compressed image with the returned casebh. IMAGE_NUM, uploadsLeft and the
 * formOrderInfoAdapter field are shared between these callbacks.
 */
package com.gartezo.android.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wefika.flowlayout.FlowLayout;
import com.gartezo.android.activity.QueryCodeActivity;
import com.gartezo.android.activity.R;
import com.gartezo.android.activity.adpater.FormItemAdapter;
import com.gartezo.android.base.Constants;
import com.gartezo.android.entity.FormItem;
import com.gartezo.android.entity.HttpResult;
import com.gartezo.android.util.ContextUtil;
import com.gartezo.android.util.FormUtil;
import com.gartezo.android.util.HttpUtil;
import com.gartezo.android.util.ImageUtil;
import com.gartezo.android.util.Utility;
import com.gartezo.android.widget.NavigatorBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;

/**
 * 订单信息
 * 
 */
public class OrderInfoFragment extends Fragment {

	/**
	 * Kept so the order list's click listener can find layoutOrderFragment, the view the sale-mode
	 * popup is anchored to.
	 */
	private View viewRoot;
	private ListView listViewOrderInfo;
	private ListView listViewPublicContent;
	/**
	 * Holds one thumbnail ImageView per picked image, each tagged with its file path, which
	 * getImageSrcs reads at submit time.
	 */
	private FlowLayout layoutCertificateImage;
	private ImageView imageAddIcon;
	private Button btnOK;

	private PopupWindow popupSaleMode;
	private RadioButton rbSaleModeShop;
	private RadioButton rbSaleModeWeb;
	private RadioButton rbSaleModeTv;
	private RadioButton rbSaleModeOther;
	/**
	 * True while the order-id and site-name rows are in the order list; compareAndSet makes each
	 * insert or removal happen once per change of state, so picking web twice adds nothing.
	 */
	private AtomicBoolean isSelectedSaleModeWeb = new AtomicBoolean(false);

	private FormItemAdapter formOrderInfoAdapter;
	private FormItemAdapter formPublicContentAdpater;

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private int RESULT_LOAD_IMAGE = 1;
	private DatePickerDialog datePickerDialogOccurDate;
	private TimePickerDialog timePickerDialogOccurTime;
	/**
	 * Formats the default occur date and picked dates as four-digit year, month and day joined by
	 * hyphens.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	private NavigatorBar navigatorBar;
	private ProgressDialog progressDialog;
	/**
	 * Set to the number of compressed images before uploads start; each successful upload response
	 * decrements it, and reaching 0 ends the submission.
	 */
	private int uploadsLeft;// 还没有成功的图片上传数

	private int imageKey = 100;
	/**
	 * Image slots in use, compared against 5: raised when the gallery is opened, lowered when the
	 * pick is cancelled or a thumbnail is tapped away.
	 */
	private int IMAGE_NUM = 0;
	/**
	 * type and reportType are overwritten from the intent in onCreateView; together they choose
	 * the sibling fragment read, the derived fields added and how the result is shown.
	 */
	private int type = Constants.CASE_TYPE_INVOPT;
	private int reportType = Constants.REPORT_TYPE_ANON;
	/**
	 * Confirmation text shown before submit, chosen in onCreateView from type.
	 */
	private String tipConfirm = null;
	public static final String KEY_ORDER_ID = "k_order_id";
	public static final String KEY_SALE_MODE = "k_sale_mode";
	/**网站名称*/
	public static final String KEY_SITE_NAME = "k_site_name";
	public static final String KEY_OCCUR_DATE = "k_occur_date";
	/**
	 * Same string as the key the content list's click listener checks to open the time picker.
	 */
	public static final String KEY_OCCUR_TIME = "k_occur_time";

	// 以下控件用于当点击网购并选择填写订单,隐藏
	private FormItem itemOrderId;
	/**
	 * Both web rows are built once in initGoodsForm and reused; setWebOptionItemVisiable clears
	 * their value each time they are inserted.
	 */
	private FormItem itemSiteName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list views must be found before the init methods run, since those methods set
		// adapters and listeners on them.
		View view = inflater.inflate(R.layout.f_order_info, container, false);
		viewRoot = view;
		
		listViewOrderInfo = (ListView) view.findViewById(R.id.listViewOrderInfo);
		listViewPublicContent = (ListView) view.findViewById(R.id.listViewPublicContent);
		layoutCertificateImage = (FlowLayout) view.findViewById(R.id.layoutCertificateImage);
		imageAddIcon = (ImageView) view.findViewById(R.id.imageAddIcon);
		btnOK = (Button) view.findViewById(R.id.btnOK);

		// TYPE and TYPE_REPORT come from the host activity's intent, so every page of that
		// activity sees the same values.
		Intent intent = getActivity().getIntent();
		type = intent.getIntExtra("TYPE", Constants.CASE_TYPE_INVOPT);
		reportType = intent.getIntExtra("TYPE_REPORT", Constants.REPORT_TYPE_ANON);
		tipConfirm = (type == Constants.CASE_TYPE_INVOPT) ? getString(R.string.tip_making_complaints_confirm) : getString(R.string.tip_making_report_confirm);

		initGoodsForm();
		initPopupSaleMode();
		initComplaintsForm();
		initImageChooseEvent();

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getDataMap returns null after showing a hint for the first empty required field;
				// otherwise validateUserMap rewrites the map in place with coded and derived
				// fields before the dialog opens.
				final Map<String, String> dataMap = getDataMap();
				if (dataMap != null && validateUserMap(dataMap)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(tipConfirm).setCancelable(true);
					// The same final map, already rewritten, is posted when the user confirms.
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 开始提交数据
							submitData(dataMap);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling drops the map; the next OK press rebuilds it from the
							// current field texts.
							dialog.cancel();
						}
					}).show();
				}
			}
		});

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the gallery request is handled; any non-OK result gives back the slot reserved when
		// the picker opened.
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only the gallery pick started by initImageChooseEvent.
		// 没选图片就返回时, 打开相册时占的名额还回去
		if (requestCode == RESULT_LOAD_IMAGE && Activity.RESULT_OK != resultCode) {
			IMAGE_NUM--;
		}
		// The picked URI is resolved to a file path through the MediaStore DATA column, decoded,
		// scaled to the add icon's size and shown as a new thumbnail.
		if (requestCode == RESULT_LOAD_IMAGE && Activity.RESULT_OK == resultCode && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
			// The add icon's laid-out width and height are used, so each thumbnail matches the
			// icon's size.
			int w = imageAddIcon.getWidth();
			int h = imageAddIcon.getHeight();

			Bitmap bitmapNew = Utility.zoomDrawable(bitmap, w, h);

			ImageView imageView = new ImageView(getActivity());
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(15, 0, 0, 20);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageBitmap(bitmapNew);
			// The path tag is what later identifies the image: compressImages decodes the file
			// again from this path when submitting.
			imageView.setTag(picturePath);

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a thumbnail removes it and frees its slot, so another image can be
					// picked.
					layoutCertificateImage.removeView(v);
					IMAGE_NUM--;
				}
			});

			layoutCertificateImage.addView(imageView);
		}
	}

	/**
	 * 初始化商品相关表格
	 */
	private void initGoodsForm() {
		// Row order matters: the sale-mode row stays at index 0 because the web rows are inserted
		// at index 1, directly after it.
		List<FormItem> items = new ArrayList<FormItem>();

		// The sale-mode row is a select row with the shop label as its default, matching the radio
		// button checked in initPopupSaleMode.
		items.add(FormUtil.getItem(R.string.sale_mode, -1, null).setSingleLine(true).setSelect(true).setValue(getString(R.string.sale_mode_shop)).setKey("salemode").setRequired(true));

		// Not added to the list here; setWebOptionItemVisiable inserts and removes these two rows.
		itemSiteName = FormUtil.getItem(R.string.site_name, -1, null).setSingleLine(true).setKey("wzmc").setRequired(true).setMaxLength(50).setHintResId(R.string.tip_please_input_website_name);
		itemOrderId = FormUtil.getItem(R.string.order_id, -1, null).setSingleLine(true).setKey("ordered").setRequired(true).setInputType(InputType.TYPE_CLASS_NUMBER).setHintResId(R.string.tip_please_input_order_id);

		items.add(FormUtil.getItem(R.string.mdse_name, R.string.tip_please_input_goods_name, null).setSingleLine(true).setRequired(true).setKey("mdsename").setMaxLength(50));
		items.add(FormUtil.getItem(R.string.brand_name, R.string.tip_please_input_brand_name, null).setSingleLine(true).setRequired(true).setKey("brandname").setMaxLength(50));
		items.add(FormUtil.getItem(R.string.typespf, R.string.tip_please_input_goods_size, null).setSingleLine(true).setKey("typespf").setMaxLength(20));
		// Price accepts at most 7 characters through the numeric key listener.
		items.add(FormUtil.getItem(R.string.goods_price, R.string.tip_please_input_goods_price, null).setSingleLine(true).setRequired(true).setKey("invoam").setMaxLength(7).setInputType(InputType.TYPE_CLASS_NUMBER).setKeyListener(FormUtil.getNumberKeyListener()));

		formOrderInfoAdapter = new FormItemAdapter(getActivity(), items);
		listViewOrderInfo.setAdapter(formOrderInfoAdapter);
		// Called after every adapter change on this list so its height follows the rows.
		Utility.setListViewHeightBasedOnChildren(listViewOrderInfo);

		listViewOrderInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FormItem item = (FormItem) formOrderInfoAdapter.getItem(position);
				if (item != null) {
					// Only the sale-mode row reacts; the keyboard is hidden and the popup opens at
					// the bottom of layoutOrderFragment.
					if ("salemode".equalsIgnoreCase(item.getKey())) {
						Utility.hiddenInput(getActivity());
						popupSaleMode.showAtLocation((View) viewRoot.findViewById(R.id.layoutOrderFragment), Gravity.BOTTOM, 0, 0);
					}
				}
			}
		});
	}

	/**
	 * 初始化销售方式
	 */
	private void initPopupSaleMode() {
		// Each of the four radio buttons writes its label into the sale-mode row, closes the popup
		// and toggles the web rows; only the web button passes true.
		View view = getActivity().getLayoutInflater().inflate(R.layout.p_sale_mode, null);
		popupSaleMode = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupSaleMode.setOutsideTouchable(false);
		popupSaleMode.setFocusable(true);
		popupSaleMode.setBackgroundDrawable(new BitmapDrawable());

		rbSaleModeShop = (RadioButton) view.findViewById(R.id.rbSaleModeShop);
		// Checked at start to agree with the default shop label written by initGoodsForm.
		rbSaleModeShop.setChecked(true);
		rbSaleModeShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FormUtil.setItem("salemode", getString(R.string.sale_mode_shop), formOrderInfoAdapter);
				hiddenPopupSaleMode();
				setWebOptionItemVisiable(false);
			}
		});
		rbSaleModeWeb = (RadioButton) view.findViewById(R.id.rbSaleModeWeb);
		rbSaleModeWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FormUtil.setItem("salemode", getString(R.string.sale_mode_web), formOrderInfoAdapter);
				hiddenPopupSaleMode();
				setWebOptionItemVisiable(true);
			}
		});
		rbSaleModeTv = (RadioButton) view.findViewById(R.id.rbSaleModeTv);
		rbSaleModeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FormUtil.setItem("salemode", getString(R.string.sale_mode_tv), formOrderInfoAdapter);
				hiddenPopupSaleMode();
				setWebOptionItemVisiable(false);
			}
		});
		rbSaleModeOther = (RadioButton) view.findViewById(R.id.rbSaleModeOther);
		rbSaleModeOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FormUtil.setItem("salemode", getString(R.string.sale_mode_other), formOrderInfoAdapter);
				hiddenPopupSaleMode();
				setWebOptionItemVisiable(false);
			}
		});
		// Tapping the popup's layoutPopup area closes it without changing the sale mode.
		view.findViewById(R.id.layoutPopup).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hiddenPopupSaleMode();
			}
		});
	}

	/**
	 * 初始化投诉相关表格
	 */
	private void initComplaintsForm() {
		List<FormItem> items = new ArrayList<FormItem>();
		// Occur date starts as today, formatted by dateFormat, and is changed only through the
		// date picker because it is a select row.
		items.add(FormUtil.getItem(R.string.occur_date, -1, null).setSingleLine(true).setKey("acctime").setSelect(true).setValue(dateFormat.format(new Date())));
		// Content is required, multi-line, at most 500 characters.
		items.add(FormUtil.getItem(R.string.complaints_content, -1, null).setSingleLine(false).setRequired(true).setKey("applidique").setMaxLength(500).setHeight(320).setHintResId(R.string.tip_please_input_content));

		formPublicContentAdpater = new FormItemAdapter(getActivity(), items);
		listViewPublicContent.setAdapter(formPublicContentAdpater);
		Utility.setListViewHeightBasedOnChildren(listViewPublicContent);

		listViewPublicContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FormItem item = (FormItem) formPublicContentAdpater.getItem(position);
				if (item != null) {
					// acctime opens the date picker; a row keyed k_occur_time opens the time
					// picker.
					if ("acctime".equalsIgnoreCase(item.getKey())) {
						showOccurDatePicker();
					} else if ("k_occur_time".equalsIgnoreCase(item.getKey())) {
						showOccurTimePicker();
					}
				}
			}
		});
	}

	private void hiddenPopupSaleMode() {
		// Guards against dismissing a popup that was never created or is already closed.
		if (popupSaleMode != null && popupSaleMode.isShowing()) {
			popupSaleMode.dismiss();
		}
	}

	private void showOccurDatePicker() {
		// The dialog is built once, starting on today's date, and reused on later clicks.
		if (datePickerDialogOccurDate == null) {
			final Calendar c = Calendar.getInstance();
			datePickerDialogOccurDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
					// Only year, month and day are set, so the hour of now is ignored by
					// dateFormat; Calendar months start at 0, so a picked month of 2 prints as 03.
					Calendar c = Calendar.getInstance();
					c.set(Calendar.YEAR, year);
					c.set(Calendar.MONTH, month);
					c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					String date = dateFormat.format(c.getTime());
					FormUtil.setItem("acctime", date, formPublicContentAdpater);
					datePickerDialogOccurDate.dismiss();
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}

		// The upper limit is reset on each show to the current time, which keeps future dates out
		// of reach even if the dialog was built earlier.
		datePickerDialogOccurDate.getDatePicker().setMaxDate(System.currentTimeMillis());
		datePickerDialogOccurDate.show();
	}

	private void showOccurTimePicker() {
		if (timePickerDialogOccurTime == null) {
			final Calendar c = Calendar.getInstance();
			// The last constructor argument true gives a 24-hour picker; hour 9 and minute 5 print
			// as 09:05 through timeFormat.
			timePickerDialogOccurTime = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker timePicker, int hour, int minute) {
					Calendar c = Calendar.getInstance();
					c.set(Calendar.HOUR_OF_DAY, hour);
					c.set(Calendar.MINUTE, minute);
					String time = timeFormat.format(c.getTime());
					FormUtil.setItem("k_occur_time", time, formPublicContentAdpater);
					timePickerDialogOccurTime.dismiss();
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		}
		timePickerDialogOccurTime.show();
	}

	/**
	 * 设置网销部分信息,选择网销时会增加网站名称,订单号;取消选择网销时会移除网站名称,订单号
	 * 
	 * @param visiable
	 */
	private void setWebOptionItemVisiable(boolean visiable) {
		// Snapshots the texts now on screen before changing rows, because the rows are rebuilt
		// with a new adapter and the typed values would otherwise be lost.
		Map<String, String> dataMap = getOrderMap();

		if (visiable) {
			if (isSelectedSaleModeWeb.compareAndSet(false, true)) {
				// Both go to index 1: order id first, then site name pushes it down, giving sale
				// mode, site name, order id, then goods rows.
				formOrderInfoAdapter.addItem(itemOrderId.setValue(""), 1);
				formOrderInfoAdapter.addItem(itemSiteName.setValue(""), 1);
			}
		} else {
			if (isSelectedSaleModeWeb.compareAndSet(true, false)) {
				// Removing index 1 twice removes the two web rows, which are the only rows ever
				// placed there.
				formOrderInfoAdapter.removeItem(1);
				formOrderInfoAdapter.removeItem(1);
			}
		}

		List<FormItem> list = new ArrayList<FormItem>();

		if (dataMap != null) {
			int count = formOrderInfoAdapter.getCount();
			for (int i = 0; i < count; i++) {
				FormItem item = (FormItem) formOrderInfoAdapter.getItem(i);
				list.add(item);
				String val = dataMap.get(item.getKey());
				// 选择项(销售方式)的新值已由 FormUtil.setItem 设好, 快照里还是旧的文字
				item.setValue(item.isSelect() ? item.getValue() : val);
			}
		}

		// The old adapter is invalidated and the field is replaced, so getDataMap and the click
		// listener read the new adapter from then on.
		formOrderInfoAdapter.notifyDataSetInvalidated();
		formOrderInfoAdapter = new FormItemAdapter(getActivity(), list);
		listViewOrderInfo.setAdapter(formOrderInfoAdapter);
		Utility.setListViewHeightBasedOnChildren(listViewOrderInfo);
	}

	private void initImageChooseEvent() {
		imageAddIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cap of 5 is checked before the picker opens. The count rises on launch and
				// falls when the pick is cancelled or a thumbnail is removed.
				if (IMAGE_NUM < 5) {
					Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, RESULT_LOAD_IMAGE);
					IMAGE_NUM++;
				} else {
					Toast.makeText(getActivity(), "图片不能超过5张", 1000).show();
				}
			}
		});

	}

	/**
	 * Message what 0 closes the progress dialog with a success toast; what 1 closes it with an
	 * error toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				progressDialog.dismiss();
				Toast.makeText(getActivity(), getString(R.string.success_submit), 1000).show();
			}
			if (msg.what == 1) {
				progressDialog.dismiss();
				Toast.makeText(getActivity(), getString(R.string.error_submit), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 验证用户提交的数据
	 * 
	 * @param map
	 * @return
	 */
	private boolean validateUserMap(Map<String, String> map) {
		// Turns the sale-mode label into a code: web gives 11, TV 12, other 19, and any other
		// label, such as the shop label, keeps 2. The salemode key must be present; getDataMap
		// puts it whenever it returns a map.
		String salemode = "2";
		String saleModeLabel = map.get("salemode");
		if (saleModeLabel.equals(getString(R.string.sale_mode_web))) {
			salemode = "11";
		} else if (saleModeLabel.equals(getString(R.string.sale_mode_tv))) {
			salemode = "12";
		} else if (saleModeLabel.equals(getString(R.string.sale_mode_other))) {
			salemode = "19";
		}

		map.put("salemode", salemode);

		// 是否选择了图片
		List<String> srcs = getImageSrcs();
		// sfimg is 0 with no thumbnails and 1 when at least one tagged thumbnail exists.
		String sfimg = srcs.size() == 0 ? "0" : "1";

		map.put("sfimg", sfimg);
		map.put("infotype", String.valueOf(type));
		// xtsjlx 系统数据类型
		map.put("xtsjlx", "1");

		/* 判断是否投诉或者非投诉 */
		// 投诉
		if (type == Constants.CASE_TYPE_INVOPT) {
			// Complaints always carry the stored userdm and sfnm 0.
			map.put("userdm", ContextUtil.getValue(getActivity(), "userdm"));
			map.put("sfnm", "0");
		}
		// 其他选项(举报 求助)
		else if (type == Constants.CASE_TYPE_REPORT) {
			// Reports default to sfnm 1 with no userdm; only a named report adds userdm and sets
			// sfnm 0. Other types get neither field.
			String sfnm = "1";
			if (reportType == Constants.REPORT_TYPE_NAME) {
				map.put("userdm", ContextUtil.getValue(getActivity(), "userdm"));
				sfnm = "0";
			}
			map.put("sfnm", sfnm);
		}
		return true;
	}

	/**
	 * 获取用户输入的信息
	 * <li>先获取提交的部分，验证是否都填写正确，如果有未填写的值，停止循环，并提示用户
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private Map<String, String> getDataMap() {
		// Reads three sources in order: the sibling fragment's listViewComplaintedObj, the order
		// list, then the content list. The first empty required field stops everything and makes
		// the result null. A later row with the same key overwrites an earlier value.
		Map<String, String> map = new HashMap<String, String>();

		FragmentManager fm = getFragmentManager();
		List<Fragment> fragments = fm.getFragments();

		// 根据类型选择取数据的页面
		Fragment fragment;
		// Picks the sibling by its position in the FragmentManager's list: index 1 for a named
		// report, index 0 otherwise, which assumes the pages were added in that order.
		if (type == Constants.CASE_TYPE_REPORT && reportType == Constants.REPORT_TYPE_NAME) {
			fragment = fragments.get(1);
		} else {
			fragment = fragments.get(0);
		}
		// 投诉对象
		ListView listViewComplainted = (ListView) fragment.getView().findViewById(R.id.listViewComplaintedObj);
		// If the chosen fragment has no such list, its fields are skipped and only this fragment's
		// rows are read.
		if (listViewComplainted != null) {
			FormItemAdapter adapter = (FormItemAdapter) listViewComplainted.getAdapter();
			int count = adapter.getCount();

			for (int i = 0; i < count; i++) {
				final FormItem item = (FormItem) adapter.getItem(i);
				final TextView itemView = item.getItemView();
				// Reads the live TextView text rather than the FormItem value, so unsaved edits
				// are included.
				String val = itemView.getText().toString();
				if (item.isRequired() && TextUtils.isEmpty(val)) {
					int hintResId = item.getHintResId();
					if (hintResId != -1) {
						String tip = getActivity().getString(hintResId);
						Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
					}
					// After one second the pager switches to the page holding the sibling
					// fragment, using the same index as above, and focuses the empty field; the
					// two lists below only show the toast.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewPagerMakingComplaints);
							int idx = 0;

							if (type == Constants.CASE_TYPE_REPORT && reportType == Constants.REPORT_TYPE_NAME) {
								idx = 1;
							}
							viewPager.setCurrentItem(idx);
							itemView.requestFocus();
						}
					}, 1000);
					// Null tells the OK handler to stop without showing the confirmation.
					map = null;
					break;
				} else {
					map.put(item.getKey(), val);
				}
			}
		}

		// 商品订单
		if (map != null) {
			int count = formOrderInfoAdapter.getCount();
			for (int i = 0; i < count; i++) {
				FormItem item = (FormItem) formOrderInfoAdapter.getItem(i);
				TextView itemView = item.getItemView();
				String val = itemView.getText().toString();
				if (item.isRequired() && TextUtils.isEmpty(val)) {
					int hintResId = item.getHintResId();
					if (hintResId != -1) {
						String tip = getActivity().getString(hintResId);
						Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
					}
					// break comes before the put, so the empty field is never stored.
					map = null;
					break;
				}
				map.put(item.getKey(), val);
			}
		}

		if (map != null) {
			int count = formPublicContentAdpater.getCount();
			for (int i = 0; i < count; i++) {
				FormItem item = (FormItem) formPublicContentAdpater.getItem(i);
				TextView itemView = item.getItemView();
				String val = itemView.getText().toString();
				if (item.isRequired() && TextUtils.isEmpty(val)) {
					int hintResId = item.getHintResId();
					if (hintResId != -1) {
						String tip = getActivity().getString(hintResId);
						Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
					}
					map = null;
					break;
				}
				map.put(item.getKey(), val);
			}
		}

		return map;
	}

	public Map<String, String> getOrderMap() {
		// Unlike getDataMap, no required check is made; every row's current text is copied by key,
		// for the snapshot in setWebOptionItemVisiable.
		Map<String, String> map = new HashMap<String, String>();
		int count = formOrderInfoAdapter.getCount();
		for (int i = 0; i < count; i++) {
			FormItem item = (FormItem) formOrderInfoAdapter.getItem(i);
			TextView itemView = item.getItemView();
			String val = itemView.getText().toString();
			map.put(item.getKey(), val);
		}

		return map;
	}

	private List<String> getImageSrcs() {
		List<String> srcs = new ArrayList<String>();
		// Every child is cast to ImageView; only tagged children count, in display order, and that
		// order becomes the upload file names.
		int count = layoutCertificateImage.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView imageView = (ImageView) layoutCertificateImage.getChildAt(i);
			Object src = imageView.getTag();
			if (src != null) {
				srcs.add(src.toString());
			}
		}
		return srcs;
	}

	/**
	 * 提交数据
	 * 
	 * @param map
	 */
	private void submitData(Map<String, String> map) {
		// The progress dialog stays open through the form post and any image uploads; each end
		// path dismisses it.
		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.submit_wait));

		RequestParams params = new RequestParams(map);

		String url = "case/submit.do";

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				Log.d("HZIC", statusCode + " > " + response);
				// 如果成功后，得到案件单ID，此ID是提交图片必要参数。
				HttpResult result = HttpUtil.buildResult(response);

				// A successful result carries cxm, the query code shown at the end, and casebh,
				// which every image upload sends.
				if (result.isSuccess()) {
					// 查询码
					String query_code = result.getValueFromData("cxm");
					String casebh = result.getValueFromData("casebh");
					Log.d("HZIC", "query_code :" + query_code + " casebh :" + casebh);

					// 是否不提交图片
					List<String> srcs = getImageSrcs();
					// With no images the flow ends here. Otherwise the progress dialog stays open
					// until the last upload succeeds or one fails.
					if (srcs.isEmpty()) {
						progressDialog.dismiss();
						toResultAct(query_code, getString(R.string.success_submit));
					} else {
						// compressImages skips files it cannot decode, so len can be smaller than
						// the number of thumbnails; with len 0 the result is shown at once.
						List<byte[]> bytes = compressImages(srcs, casebh);
						int len = bytes.size();
						uploadsLeft = len;
						if (len == 0) {
							progressDialog.dismiss();
							toResultAct(query_code, getString(R.string.success_submit));
						}
						// All uploads start together and share uploadsLeft; with 3 images it goes
						// 3, 2, 1, 0, and the response that reaches 0 opens the result.
						for (int i = 0; i < len; i++) {
							submitImages(i, bytes, srcs, casebh, query_code);
						}
					}
				} else {
					progressDialog.dismiss();
					Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A thrown error gives the generic message; otherwise the server's own message is
				// shown when the body parses.
				progressDialog.dismiss();
				if (error != null) {
					Toast.makeText(getActivity(), getString(R.string.error_submit), Toast.LENGTH_SHORT).show();
				} else {
					HttpResult result = HttpUtil.buildResult(responseBody);
					if (result != null) {
						Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	/**
	 * 提交图片
	 * 
	 * @param i
	 * @param bytes
	 * @param srcs
	 * @param casebh
	 * @param queryCode
	 */
	private void submitImages(int i, List<byte[]> bytes, List<String> srcs, String casebh, final String queryCode) {
		// Each call sends casebh plus one part named img whose file name is its index, so the
		// first image goes as 0.jpg.
		progressDialog.setMessage(getString(R.string.upload_wait));

		String name = "img";

		RequestParams params = new RequestParams();
		params.put("casebh", casebh);
		// The byte stream for the part is closed automatically once it has been sent.
		params.setAutoCloseInputStreams(true);
		params.put(name, new ByteArrayInputStream(bytes.get(i)), i + ".jpg");

		String url = "case/fileUpload.do";

		HttpUtil.post(url, params, 120000, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				Log.d("HZIC", statusCode + " > " + response);
				HttpResult result = HttpUtil.buildResult(response);

				// A failed result closes the dialog without decrementing, so uploadsLeft can no
				// longer reach 0 and no result screen follows; a success decrements, and the last
				// one closes the dialog.
				if (!result.isSuccess() || --uploadsLeft == 0) {
					progressDialog.dismiss();
				}
				if (result.isSuccess() && uploadsLeft == 0) {
					toResultAct(queryCode, getString(R.string.success_submit));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A thrown error gives the generic message; otherwise error_image_submit is shown
				// when the body parses.
				progressDialog.dismiss();
				Log.d("图片结果", responseBody == null ? "" : new String(responseBody));
				Log.d("失败", String.valueOf(statusCode));
				if (error != null) {
					Toast.makeText(getActivity(), getString(R.string.error_submit), Toast.LENGTH_SHORT).show();
					error.printStackTrace();
				} else {
					HttpResult result = HttpUtil.buildResult(responseBody);
					if (result != null) {
						Toast.makeText(getActivity(), getString(R.string.error_image_submit), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * Each file is first decoded for bounds only, then decoded with the sample size from
	 * ImageUtil, compressed to JPEG at quality 30 and recycled. For a 3000 by 4000 image,
	 * minSideLength is 3000 and maxNumOfPixels is 12000000.
	 */
	private List<byte[]> compressImages(List<String> srcs, String casebh) {
		List<byte[]> files = new ArrayList<byte[]>();
		Bitmap bm;
		byte[] bytes;
		for (String src : srcs) {
			final BitmapFactory.Options options = new BitmapFactory.Options();

			// 将options.inJustDecodeBounds 设置为true，使得解码时得到的bitmap为空，但是高度宽度信息，类型信息都是有效的。
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(src, options);
			int w = options.outWidth;
			int h = options.outHeight;

			int minSideLength = Math.min(w, h);
			int maxNumOfPixels = w * h;

			options.inSampleSize = ImageUtil.computeSampleSize(options, minSideLength, maxNumOfPixels);
			options.inJustDecodeBounds = false;

			bm = BitmapFactory.decodeFile(src, options);

			ByteArrayOutputStream bos = null;
			// A file that fails to decode adds nothing, so the list can be shorter than srcs and
			// the indexes no longer line up.
			if (null != bm) {
				try {
					bos = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.JPEG, 30, bos);// 将压缩后的图片保存到bos中
					bytes = bos.toByteArray();
					files.add(bytes);
					// Integer division, so 45999 bytes log as 45KB.
					Log.d("HZIC", "iamge length>" + bytes.length / 1000 + "KB");
				} finally {
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (bm != null) {
						bm.recycle();
					}
				}
			}
		}
		return files;
	}

	private void toResultAct(String queryCode, String tip) {
		// An anonymous report opens QueryCodeActivity with query_code and closes the host; every
		// other case shows a non-cancelable dialog whose OK closes the host.
		if (type == Constants.CASE_TYPE_REPORT && reportType == Constants.REPORT_TYPE_ANON) {
			// 显示查询码
			Intent intent = new Intent(getActivity(), QueryCodeActivity.class);
			intent.putExtra("query_code", queryCode);
			startActivity(intent);
			getActivity().finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(tip).setCancelable(false);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			}).show();
		}
	}

}
