/*
 * Shows a form for editing an existing case whose Info arrives in the "Info" intent extra, fills
 * the fields from it, and lets the user change the date, the sftwts yes/no choice and up to five
 * attached pictures. Pressing OK runs submitData, which validates the fields and calls commit.
 * commit posts the fields to case/submit.do, and on success compresses each attached picture and
 * uploads it to case/fileUpload.do with the returned casebh. When the case succeeds with no
 * pictures, or every picture upload succeeds, toResultAct opens MainActivity. State shared across
 * these steps: IMAGE_NUM and the thumbnails' tags for pictures, sftwts for the choice, file for
 * the camera target, and uploadsLeft as the countdown of uploads.
 */
package com.gartezo.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wefika.flowlayout.FlowLayout;
import com.gartezo.android.entity.HttpResult;
import com.gartezo.android.entity.Info;
import com.gartezo.android.util.ContextUtil;
import com.gartezo.android.util.HttpUtil;
import com.gartezo.android.util.ImageUtil;
import com.gartezo.android.util.Utility;
import com.gartezo.android.widget.NavigatorBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ChangeInfoNextActivity extends Activity implements
		OnClickListener, TextWatcher {
	/**
	 * Case being edited, read from the "Info" extra in onCreate; every method below assumes it and
	 * its getInfotype() are non-null.
	 */
	private Info info;
	private EditText goods_name_edt, brand_name_edt, model_name_edt, money_edt,
			content_edt;
	private RelativeLayout time, complain_lyt;
	private TextView complain;
	/**
	 * tv shows the content length against 200, and tvtv shows how many more pictures may be added.
	 */
	private TextView time_tv, complain_tv, tv, tvtv, tv1, tv2, tv4;
	private ImageView imageAddIcon;
	private FlowLayout layoutCertificateImage;
	private Button btnOK;
	private DatePickerDialog datePickerDialog;
	private NavigatorBar navigatorBar;
	private ProgressDialog dialog;
	private int uploadsLeft;// 还没有成功的图片上传数

	/** 拍照保存的图片文件 */
	private File file;
	/** 拍照得到的图片 */
	private Bitmap photo;

	/**
	 * Either "0" or "1". It is sent as the sftwts parameter, decides which fields submitData
	 * requires, and, for a "举报" case, whether the labels carry an asterisk.
	 */
	private String sftwts = "0";

	/** 图片个数 */
	private int IMAGE_NUM = 0;
	/** 从相册中选图 */
	private int RESULT_LOAD_IMAGE = 1;
	/** 拍照 */
	private int RESULT_LOAD_IMAGES = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain_next_view);

		info = (Info) getIntent().getSerializableExtra("Info");
		navigatorBar = (NavigatorBar) findViewById(R.id.navigtorbar);
		// The "投诉" type also hides the sftwts row in initView and makes four fields mandatory in
		// submitData.
		if (info.getInfotype().equals("投诉")) {
			navigatorBar.setTitle("投诉内容");
		} else {
			navigatorBar.setTitle("举报内容");
		}
		// The order matters: initView must assign btnOK, time and the other views before
		// initListener registers this activity on them.
		addButtonNavigator();
		initView();
		initListener();
	}

	private void initListener() {
		btnOK.setOnClickListener(this);
		time.setOnClickListener(this);
		complain_lyt.setOnClickListener(this);
		imageAddIcon.setOnClickListener(this);

		content_edt.addTextChangedListener(this);
	}

	private void initView() {
		goods_name_edt = (EditText) findViewById(R.id.goods_name_edt);
		brand_name_edt = (EditText) findViewById(R.id.brand_name_edt);
		model_name_edt = (EditText) findViewById(R.id.model_name_edt);
		money_edt = (EditText) findViewById(R.id.money_edt);
		content_edt = (EditText) findViewById(R.id.content_edt);

		time = (RelativeLayout) findViewById(R.id.time);
		complain_lyt = (RelativeLayout) findViewById(R.id.complain_lyt);

		time_tv = (TextView) findViewById(R.id.time_tv);
		// Builds today as year-MM-dd with zero padding; Calendar.MONTH is zero-based, so month
		// value 2 becomes "03" and day 7 becomes "07".
		Calendar calendar = Calendar.getInstance();
		StringBuilder builder = new StringBuilder();
		builder.append(calendar.get(Calendar.YEAR));
		if ((calendar.get(Calendar.MONTH) + 1) < 10) {
			builder.append("-").append("0")
					.append(calendar.get(Calendar.MONTH) + 1);
		} else {
			builder.append("-").append(calendar.get(Calendar.MONTH) + 1);
		}
		if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
			builder.append("-").append("0")
					.append(calendar.get(Calendar.DAY_OF_MONTH));
		} else {
			builder.append("-").append((calendar.get(Calendar.DAY_OF_MONTH)));
		}
		// This default is replaced by info.getAcctime() further down, so it shows only until that
		// line runs.
		time_tv.setText(builder);

		complain = (TextView) findViewById(R.id.complain);
		complain_tv = (TextView) findViewById(R.id.complain_tv);

		tvtv = (TextView) findViewById(R.id.tvtv);

		tv = (TextView) findViewById(R.id.tv);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv4 = (TextView) findViewById(R.id.tv4);

		btnOK = (Button) findViewById(R.id.btnOK);

		imageAddIcon = (ImageView) findViewById(R.id.imageAddIcon);
		layoutCertificateImage = (FlowLayout) findViewById(R.id.layoutCertificateImage);

		// For "投诉" the sftwts row and its heading are hidden, so initDialog can only be opened for
		// other types.
		if (info.getInfotype().equals("投诉")) {
			complain.setVisibility(View.GONE);
			complain_lyt.setVisibility(View.GONE);
		}

		goods_name_edt.setText(info.getMdsename());
		brand_name_edt.setText(info.getBrandname());
		model_name_edt.setText(info.getTypespf());
		money_edt.setText(info.getInvoam());
		content_edt.setText(info.getApplidique());
		time_tv.setText(info.getAcctime());
		// The watcher is added only later, in initListener, so the setText above does not update
		// the counter; it is set here by hand, for example 37 characters gives "37/200".
		tv.setText(info.getApplidique().length() + "/" + 200);

		// A null sftwts is treated as "0"; the field keeps its default "0" and the labels show no
		// asterisk.
		if (info.getSftwts() != null && info.getSftwts().equals("1")) {
			complain_tv.setText("是");
			sftwts = "1";

			tv1.setText("商品名称*");
			tv2.setText("品牌名称*");
			tv4.setText("涉及金额*");
		} else {
			complain_tv.setText("否");

			tv1.setText("商品名称");
			tv2.setText("品牌名称");
			tv4.setText("涉及金额");

		}
	}

	private void addButtonNavigator() {
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {

			@Override
			public void onButtonClick(String buttonKey) {
				// Only the "back" key is registered above, so any other key is ignored.
				if (buttonKey.equals("back")) {
					finish();
				}
			}
		});
	}

	private void showOccurDatePicker() {
		// Created once and reused on later taps, starting from the date this method is first
		// called, not from time_tv.
		if (datePickerDialog == null) {
			Calendar c = Calendar.getInstance();
			datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker datePicker, int year,
								int monthOfYear, int dayOfMonth) {
							// Same zero-padded year-MM-dd format as initView; monthOfYear is
							// zero-based, so 0 becomes "01".
							StringBuilder builder = new StringBuilder();
							builder.append(year);
							if ((monthOfYear + 1) < 10) {
								builder.append("-").append("0")
										.append(monthOfYear + 1);
							} else {
								builder.append("-").append(monthOfYear + 1);
							}
							if (dayOfMonth < 10) {
								builder.append("-").append("0")
										.append(dayOfMonth);
							} else {
								builder.append("-").append(dayOfMonth);
							}
							time_tv.setText(builder);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
					.get(Calendar.DAY_OF_MONTH));
		}
		datePickerDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the gallery chooser; a null data or a cancelled pick adds nothing.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			// Resolves the picked content Uri to a file path through the MediaStore DATA column;
			// the path becomes the view's tag, which getImageSrcs later reads back for upload.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			Bitmap bitmap = BitmapFactory.decodeFile(picturePath);

			// The thumbnail is scaled to the size of the add icon, so it matches the icon in the
			// flow layout.
			int w = imageAddIcon.getWidth();
			int h = imageAddIcon.getHeight();

			Bitmap bitmapNew = Utility.zoomDrawable(bitmap, w, h);

			ImageView imageView = new ImageView(this);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
					FlowLayout.LayoutParams.WRAP_CONTENT,
					FlowLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(15, 0, 0, 20);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageBitmap(bitmapNew);
			// initImageChooseEvent only opens the chooser while IMAGE_NUM is below 5, so the count
			// reaches at most 5 here.
			IMAGE_NUM++;
			imageView.setTag(picturePath);

			// Tapping a thumbnail removes it from the layout and lowers the count; since its tag
			// leaves with it, the picture is no longer uploaded.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					layoutCertificateImage.removeView(v);
					IMAGE_NUM--;
					if (IMAGE_NUM == 5) {
						tvtv.setText("图片数量已经达到上限");
					} else {
						tvtv.setText("还能上传" + (5 - IMAGE_NUM) + "张");
					}
				}
			});
			layoutCertificateImage.addView(imageView);

			// Updates the hint: at 5 pictures it reports the limit, otherwise it shows 5 minus the
			// count, for example 2 pictures gives 3 left.
			if (IMAGE_NUM == 5) {
				tvtv.setText("图片数量已经达到上限");
			} else {
				tvtv.setText("还能上传" + (5 - IMAGE_NUM) + "张");
			}
		} else if (requestCode == RESULT_LOAD_IMAGES && resultCode == RESULT_OK) {
			FileInputStream in;

			try {
				in = new FileInputStream(file);
				photo = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				// 没有拍到照片
				e.printStackTrace();
				// If the file cannot be opened, no thumbnail is added and IMAGE_NUM stays the
				// same.
				return;
			}

			int w = imageAddIcon.getWidth();
			int h = imageAddIcon.getHeight();

			Bitmap bitmapNew = Utility.zoomDrawable(photo, w, h);

			ImageView imageView = new ImageView(this);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
					FlowLayout.LayoutParams.WRAP_CONTENT,
					FlowLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(15, 0, 0, 20);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageBitmap(bitmapNew);
			IMAGE_NUM++;

			// The tag is the saved file's absolute path, the same kind of value the gallery branch
			// stores, so compressImages handles both alike.
			imageView.setTag(file.getAbsolutePath());

			Log.e("=========", file.getAbsolutePath());

			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					layoutCertificateImage.removeView(v);
					IMAGE_NUM--;
					if (IMAGE_NUM == 5) {
						tvtv.setText("图片数量已经达到上限");
					} else {
						tvtv.setText("还能上传" + (5 - IMAGE_NUM) + "张");
					}
				}
			});
			layoutCertificateImage.addView(imageView);

			if (IMAGE_NUM == 5) {
				tvtv.setText("图片数量已经达到上限");
			} else {
				tvtv.setText("还能上传" + (5 - IMAGE_NUM) + "张");
			}
		}
	}

	private void initDialog() {
		// Bottom-anchored dialog as wide as the screen, offering yes, no and cancel for sftwts.
		View view = getLayoutInflater().inflate(R.layout.complain_pop3, null);
		final Dialog dialog = new Dialog(this, R.style.DialogStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		final int screenW = getWindowManager().getDefaultDisplay()
				.getWidth();
		lp.width = screenW;
		window.setGravity(Gravity.BOTTOM);
		dialog.show();
		dialog.findViewById(R.id.tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Choosing yes sets sftwts to "1"; for a "举报" case the three labels gain an
				// asterisk to match the stricter checks in submitData.
				complain_tv.setText("是");
				sftwts = "1";
				if (info.getInfotype().equals("举报")) {
					tv1.setText("商品名称*");
					tv2.setText("品牌名称*");
					tv4.setText("涉及金额*");
				}
			}
		});
		dialog.findViewById(R.id.tv2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Choosing no resets sftwts to "0" and the labels return to plain text for
						// "举报" cases.
						complain_tv.setText("否");
						sftwts = "0";
						if (info.getInfotype().equals("举报")) {
							tv1.setText("商品名称");
							tv2.setText("品牌名称");
							tv4.setText("涉及金额");
						}
					}
				});
		dialog.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	private void initImageChooseEvent() {
		// The five-picture limit is checked here, before any chooser opens; at 5 only a toast
		// appears.
		if (IMAGE_NUM < 5) {
			new AlertDialog.Builder(this).setTitle("请选择上传方式")
					.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							Intent i1 = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 图片存放在SD卡12315/pic文件夹下
							String path = Environment
									.getExternalStorageDirectory().toString()
									+ "/12315/pic";
							File path1 = new File(path);
							// 如果文件夹不存在，则新建一个
							if (!path1.exists()) {
								// 新建文件夹
								path1.mkdirs();
							}

							// The file name is the current time in milliseconds plus ".png", and
							// the field is kept so onActivityResult can read the photo back.
							file = new File(path1, String
									.valueOf(System.currentTimeMillis())
									+ ".png");
							i1.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(file));

							startActivityForResult(i1, RESULT_LOAD_IMAGES);
						}
					})
					.setNegativeButton("相册", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							Intent i = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(i, RESULT_LOAD_IMAGE);
						}
					}).show();
		} else {
			Toast.makeText(this, "图片不能超过5张", 1000).show();
		}
	}

	/**
	 * Shows a toast for only the first empty field found, in the order goods, brand, money,
	 * content. "投诉" always needs all four, other types need all four when sftwts is "1", and
	 * otherwise only the content.
	 */
	private void submitData() {
		if (info.getInfotype().equals("投诉")) {
			if (goods_name_edt.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输商品名称", Toast.LENGTH_LONG).show();
			} else if (brand_name_edt.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输品牌名称", Toast.LENGTH_LONG).show();
			} else if (money_edt.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输涉及金额", Toast.LENGTH_LONG).show();
			} else {
				// Both salemode branches apply the same content check; getStringExtra("salemode")
				// must be non-null here.
				if (getIntent().getStringExtra("salemode").equals("11")) {
					if (content_edt.getText().toString().trim().equals("")) {
						Toast.makeText(this, "请输内容详情", Toast.LENGTH_LONG).show();
					} else {
						commit();
					}
				} else {
					if (content_edt.getText().toString().trim().equals("")) {
						Toast.makeText(this, "请输内容详情", Toast.LENGTH_LONG).show();
					} else {
						commit();
					}
				}
			}
		} else {
			if (sftwts.equals("1")) {
				if (goods_name_edt.getText().toString().trim().equals("")) {
					Toast.makeText(this, "请输商品名称", Toast.LENGTH_LONG).show();
				} else if (brand_name_edt.getText().toString().trim()
						.equals("")) {
					Toast.makeText(this, "请输品牌名称", Toast.LENGTH_LONG).show();
				} else if (money_edt.getText().toString().trim().equals("")) {
					Toast.makeText(this, "请输涉及金额", Toast.LENGTH_LONG).show();
				} else {
					if (getIntent().getStringExtra("salemode").equals("11")) {
						if (content_edt.getText().toString().trim().equals("")) {
							Toast.makeText(this, "请输内容详情", Toast.LENGTH_LONG).show();
						} else {
							commit();
						}
					} else {
						if (content_edt.getText().toString().trim().equals("")) {
							Toast.makeText(this, "请输内容详情", Toast.LENGTH_LONG).show();
						} else {
							commit();
						}
					}
				}
			} else {
				if (content_edt.getText().toString().trim().equals("")) {
					Toast.makeText(this, "请输内容详情", Toast.LENGTH_LONG).show();
				} else {
					commit();
				}
			}
		}
	}

	private void commit() {
		// The progress dialog is stored in the field so the response handler below can close it.
		dialog = new ProgressDialog(this, 0);
		dialog.setMessage("正在进行数据提交");
		dialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("casebh", info.getCasebh());
		params.put("clzt", "3");
		params.put("sfkxg", "0");
		params.put("jhzt", "1");
		// Most values are passed through from the intent extras unchanged; note that xfpt takes
		// the "qd" extra.
		params.put("nbxh", getIntent().getStringExtra("nbxh"));
		params.put("tdlx", getIntent().getStringExtra("tdlx"));
		params.put("dqdm", getIntent().getStringExtra("dqdm"));
		params.put("xfpt", getIntent().getStringExtra("qd"));
		params.put("sftwts", sftwts);
		params.put("sfbm", getIntent().getStringExtra("sfbm"));
		params.put("sffk", getIntent().getStringExtra("sffk"));
		params.put("invoptjc", getIntent().getStringExtra("invoptjc"));
		params.put("userdm", ContextUtil.getValue(this, "userdm"));
		params.put("invopt", getIntent().getStringExtra("invopt"));
		params.put("tel", getIntent().getStringExtra("tel"));
		params.put("addr", getIntent().getStringExtra("addr"));

		params.put("salemode", getIntent().getStringExtra("salemode"));

		params.put("wzmc", getIntent().getStringExtra("wzmc"));
		params.put("ordered", getIntent().getStringExtra("ordered"));

		// With sftwts "0" these fields are optional, so blanks are sent as "无" for the names and
		// "0" for the money rather than empty strings.
		if (sftwts.equals("0")) {
			params.put("mdsename", goods_name_edt.getText().toString().trim()
					.equals("") ? "无" : goods_name_edt.getText().toString()
					.trim());
			params.put("brandname", brand_name_edt.getText().toString().trim()
					.equals("") ? "无" : brand_name_edt.getText().toString()
					.trim());
			params.put("invoam", money_edt.getText().toString().trim()
					.equals("") ? "0" : money_edt.getText().toString().trim());
		} else {
			params.put("mdsename", goods_name_edt.getText().toString().trim());
			params.put("brandname", brand_name_edt.getText().toString().trim());
			params.put("invoam", money_edt.getText().toString().trim());
		}
		params.put("typespf", model_name_edt.getText().toString().trim());
		params.put("applidique", content_edt.getText().toString().trim());
		params.put("acctime", time_tv.getText().toString().trim());
		// sfimg only signals whether any pictures are attached; the pictures are sent separately
		// after the case is accepted.
		params.put("sfimg", IMAGE_NUM == 0 ? "0" : "1");
		params.put("infotype", info.getInfotype().equals("投诉") ? "1" : "2");
		params.put("xtsjlx", "1");

		for (String str : params.keySet()) {
			Log.e("提交的json格式", "key= " + str + " and value= " + params.get(str));
		}
		RequestParams paramsurl = new RequestParams(params);
		HttpUtil.post("case/submit.do", paramsurl,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = new String(responseBody);

						HttpResult result = HttpUtil.buildResult(response);

						if (result.isSuccess()) {
							// cxm is passed on to MainActivity as query_code, and the returned
							// casebh links each picture upload to this case.
							String query_code = result.getValueFromData("cxm");
							String casebh = result.getValueFromData("casebh");
							List<String> srcs = getImageSrcs();

							if (srcs.isEmpty()) {
								dialog.dismiss();
								toResultAct(query_code,
										getString(R.string.success_submit));

							} else {
								// compressImages skips pictures it cannot decode, so bytes may be
								// shorter than srcs, and uploadsLeft counts what is actually sent.
								List<byte[]> bytes = compressImages(srcs, casebh);
								int len = bytes.size();
								// 提交的进度框; 每张图片有自己的进度框, 全部成功后才打开结果
								dialog.dismiss();
								uploadsLeft = len;
								// Every picture failed to decode, so there is nothing to upload
								// and the result is shown at once.
								if (len == 0) {
									toResultAct(query_code, getString(R.string.success_submit));
								}

								// Starts all uploads together; each one lowers uploadsLeft on
								// success, and the last success opens the result.
								for (int i = 0; i < len; i++) {
									submitImages(i, bytes, srcs, casebh,
											query_code);
								}
							}
						} else {
							dialog.dismiss();
							Toast.makeText(ChangeInfoNextActivity.this,
									result.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dialog.dismiss();
						// A non-null error gets a generic message; otherwise the server's own
						// message is shown if the body parses.
						if (error != null) {
							Toast.makeText(
									ChangeInfoNextActivity.this,
									getString(R.string.error_submit),
									Toast.LENGTH_SHORT).show();
						} else {
							HttpResult result = HttpUtil
									.buildResult(responseBody);
							if (result != null) {
								Toast.makeText(ChangeInfoNextActivity.this,
										result.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
	}

	/**
	 * Uploads one image, bytes.get(i), as part "img" named "<i>.jpg", for example "0.jpg" and
	 * "1.jpg". commit calls this once per image, so several uploads can run at once; each one
	 * shows and closes its own progress dialog.
	 */
	private void submitImages(int i, List<byte[]> bytes, List<String> srcs,
			String casebh, final String queryCode) {
		final ProgressDialog dialog = new ProgressDialog(this, 0);
		dialog.setMessage(getString(R.string.upload_wait));
		dialog.show();

		String name = "img";
		RequestParams params = new RequestParams();
		params.put("casebh", casebh);
		params.setAutoCloseInputStreams(true);
		// setAutoCloseInputStreams makes the library close this ByteArrayInputStream once it has
		// been sent.
		params.put(name, new ByteArrayInputStream(bytes.get(i)), i + ".jpg");

		String url = "case/fileUpload.do";
		HttpUtil.post(url, params, 120000, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dialog.dismiss();
				String response = new String(responseBody);
				Log.d("HZIC", statusCode + " > " + response);
				HttpResult result = HttpUtil.buildResult(response);
				// The last upload to report success calls toResultAct.
				if (result.isSuccess() && --uploadsLeft == 0) {
					toResultAct(queryCode, getString(R.string.success_submit));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dialog.dismiss();
				// A failed upload does not lower uploadsLeft, so toResultAct is not reached from
				// the upload path once any picture fails.
				Log.d("图片结果", responseBody == null ? "" : new String(responseBody));
				Log.d("失败", statusCode + "");
				if (error != null) {
					Toast.makeText(ChangeInfoNextActivity.this,
							getString(R.string.error_submit), Toast.LENGTH_SHORT)
							.show();
					error.printStackTrace();
				} else {
					HttpResult result = HttpUtil.buildResult(responseBody);
					if (result != null) {
						Toast.makeText(ChangeInfoNextActivity.this,
								getString(R.string.error_image_submit),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	private void toResultAct(String queryCode, String tip) {
		Intent intent = new Intent(ChangeInfoNextActivity.this,
				MainActivity.class);
		// NEW_TASK together with CLEAR_TASK clears the existing task, so this screen and the
		// earlier form screens are not left on the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("query_code", queryCode);
		Toast.makeText(this, "提交成功", Toast.LENGTH_LONG).show();
		startActivity(intent);
	}

	/**
	 * Collects the tags of the thumbnails in display order; children with no tag are skipped.
	 */
	private List<String> getImageSrcs() {
		List<String> srcs = new ArrayList<String>();
		int count = layoutCertificateImage.getChildCount();

		for (int i = 0; i < count; i++) {
			ImageView imageView = (ImageView) layoutCertificateImage
					.getChildAt(i);
			Object src = imageView.getTag();
			if (src != null) {
				srcs.add(src.toString());
			}
		}
		return srcs;
	}

	private List<byte[]> compressImages(List<String> srcs, String casebh) {
		List<byte[]> files = new ArrayList<byte[]>();

		Bitmap bm = null;
		for (String src : srcs) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the size into outWidth and outHeight and returns no
			// bitmap.
			options.inJustDecodeBounds = true;
			bm = BitmapFactory.decodeFile(src, options);

			int w = options.outWidth;
			int h = options.outHeight;
			int minSideLength = Math.min(w, h);
			options.inSampleSize = ImageUtil.computeSampleSize(options,
					minSideLength, w * h);
			options.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(src, options);

			if (bm == null) {
				continue;
			}

			ByteArrayOutputStream bos = null;
			try {
				bos = new ByteArrayOutputStream();
				// JPEG at quality 30; each stream and bitmap is released in finally, so large
				// pictures do not pile up in memory.
				bm.compress(Bitmap.CompressFormat.JPEG, 30, bos);

				byte[] bytes = bos.toByteArray();
				files.add(bytes);

				Log.d("HZIC", "iamge length>" + (bytes.length / 1000) + "KB");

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
		return files;
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks from the four views registered in initListener; other views fall to
		// default and nothing happens.
		switch (v.getId()) {
		case R.id.btnOK:
			submitData();
			break;
		case R.id.complain_lyt:
			initDialog();
			break;
		case R.id.time:
			showOccurDatePicker();
			break;
		case R.id.imageAddIcon:
			initImageChooseEvent();
			break;

		default:
			break;
		}
	}

	/**
	 * 触笔屏按下会执行的方法
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only the first touch of a gesture is checked, before normal dispatch, so the touch still
		// reaches its target.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// 判断不是点击在输入区域
			if (isHideInput(v, event)) {
				HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * True only when the focused view is an EditText and the touch lies outside its bounds; edges
	 * count as outside because the comparisons are strict. For example, a field at left 40 and
	 * width 300 hides the keyboard for a touch at x 350.
	 */
	private boolean isHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击不能隐藏输入法
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null token, meaning the view had no window, does nothing; HIDE_NOT_ALWAYS skips the hide
	 * if the keyboard was opened explicitly.
	 */
	private void HideSoftInput(IBinder token) {
		// 隐藏输入框
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int arg2, int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs only for content_edt and keeps the counter in step as the user types, shown against
		// a cap of 200.
		tv.setText(s.length() + "/" + 200);
	}

}
