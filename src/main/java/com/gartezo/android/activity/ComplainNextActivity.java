/*
 * Second step of a complaint or report form: the "TYPE" intent extra, "0" for a consumer complaint
 * and anything else for a report, sets the title, which rows are shown and which fields are
 * required. The user fills in text fields, picks a date, can set the sftwts flag through a bottom
 * dialog, and can attach up to five images from the camera or gallery. Each image is kept as an
 * ImageView child of the flow layout, with its file path as the view's tag. On submit, the form is
 * checked and posted together with many intent extras to case/submit.do. On success, each attached
 * image is recompressed and uploaded against the returned case number, and MainActivity opens once
 * uploadsLeft reaches zero.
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
import java.util.Set;

import org.apache.http.Header;

/**
 * Acts as the click listener for the submit button, the date row, the sftwts row and the add-image
 * icon, and as the TextWatcher that drives the content length counter.
 */
public class ComplainNextActivity extends Activity implements OnClickListener,TextWatcher{
	private EditText goods_name_edt,brand_name_edt,model_name_edt,money_edt,content_edt;
	private TextView complain_tv,time_tv,complain,tvtv,tv,tv1,tv2,tv4;
	private RelativeLayout time,complain_lyt;
	private Button btnOK;
	private NavigatorBar navigatorBar;
	private ImageView imageAddIcon;
	private FlowLayout layoutCertificateImage;
	/**
	 * Number of thumbnails now in layoutCertificateImage. It goes up for each returned image and
	 * down when a thumbnail is tapped away. It caps the picker at 5 and decides the sfimg flag
	 * sent on commit.
	 */
	private int IMAGE_NUM = 0;
	/**
	 * Request codes that onActivityResult branches on: 1 for a gallery pick, 2 for a camera
	 * capture.
	 */
	private int RESULT_LOAD_IMAGE = 1;
	private int RESULT_LOAD_IMAGES = 2;
	/**
	 * Set by the camera button just before the capture intent starts, then read back in
	 * onActivityResult. It has to hold the same target file until the result arrives.
	 */
	private File file;
	private Bitmap photo;
	private ProgressDialog dialog;
	/**
	 * Set to the number of compressed images once the case is accepted. It is decremented only by
	 * a successful upload, and the result screen opens when it reaches zero.
	 */
	private int uploadsLeft;// 还没有成功的图片上传数
	/**
	 * Either "0" or "1", set from the dialog. In report mode "1" makes goods, brand and amount
	 * required. On commit it also decides whether blank fields get default values.
	 */
	private String sftwts = "0";
	/**
	 * Created lazily and then reused, so reopening it shows the date the user last picked.
	 */
	private DatePickerDialog datePickerDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain_next_view);
		navigatorBar = (NavigatorBar)findViewById(R.id.navigtorbar);
		// Every read of the TYPE extra calls equals on it, so callers must supply it; a missing
		// extra throws NullPointerException.
		if(getIntent().getStringExtra("TYPE").equals("0")){//消费投诉
			navigatorBar.setTitle("投诉内容");
		}else{
			navigatorBar.setTitle("举报内容");
		}
		// initListener must run after initView, because it attaches listeners to fields that
		// initView assigns.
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
		goods_name_edt = (EditText)findViewById(R.id.goods_name_edt);
		brand_name_edt = (EditText)findViewById(R.id.brand_name_edt);
		model_name_edt = (EditText)findViewById(R.id.model_name_edt);
		money_edt = (EditText)findViewById(R.id.money_edt);
		
		content_edt = (EditText)findViewById(R.id.content_edt);
		
		time = (RelativeLayout)findViewById(R.id.time);
		complain_lyt = (RelativeLayout)findViewById(R.id.complain_lyt);
		time_tv = (TextView)findViewById(R.id.time_tv);
		// Fills the date row with today as year-MM-dd. Calendar.MONTH is zero-based, hence the +1.
		// A month index of 2 and day 5 give "-03-05" after the year.
		Calendar calendar = Calendar.getInstance();
		StringBuilder builder = new StringBuilder();
		builder.append(calendar.get(Calendar.YEAR));
		if((calendar.get(Calendar.MONTH) + 1)<10){
			builder.append("-").append("0").append(calendar.get(Calendar.MONTH) + 1);
		}else{
			builder.append("-").append(calendar.get(Calendar.MONTH) + 1);
		}
		if((calendar.get(Calendar.DAY_OF_MONTH))<10){
			builder.append("-").append("0").append(calendar.get(Calendar.DAY_OF_MONTH));
		}else{
			builder.append("-").append(calendar.get(Calendar.DAY_OF_MONTH));
		}
		
		time_tv.setText(builder);
		complain = (TextView)findViewById(R.id.complain);
		complain_tv = (TextView)findViewById(R.id.complain_tv);
		tvtv = (TextView)findViewById(R.id.tvtv);
		tv = (TextView)findViewById(R.id.tv);//内容字数
		
		tv1 = (TextView)findViewById(R.id.tv1);//商品名称
		tv2 = (TextView)findViewById(R.id.tv2);//品牌名称
		tv4 = (TextView)findViewById(R.id.tv4);//涉及金额
		
		btnOK = (Button)findViewById(R.id.btnOK);
		imageAddIcon = (ImageView)findViewById(R.id.imageAddIcon);
		layoutCertificateImage = (FlowLayout)findViewById(R.id.layoutCertificateImage);
		
		// A consumer complaint hides the sftwts question. A report shows it, with the three labels
		// unstarred because those fields stay optional until the user answers "yes".
		if(getIntent().getStringExtra("TYPE").equals("0")){//消费投诉
			complain.setVisibility(View.GONE);
			complain_lyt.setVisibility(View.GONE);
		}else{
			tv1.setText("商品名称");
			tv2.setText("品牌名称");
			tv4.setText("涉及金额");
		}
	}
	private void addButtonNavigator(){
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String key) {
				// The only button registered is "back", so this is the only key handled.
				if (key.equals("back")) {
					finish();
				}
			}
		});
	}
	private void showOccurDatePicker(){
		// Seeded with today's date only on first use; later calls show the same dialog instance.
		if(datePickerDialog == null){
			Calendar c = Calendar.getInstance();
			datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year,int month, int dayOfMonth) {
						// Uses the same zero-padding as initView, so acctime has one format
						// whether it is the default or a picked date.
						StringBuilder builder = new StringBuilder();
						builder.append(year);
						if((month + 1)<10){
							builder.append("-").append("0").append(month + 1);
						}else{
							builder.append("-").append(month + 1);
						}
						if(dayOfMonth<10){
							builder.append("-").append("0").append(dayOfMonth);
						}else{
							builder.append("-").append(dayOfMonth);
						}
						time_tv.setText(builder);
					}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
		}
		datePickerDialog.show();
	}
	/**
	 *获取返回的图片 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery result: the returned content URI is resolved to a file path through the
		// MediaStore DATA column. That path becomes the tag that getImageSrcs later uploads.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
			// The thumbnail is built from the add icon's current width and height, so the icon
			// must already be laid out.
			int bw = imageAddIcon.getWidth();
			int bh = imageAddIcon.getHeight();
			Bitmap bitmapNew = Utility.zoomDrawable(bitmap, bw, bh);
			
			final ImageView imageView = new ImageView(this);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(15, 0, 0, 20);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageBitmap(bitmapNew);	
			// The count goes up before the label updates, and the label shows 5 minus the count.
			// Adding a third image gives a remaining count of 2.
			IMAGE_NUM = IMAGE_NUM + 1;
			imageView.setTag(picturePath);
			Log.e("=========", picturePath);
			// Tapping a thumbnail removes it from the layout. Since getImageSrcs reads only the
			// current children, this also drops its path from the upload.
			imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						layoutCertificateImage.removeView(v);
						IMAGE_NUM = IMAGE_NUM -1;
						if(IMAGE_NUM == 5){
							tvtv.setText("图片数量已经达到上限");
						}else{
							tvtv.setText("还能上传" + (5 - IMAGE_NUM) + "张");
						}
					}
			});
			layoutCertificateImage.addView(imageView);
			if(IMAGE_NUM==5){
				tvtv.setText("图片数量已经达到上限");
			}else{
				tvtv.setText("还能上传" + (5 - IMAGE_NUM) + "张");
			}
		} else if(requestCode==RESULT_LOAD_IMAGES  && resultCode == RESULT_OK ){
			
			// If the file cannot be opened, FileNotFoundException is caught as an IOException and
			// the method returns without adding a thumbnail or changing the count.
			try {
				FileInputStream in = new FileInputStream(file);
				photo = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				// 没有拍到照片
				e.printStackTrace();
				return;
			}
			int bw= imageAddIcon.getWidth();
			int bh = imageAddIcon.getHeight();
			Bitmap bitmapNew = Utility.zoomDrawable(photo, bw, bh);
			
			final ImageView imageView = new ImageView(this);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(15, 0, 0, 20);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageBitmap(bitmapNew);
			IMAGE_NUM = IMAGE_NUM + 1;
			// The absolute path of the captured file is the tag later read for upload.
			imageView.setTag(file.getAbsolutePath());
			Log.e("=========", file.getAbsolutePath());
			imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						layoutCertificateImage.removeView(v);
						IMAGE_NUM = IMAGE_NUM -1;
						if(IMAGE_NUM==5){
							tvtv.setText("图片数量已经达到上限");
						}else{
							tvtv.setText("还能上传" + (5 - IMAGE_NUM) + "张");
						}
					}
			});
			layoutCertificateImage.addView(imageView);
			if(IMAGE_NUM==5){
				tvtv.setText("图片数量已经达到上限");
			}else{
				tvtv.setText("还能上传" + (5 - IMAGE_NUM) + "张");
			}
		}
	}
	/**
	 * 打开投诉成立对话框
	 */
	private void initDialog() {
		// Bottom sheet at full screen width that asks the sftwts question; a touch outside closes
		// it.
		final View view = getLayoutInflater().inflate(R.layout.complain_pop3,null);
		final Dialog dialog = new Dialog(this, R.style.DialogStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		int screenW = getWindowManager().getDefaultDisplay().getWidth();
		lp.width = screenW;
		window.setGravity(Gravity.BOTTOM);
		dialog.show();

		// "Yes" sets sftwts to "1", and in report mode it stars the three labels to show they are
		// now required. "No" below reverses both. Cancel leaves the current answer unchanged.
		dialog.findViewById(R.id.tv).setOnClickListener(new OnClickListener() {//是
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				complain_tv.setText("是");
				sftwts = "1";
				if(getIntent().getStringExtra("TYPE").equals("1")){
					tv1.setText("商品名称*");
					tv2.setText("品牌名称*");
					tv4.setText("涉及金额*");
				}
			}
		});

		dialog.findViewById(R.id.tv2).setOnClickListener(new OnClickListener() {//否
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				complain_tv.setText("否");
				sftwts = "0";
				if(getIntent().getStringExtra("TYPE").equals("1")){
					tv1.setText("商品名称");
					tv2.setText("品牌名称");
					tv4.setText("涉及金额");
				}
			}
		});

		dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {//取消
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}
	private void initImageChooseEvent() {
		// The five-image limit is enforced only here, before either source is offered.
		if(IMAGE_NUM<5){
			new AlertDialog.Builder(ComplainNextActivity.this)//拍照或相册
				.setTitle("请选择上传方式")
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						
						Intent i = new Intent("android.media.action.IMAGE_CAPTURE"); 
						// Creates the capture directory under external storage if needed, and
						// names each shot after the current time in milliseconds so captures do
						// not overwrite one another.
						String filepath = Environment.getExternalStorageDirectory().toString() + "/" + "12315" + "/" + "pic";
						File myfile = new File(filepath);
						if (!myfile.exists()) {
							myfile.mkdirs();
						}
						file =new File(myfile,System.currentTimeMillis()+".png");
						i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						startActivityForResult(i, RESULT_LOAD_IMAGES);
				 	}
				})
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, RESULT_LOAD_IMAGE);
					}
				})
				.show();
		}else{
			Toast.makeText(ComplainNextActivity.this, "图片不能超过5张", 1000).show();
		}
	}
	/**
	 * Checks run in order, and the first empty field shows a toast and stops. A consumer
	 * complaint, or a report with sftwts "1", needs goods, brand, amount and then content. A
	 * report with sftwts "0" needs only content. Both salemode branches run the same content
	 * check, and both read the salemode extra.
	 */
	private void submitData() {
		if(getIntent().getStringExtra("TYPE").equals("0")){//消费投诉
			if(goods_name_edt.getText().toString().trim().equals("")){
				Toast.makeText(this, "请输商品名称", Toast.LENGTH_LONG).show();
			}else if(brand_name_edt.getText().toString().trim().equals("")){
				Toast.makeText(this, "请输品牌名称", Toast.LENGTH_LONG).show();
			}else if(money_edt.getText().toString().trim().equals("")){
				Toast.makeText(this, "请输涉及金额", Toast.LENGTH_LONG).show();
			}else{
				if(getIntent().getStringExtra("salemode").equals("11")){
					if(content_edt.getText().toString().trim().equals("")){
						Toast.makeText(this, "请输内容详情", Toast.LENGTH_LONG).show();
					}else{
						commit();
					}
				}else{
					if(content_edt.getText().toString().trim().equals("")){
						Toast.makeText(this, "请输内容详情", Toast.LENGTH_LONG).show();
					}else{
						commit();
					}
				}
			}
		}else{
			if(sftwts.equals("1")){
				if(goods_name_edt.getText().toString().trim().equals("")){
					Toast.makeText(this, "请输商品名称", Toast.LENGTH_LONG).show();
				}else if(brand_name_edt.getText().toString().trim().equals("")){
					Toast.makeText(this, "请输品牌名称", Toast.LENGTH_LONG).show();
				}else if(money_edt.getText().toString().trim().equals("")){
					Toast.makeText(this, "请输涉及金额", Toast.LENGTH_LONG).show();
				}else{
					if(getIntent().getStringExtra("salemode").equals("11")){
						if(content_edt.getText().toString().trim().equals("")){
							Toast.makeText(this, "请输内容详情", Toast.LENGTH_LONG).show();
						}else{
							commit();
						}
					}else{
						if(content_edt.getText().toString().trim().equals("")){
							Toast.makeText(this, "请输内容详情", Toast.LENGTH_LONG).show();
						}else{
							commit();
						}
					}
					
				}
			}else{
				if(content_edt.getText().toString().trim().equals("")){
					Toast.makeText(this, "请输内容详情", Toast.LENGTH_LONG).show();
				}else{
					commit();
				}
			}
			
		}
		
	}
	private void commit() {
		// Kept in a field so the response callbacks can dismiss it.
		dialog = new ProgressDialog(this,ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("正在进行数据提交");
		dialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("nbxh", getIntent().getStringExtra("nbxh"));//内部序号
		params.put("tdlx", getIntent().getStringExtra("tdlx"));//投诉类型
		params.put("dqdm", getIntent().getStringExtra("dqdm"));//地区代码
		// Sent under the key xfpt but read from the extra named "qd".
		params.put("xfpt", getIntent().getStringExtra("qd"));//消费平台
		params.put("sftwts", sftwts);//是否投诉人
		params.put("sfbm", getIntent().getStringExtra("sfbm"));//是否保密
		params.put("sffk", getIntent().getStringExtra("sffk"));//是否反馈
		params.put("invoptjc", getIntent().getStringExtra("invoptjc"));//被投诉简称  运营商简称
		params.put("userdm", ContextUtil.getValue(this, "userdm"));//用户代码
		params.put("invopt", getIntent().getStringExtra("invopt"));//被投诉名称
		params.put("tel", getIntent().getStringExtra("tel"));//手机
		params.put("addr", getIntent().getStringExtra("addr"));//通信地址

		params.put("salemode", getIntent().getStringExtra("salemode"));//销售方式   ---选择的小类
		params.put("wzmc", getIntent().getStringExtra("wzmc"));//网址
		params.put("ordered", getIntent().getStringExtra("ordered"));//发生时间
		// With sftwts "0", blank fields are replaced: goods and brand become "无" and the amount
		// becomes "0". With "1", validation has already made sure they are non-empty.
		if(sftwts.equals("0")){
			params.put("mdsename",goods_name_edt.getText().toString().trim().equals("")?"无":goods_name_edt.getText().toString().trim());//商品名称
			params.put("brandname",brand_name_edt.getText().toString().trim().equals("")?"无":brand_name_edt.getText().toString().trim());//品牌名称
			params.put("invoam",money_edt.getText().toString().trim().equals("")?"0":money_edt.getText().toString().trim());//涉及金额
		}else{
			params.put("mdsename",goods_name_edt.getText().toString().trim());//商品名称
			params.put("brandname",brand_name_edt.getText().toString().trim());//品牌名称
			params.put("invoam",money_edt.getText().toString().trim());//涉及金额
		}
		
		
		params.put("typespf", model_name_edt.getText().toString().trim());//型号
		params.put("applidique", content_edt.getText().toString().trim());//投诉描述
		params.put("acctime", time_tv.getText().toString().trim());//提出日期
		// Only the thumbnail count matters here: 0 sends "0", and any other count sends "1".
		params.put("sfimg", IMAGE_NUM==0?"0":"1");//是否上传照片
		
		// TYPE "0" maps to infotype "1"; any other TYPE maps to "2".
		params.put("infotype", getIntent().getStringExtra("TYPE").equals("0")?"1":"2");
		params.put("xtsjlx", "1");

		Set<String> keys = params.keySet(); 
		for(String s:keys){
			Log.e("提交的json格式", "key= "+ s + " and value= " + params.get(s));
		}
		RequestParams reqparams = new RequestParams(params);
		// onSuccess covers HTTP success only. hr.isSuccess then decides whether the server
		// accepted the case.
		HttpUtil.post("case/submit.do", reqparams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				HttpResult hr = HttpUtil.buildResult(result);

				if (hr.isSuccess()) {
					String code = hr.getValueFromData("cxm");
					String caseNumber = hr.getValueFromData("casebh");
					
					List<String> images = getImageSrcs();
					// With no images, the result screen opens from here; otherwise it opens from
					// the last image upload's success handler.
					if (images.isEmpty()) {
						dialog.dismiss();
						toResultAct(code, getString(R.string.success_submit));
					}else{
						// compressImages skips any file that fails to decode, so imageData can be
						// shorter than images. uploadsLeft is therefore taken from imageData, and
						// if nothing could be compressed the result screen opens at once.
						List<byte[]> imageData = compressImages(images, caseNumber);
						// 提交的进度框; 每张图片有自己的进度框, 全部成功后才打开结果
						dialog.dismiss();
						uploadsLeft = imageData.size();
						if (uploadsLeft == 0) {
							toResultAct(code, getString(R.string.success_submit));
						}
						// All uploads start together, each with its own progress dialog.
						// uploadsLeft is set before this loop because each success callback
						// decrements it.
						for(int i=0,size = imageData.size();i<size;i++){
							submitImages(i, imageData, images, caseNumber, code);
						}
					}
				} else {
					dialog.dismiss();
					Toast.makeText(ComplainNextActivity.this, hr.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A non-null error gives a generic toast. Otherwise the body is parsed and its
				// message is shown if parsing returns a result.
				dialog.dismiss();
				if (error != null) {
					Toast.makeText(ComplainNextActivity.this, getString(R.string.error_submit), Toast.LENGTH_SHORT).show();
				}else{
					HttpResult hr = HttpUtil.buildResult(responseBody);
					if (hr != null) {
						Toast.makeText(ComplainNextActivity.this, hr.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	

	/**
	 * Posts one image as a multipart part named "img" with file name index plus ".jpg", along with
	 * the case number, using a longer timeout value of 120000.
	 */
	private void submitImages(int i, List<byte[]> imageData,List<String> images, String caseNumber, final String code) {
		final ProgressDialog dialog = new ProgressDialog(this,ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.upload_wait));
		dialog.show();
		String filename = "img";
		RequestParams params = new RequestParams();
		params.put("casebh", caseNumber);
		params.setAutoCloseInputStreams(true);
		params.put(filename, new ByteArrayInputStream(imageData.get(i)), i+".jpg");
		String interfaceName = "case/fileUpload.do";
		HttpUtil.post(interfaceName, params,120000,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				dialog.dismiss();
				String result = new String(responseBody);
				Log.d("HZIC", statusCode + " > " + result);
				HttpResult hr = HttpUtil.buildResult(result);
				// 全部上传成功
				if (hr.isSuccess() && --uploadsLeft == 0) {
					toResultAct(code, getString(R.string.success_submit));
				} 
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				dialog.dismiss();
				Log.d("图片结果",responseBody != null ? new String(responseBody) : "");
				Log.d("失败",statusCode+"");
				// On failure the user sees a toast and the counter is left unchanged.
				if (error != null) {
					Toast.makeText(ComplainNextActivity.this, getString(R.string.error_submit), Toast.LENGTH_SHORT).show();
					error.printStackTrace();
				} else {
					HttpResult hr = HttpUtil.buildResult(responseBody);
					if (hr != null) {
						Toast.makeText(ComplainNextActivity.this, getString(R.string.error_image_submit), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	/**
	 * 提交成功后跳转到主页面
	 */
	private void toResultAct(String code, String result) {
		Intent intent = new Intent(ComplainNextActivity.this, MainActivity.class);
		// Clears the task and starts MainActivity with the query code from the submit response.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("query_code", code);
		Toast.makeText(ComplainNextActivity.this, "提交成功", Toast.LENGTH_LONG).show();
		startActivity(intent);
	}
	/**
	 * 获取image图片的路径
	 */
	private List<String> getImageSrcs() {
		// Collects the tag of each child in layout order. The cast assumes every child is an
		// ImageView, and children with no tag are skipped.
		List<String> images = new ArrayList<String>();
		int childs = layoutCertificateImage.getChildCount();
		for (int i = 0; i < childs; i++) {
			ImageView iv = (ImageView) layoutCertificateImage.getChildAt(i);
			Object src = iv.getTag();
			if (src != null) {
				images.add(src.toString());
			}
		}
		return images;
	}
	private List<byte[]> compressImages(List<String> images, String caseNumber) {
		List<byte[]> imageData = new ArrayList<byte[]>();
		for (String image : images) {
			// Decodes in two passes: the first reads only the bounds, then a sample size from
			// ImageUtil.computeSampleSize, given the shorter side and the pixel count, is used for
			// the real decode.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(image, opt);
			int width = opt.outWidth;
			int height = opt.outHeight;
			Bitmap bm = null;
			int minSideLength = Math.min(width, height);
			opt.inSampleSize = ImageUtil.computeSampleSize(opt, minSideLength, width * height);
			opt.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(image, opt);
			if (bm != null) {
				ByteArrayOutputStream bos = null;
				try {
					bos = new ByteArrayOutputStream();
					// Re-encodes as JPEG at quality 30. The bitmap is recycled in finally, whether
					// or not compression succeeds.
					bm.compress(Bitmap.CompressFormat.JPEG, 30, bos);
					byte[] data = bos.toByteArray();
					imageData.add(data);
					// Logs the size as whole kilobytes by integer division; 45600 bytes logs as
					// 45.
					Log.d("HZIC", "iamge length>" + (data.length / 1000) + "KB");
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
		return imageData;
	}
	@Override
	public void onClick(View view) {
		// Only the four views registered in initListener reach this switch.
		switch (view.getId()) {
			case R.id.btnOK://提交
				submitData();
				break;
			case R.id.complain_lyt:
				initDialog();
				break;
			case R.id.time:
				showOccurDatePicker();
				break;
			case R.id.imageAddIcon://点击添加图片，拍照或者相片
				initImageChooseEvent();
				break;
		}
	}
	/**
	 * 点击输入框以外的区域时隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On each touch-down, hides the keyboard if an EditText has focus and the touch falls
		// outside it. The event is always passed on, so normal handling still runs.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, event)) {
				HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}
	/**
	 *  判断触摸点是否在当前输入框之外
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		// Compares the touch point with the focused view's bounds taken from getLocationInWindow.
		// The comparisons are strict, so a touch exactly on an edge counts as outside.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top&& ev.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	/**
	 *  隐藏虚拟键盘
	 */
	private void HideSoftInput(IBinder token) {
		// A null token, such as from a view detached from its window, skips the call.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		// Shows the current length over 200; 35 characters display as "35/200". This method only
		// displays the count and does not cap the length.
		tv.setText(s.length()+"/"+200);
	}
	@Override
	public void afterTextChanged(Editable s) {
	} 
}
