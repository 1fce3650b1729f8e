/*
 * Robolectric tests drive the complaint and report flows screen by screen: home tile, login,
 * notice, person, party and content screens, then submission, checking what StubServer stored.
 * Each step takes the intent the previous screen started with next and builds that activity with
 * start, so intents must be taken in the order the app starts them. Form input goes through type,
 * pickWheel, pickDate and the two photo helpers, which answer camera and gallery requests with PNG
 * files written on the spot. Submitted cases are read by reflection from StubServer's private
 * cases map and matched by query code. The static Gallery.path links photoFromGallery to the
 * Gallery provider.
 */
package com.gartezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartezo.android.activity.ComplainActivity;
import com.gartezo.android.activity.ComplainNextActivity;
import com.gartezo.android.activity.ComplainUserInfoActivity;
import com.gartezo.android.activity.InstructionActivity;
import com.gartezo.android.activity.LoginActivity;
import com.gartezo.android.activity.MainActivity;
import com.gartezo.android.activity.MakingComplaintsActivity;
import com.gartezo.android.activity.QueryCodeActivity;
import com.gartezo.android.activity.R;
import com.gartezo.android.entity.FormItem;
import com.gartezo.android.entity.ListItem;
import com.gartezo.android.ui.WheelView;
import com.gartezo.android.widget.NavigatorBar;
import com.gartezo.android.widget.TextWebView;
import com.gartezo.stub.StubServer;
import com.wefika.flowlayout.FlowLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 投诉和举报: 须知, 投诉人, 被投诉方, 内容和图片, 提交 */
@RunWith(RobolectricTestRunner.class)
public class ComplainTest {

	// 投诉: 第一格, 登录, 须知, 投诉人, 被投诉方 (网购), 内容, 拍照和相册各一张, 提交后回首页 (清掉之前的页面), 首页显示查询码
	@Test
	public void complaintFromTileOne() throws Exception {
		// A fresh user per test means the login screen always appears when a tile is clicked,
		// because notice expects LoginActivity next.
		String userdm = newUser();
		InstructionActivity notice = notice(userdm, R.id.RelativeLayout1);
		readToEnd(notice, "notice_invopt.htm");

		ComplainUserInfoActivity person = start(next(notice, ComplainUserInfoActivity.class));
		// The secrecy row is hidden for the complaint tile; reportFromTileTwo checks that it is
		// visible for the report tile.
		assertEquals(View.GONE, person.findViewById(R.id.secrecy).getVisibility());
		nav(person, "next");

		ComplainActivity party = start(next(person, ComplainActivity.class));
		type(party, R.id.business_name_edt, "演示");
		ListView hints = (ListView) party.findViewById(R.id.info_list);
		// Typing the name yields exactly one hint, and clicking it replaces the typed text with
		// the full name the hint carries.
		assertEquals(1, hints.getAdapter().getCount());
		hints.performItemClick(hints.getAdapter().getView(0, null, hints), 0, 0);
		assertEquals("杭州演示网络科技有限公司", text(party, R.id.business_name_edt));
		type(party, R.id.business_phone_edt, "057186000003");
		party.findViewById(R.id.rdbtn2).performClick();
		// On the complaint path, choosing rdbtn2 shows the deal section; partyRequiredFields
		// checks that the same button leaves it hidden for a report.
		assertEquals(View.VISIBLE, party.findViewById(R.id.deal).getVisibility());
		pickWheel(party, R.id.shopping, 1);
		assertEquals("京东", text(party, R.id.shopping_tv));
		type(party, R.id.website_name_edt, "演示旗舰店");
		type(party, R.id.order_name_edt, "JD20150301");
		party.findViewById(R.id.rdbtn6).performClick();
		nav(party, "next");

		ComplainNextActivity content = start(next(party, ComplainNextActivity.class));
		type(content, R.id.goods_name_edt, "连衣裙");
		type(content, R.id.brand_name_edt, "演示牌");
		type(content, R.id.model_name_edt, "M");
		type(content, R.id.money_edt, "199.5");
		pickDate(content, 2015, 2, 7);
		type(content, R.id.content_edt, "衣服有破洞");
		// The counter shows typed length over the limit: the five characters of the content give
		// "5/200".
		assertEquals("5/200", text(content, R.id.tv));
		photoByCamera(content);
		// The chooser's positive button starts the camera (see photoByCamera); the negative one,
		// clicked below, opens the gallery, which photoFromGallery then answers.
		content.findViewById(R.id.imageAddIcon).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		photoFromGallery(content);
		// Two photos are attached out of five allowed, so the label reports three remaining.
		assertEquals("还能上传3张", text(content, R.id.tvtv));
		content.findViewById(R.id.btnOK).performClick();

		// StubHost.waitFor gets the condition that the content screen has started its next
		// activity; peek leaves the intent in place for next to take.
		StubHost.waitFor(() -> shadowOf(content).peekNextStartedActivity() != null);
		// 两张都传完才回首页, 进度框都已关闭
		assertNoProgressShown();
		// Masking with taskFlags checks that both NEW_TASK and CLEAR_TASK are set without
		// requiring any other flag to be absent.
		Intent home = next(content, MainActivity.class);
		int taskFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(taskFlags, home.getFlags() & taskFlags);
		MainActivity main = start(home);
		// The query code is read from the screen the home activity opens, and it is the key used
		// to find the stored case.
		String cxm = text(start(next(main, QueryCodeActivity.class)), R.id.textQueryCode);
		Map<String, String> f = fields(cxm);
		// Fields may be stored before both images arrive, so the image count has its own wait
		// before the stored bytes are checked below.
		StubHost.waitFor(() -> images(cxm).size() == 2);
		idle();
		// After idling the main looper, no further activity may start from the content screen, so
		// submission leads to exactly one navigation.
		assertNull(shadowOf(content).getNextStartedActivity());
		// Expected stored values as key, value pairs. The last check below reads byte 1 of the
		// second stored image: both images were written as PNG, whose second byte is 0x50, so 0xD8
		// (the second byte of a JPEG's FF D8 header) shows the app re-encoded the image before
		// upload.
		assertStored(f, "infotype", "1", "userdm", userdm, "nbxh", "3301000003", "invopt", "杭州演示网络科技有限公司",
				"tel", "057186000003", "salemode", "11", "xfpt", "02", "tdlx", "0", "wzmc", "演示旗舰店", "invoptjc", "演示旗舰店",
				"ordered", "JD20150301", "mdsename", "连衣裙", "brandname", "演示牌", "typespf", "M", "invoam", "199.5",
				"acctime", "2015-03-07", "applidique", "衣服有破洞", "sfimg", "1", "sftwts", "0");
		// 上传的是压缩后的 JPEG
		assertEquals((byte) 0xD8, images(cxm).get(1)[1]);
	}


	// 举报: 第二格, 保密 (不动开关时按显示的 "否" 提交) 和反馈开关, 被举报方 (实体店, 地区), 选 "是" 后商品三项必填
	@Test
	public void reportFromTileTwo() throws Exception {
		// Report path from the second tile: the secrecy switch is left alone and the feedback
		// switch is clicked twice before moving on.
		String userdm = newUser();
		InstructionActivity notice = notice(userdm, R.id.RelativeLayout2);
		readToEnd(notice, "notice_report.htm");

		ComplainUserInfoActivity person = start(next(notice, ComplainUserInfoActivity.class));
		assertEquals(View.VISIBLE, person.findViewById(R.id.secrecy).getVisibility());
		person.findViewById(R.id.feedback_btn).performClick();
		person.findViewById(R.id.feedback_btn).performClick();
		nav(person, "next");

		ComplainActivity party = start(next(person, ComplainActivity.class));
		type(party, R.id.business_name_edt, "样例电器");
		// Wheel index 2 of the address picker gives "西湖区"; the stored addr is that district
		// followed by the detail address.
		pickWheel(party, R.id.business_address, 2);
		assertEquals("西湖区", text(party, R.id.business_address_tv));
		type(party, R.id.business_detail_address_edt, "文三路1号");
		pickWheel(party, R.id.shopping, 0);
		assertEquals("商场超市", text(party, R.id.shopping_tv));
		type(party, R.id.website_name_edt, "样例电器");
		nav(party, "next");

		ComplainNextActivity content = start(next(party, ComplainNextActivity.class));
		// Without the "是" choice the product name label has no asterisk; choosing it adds one,
		// marking the field as required.
		assertEquals("商品名称", text(content, R.id.tv1));
		content.findViewById(R.id.complain_lyt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv).performClick();
		assertEquals("是", text(content, R.id.complain_tv));
		assertEquals("商品名称*", text(content, R.id.tv1));
		type(content, R.id.goods_name_edt, "电水壶");
		type(content, R.id.brand_name_edt, "样例");
		type(content, R.id.money_edt, "89");
		type(content, R.id.content_edt, "无证经营");
		photoByCamera(content);
		content.findViewById(R.id.btnOK).performClick();

		StubHost.waitFor(() -> shadowOf(content).peekNextStartedActivity() != null);
		// Here the query code is taken from the home intent's query_code extra instead of from
		// QueryCodeActivity.
		String cxm = next(content, MainActivity.class).getStringExtra("query_code");
		Map<String, String> f = fields(cxm);
		assertEquals(1, images(cxm).size());
		// A null expected value means the key is absent from the stored fields: a report sends
		// neither nbxh nor tdlx.
		assertStored(f, "infotype", "2", "sfbm", "0", "sffk", "1", "sftwts", "1", "salemode", "2", "dqdm", "330106",
				"addr", "西湖区文三路1号", "xfpt", "03", "nbxh", null, "tdlx", null, "mdsename", "电水壶");
	}

	// 举报方式弹窗: 匿名 (投诉对象, 订单信息, 查询码), 实名 (先是举报人信息)
	@Test
	public void reportTypePopup() throws Exception {
		String userdm = newUser();
		InstructionActivity notice = notice(userdm, R.id.RelativeLayout2);
		// The report type popup on the notice screen is reached by reflection; the anonymous
		// choice leads to MakingComplaintsActivity with two fragment pages.
		popupChoice(notice, R.id.rbReportTypeAnon);
		MakingComplaintsActivity anon = start(next(notice, MakingComplaintsActivity.class));
		List<Fragment> pages = anon.getSupportFragmentManager().getFragments();
		assertEquals(2, pages.size());
		Fragment order = pages.get(1);
		fillParty(pages.get(0));
		fillOrder(order);
		// 打开相册又取消, 不占名额
		for (int i = 0; i < 5; i++) {
			// Each cancelled gallery pick is drained from both started-activity lists, so later
			// next calls and the two real picks below see the right intents.
			order.getView().findViewById(R.id.imageAddIcon).performClick();
			Intent pick = shadowOf(anon).getNextStartedActivityForResult().intent;
			shadowOf(anon).getNextStartedActivity();
			shadowOf(anon).receiveResult(pick, Activity.RESULT_CANCELED, null);
		}
		for (int i = 0; i < 2; i++) {
			order.getView().findViewById(R.id.imageAddIcon).performClick();
			photoFromGallery(anon);
		}
		submit(order);
		StubHost.waitFor(() -> shadowOf(anon).peekNextStartedActivity() != null);
		// Unlike the named flow below, the anonymous submit opens QueryCodeActivity.
		QueryCodeActivity code = start(next(anon, QueryCodeActivity.class));
		String cxm = text(code, R.id.textQueryCode);
		Map<String, String> f = fields(cxm);
		assertEquals(2, images(cxm).size());
		idle();
		assertNull(shadowOf(anon).getNextStartedActivity());
		// userid is stored as an empty string for the anonymous case, not left out.
		assertStored(f, "sfnm", "1", "userid", "", "infotype", "2", "invopt", "杭州样例电器商行", "tel", "057188000002",
				"salemode", "11", "wzmc", "样例商城", "ordered", "20150301", "acctime", "2015-03-07", "sfimg", "1");

		// The copy constructor reuses the notice screen's original intent and extras, starting a
		// second notice screen for the named run.
		notice = start(new Intent(notice.getIntent()));
		popupChoice(notice, R.id.rbReportTypeName);
		MakingComplaintsActivity named = start(next(notice, MakingComplaintsActivity.class));
		pages = named.getSupportFragmentManager().getFragments();
		assertEquals(3, pages.size());
		// The named flow adds a first page listing the user's own info; its first row shows the
		// name registered in newUser.
		ListView user = (ListView) pages.get(0).getView().findViewById(R.id.listViewUserInfo);
		assertEquals("张三", ((ListItem) user.getAdapter().getItem(0)).getDesc());
		fillParty(pages.get(1));
		fillOrder(pages.get(2));
		submit(pages.get(2));
		// The named submit shows a success alert instead of navigating; its positive button
		// finishes the activity and starts nothing else.
		StubHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& named.getString(R.string.success_submit).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(named.isFinishing());
		assertNull(shadowOf(named).getNextStartedActivity());
		// With null, stored returns the last case its loop visits, used here for the named case,
		// which has no query code on screen.
		f = fields((String) null);
		assertStored(f, "userdm", userdm, "sfnm", "0");
	}

	// 内容页必填项: 投诉四项, 举报只有内容 (选 "是" 时加商品三项); 没填的按 "无", "无", "0" 提交
	@Test
	public void contentRequiredFieldsPerType() throws Exception {
		// Each press of OK with an empty form shows the toast for the first missing field; filling
		// that field moves the next press to the next one, so the tips array is the app's
		// validation order.
		ComplainNextActivity complaint = content("0");
		String[] tips = { "请输商品名称", "请输品牌名称", "请输涉及金额", "请输内容详情" };
		int[] ids = { R.id.goods_name_edt, R.id.brand_name_edt, R.id.money_edt, R.id.content_edt };
		for (int i = 0; i < tips.length; i++) {
			complaint.findViewById(R.id.btnOK).performClick();
			assertEquals(tips[i], ShadowToast.getTextOfLatestToast());
			type(complaint, ids[i], "123");
		}
		// The loop fills the last field after the last press, so no submit succeeds and no
		// activity is started.
		assertNull(shadowOf(complaint).getNextStartedActivity());

		// A report requires only the content text until "是" is chosen.
		ComplainNextActivity report = content("1");
		report.findViewById(R.id.btnOK).performClick();
		assertEquals("请输内容详情", ShadowToast.getTextOfLatestToast());
		type(report, R.id.content_edt, "虚假宣传");
		report.findViewById(R.id.complain_lyt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv).performClick();
		report.findViewById(R.id.btnOK).performClick();
		assertEquals("请输商品名称", ShadowToast.getTextOfLatestToast());
		report.findViewById(R.id.complain_lyt).performClick();
		// Choosing tv2 removes the product requirement again; the amount label loses its asterisk,
		// shown by tv4 reading without one.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv2).performClick();
		assertEquals("涉及金额", text(report, R.id.tv4));
		report.findViewById(R.id.btnOK).performClick();
		StubHost.waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
		Map<String, String> f = fields(next(report, MainActivity.class).getStringExtra("query_code"));
		// Empty product fields are submitted as the defaults "无", "无" and "0", while typespf is
		// stored as an empty string.
		assertStored(f, "mdsename", "无", "brandname", "无", "invoam", "0", "typespf", "", "sftwts", "0", "sfimg", "0",
				"infotype", "2");
	}

	// 被投诉方必填项; 网购投诉要订单号并带退换货, 网购举报都不要
	@Test
	public void partyRequiredFields() throws Exception {
		// Pressing next with an empty form shows toasts in a fixed order: shop name, region,
		// detail address.
		ComplainActivity party = party("0");
		nav(party, "next");
		assertEquals("请输店铺名称或企业简称", ShadowToast.getTextOfLatestToast());
		type(party, R.id.website_name_edt, "某小店");
		nav(party, "next");
		assertEquals("请输入所在地区", ShadowToast.getTextOfLatestToast());
		pickWheel(party, R.id.business_address, 0);
		nav(party, "next");
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(party).getNextStartedActivity());
		type(party, R.id.business_detail_address_edt, "解放路9号");
		nav(party, "next");
		// A successful next on a physical shop passes the address as district plus detail ("上城区" +
		// "解放路9号"), the region code and qd "09", and no tdlx extra.
		Intent shop = next(party, ComplainNextActivity.class);
		assertEquals("上城区解放路9号", shop.getStringExtra("addr"));
		assertEquals("330102", shop.getStringExtra("dqdm"));
		assertEquals("09", shop.getStringExtra("qd"));
		assertNull(shop.getStringExtra("tdlx"));

		party.findViewById(R.id.rdbtn2).performClick();
		nav(party, "next");
		// Switching to online shopping on a complaint adds the order number as a required field
		// and sends tdlx "1" and qd "01".
		assertEquals("请输订单号", ShadowToast.getTextOfLatestToast());
		type(party, R.id.order_name_edt, "TB001");
		nav(party, "next");
		Intent web = next(party, ComplainNextActivity.class);
		assertEquals("1", web.getStringExtra("tdlx"));
		assertEquals("01", web.getStringExtra("qd"));

		// For a report, online shopping needs only the shop name: the deal section stays hidden
		// and no tdlx is sent.
		ComplainActivity report = party("1");
		report.findViewById(R.id.rdbtn2).performClick();
		assertEquals(View.GONE, report.findViewById(R.id.deal).getVisibility());
		type(report, R.id.website_name_edt, "某网店");
		nav(report, "next");
		assertNull(next(report, ComplainNextActivity.class).getStringExtra("tdlx"));
	}

	// 日期 yyyy-MM-dd; 图片最多五张, 点缩略图去掉, 只上传留下的
	@Test
	public void fivePhotosAndDateFormat() throws Exception {
		ComplainNextActivity content = content("0");
		// The date field starts at today's date in yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(content, R.id.time_tv));
		// DatePicker months are zero based: month 10 shows as 11, and month 0 as 01 with zero
		// padding.
		pickDate(content, 2014, 10, 25);
		assertEquals("2014-11-25", text(content, R.id.time_tv));
		pickDate(content, 2015, 0, 5);
		assertEquals("2015-01-05", text(content, R.id.time_tv));

		for (int i = 0; i < 5; i++) {
			photoByCamera(content);
		}
		// After five photos the label switches to the limit message instead of a remaining count.
		assertEquals("图片数量已经达到上限", text(content, R.id.tvtv));
		Dialog chooser = ShadowDialog.getLatestDialog();
		content.findViewById(R.id.imageAddIcon).performClick();
		assertEquals("图片不能超过5张", ShadowToast.getTextOfLatestToast());
		// The sixth click only shows a toast; the latest dialog is still the same instance, so no
		// chooser was opened.
		assertTrue(chooser == ShadowDialog.getLatestDialog());
		FlowLayout images = (FlowLayout) content.findViewById(R.id.layoutCertificateImage);
		// Clicking a thumbnail removes it: five become four, and the label shows one slot left.
		images.getChildAt(0).performClick();
		assertEquals(4, images.getChildCount());
		assertEquals("还能上传1张", text(content, R.id.tvtv));

		for (int id : new int[] { R.id.goods_name_edt, R.id.brand_name_edt, R.id.money_edt, R.id.content_edt }) {
			type(content, id, "123");
		}
		content.findViewById(R.id.btnOK).performClick();
		StubHost.waitFor(() -> shadowOf(content).peekNextStartedActivity() != null);
		String cxm = next(content, MainActivity.class).getStringExtra("query_code");
		assertEquals("2015-01-05", fields(cxm).get("acctime"));
		// Only the four remaining photos are uploaded.
		StubHost.waitFor(() -> images(cxm).size() == 4);
	}

	// ---------- 步骤 ----------

	/** 向替身服务器注册用户, 密码 pw1234 */
	private static String newUser() throws Exception {
		// The user code is unique per call through System.nanoTime; the server base URL comes from
		// the gartezo.server system property, which StubHost.start is expected to set.
		StubHost.start();
		String userdm = "cp" + System.nanoTime();
		// The password is sent Base64 encoded and the name URL-encoded as UTF-8; the other values
		// contain only ASCII letters and digits.
		String body = "userdm=" + userdm + "&phone=137" + (System.nanoTime() % 100000000) + "&sex=1&pwd="
				+ Base64.getEncoder().encodeToString("pw1234".getBytes()) + "&username=" + URLEncoder.encode("张三", "UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("gartezo.server") + "user/regist.do")
				.openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// Registration counts as successful only if the response body contains "ret":"0".
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"ret\":\"0\""));
		return userdm;
	}

	/** 首页点 tile, 未登录时先登录, 打开须知 */
	private static InstructionActivity notice(String userdm, int tile) throws Exception {
		// Clicking a tile with nobody logged in must lead to LoginActivity, since next asserts
		// that class.
		MainActivity main = startMain();
		main.findViewById(tile).performClick();
		LoginActivity login = start(next(main, LoginActivity.class));
		type(login, R.id.textUserdm, userdm);
		type(login, R.id.textPwd, "pw1234");
		login.findViewById(R.id.btnLogin).performClick();
		// Login completes asynchronously; once the login screen has started its next activity,
		// that activity must be the notice screen.
		StubHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return start(next(login, InstructionActivity.class));
	}

	/** 告知书: 确定按钮读到末尾才出现 */
	private static void readToEnd(InstructionActivity notice, String asset) {
		// The notice loads a local asset page whose OK button stays invisible until the page is
		// scrolled; 5000 pixels is used to reach the end.
		TextWebView web = (TextWebView) notice.findViewById(R.id.webViewInstruction);
		assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
		View ok = notice.findViewById(R.id.btnOK);
		assertEquals(View.INVISIBLE, ok.getVisibility());
		web.scrollTo(0, 5000);
		assertEquals(View.VISIBLE, ok.getVisibility());
		ok.performClick();
	}

	/**
	 * The popup is held in the private field popupReportType, so clicking one of its radio buttons
	 * needs reflection.
	 */
	private static void popupChoice(InstructionActivity notice, int id) throws Exception {
		((PopupWindow) field(InstructionActivity.class, notice, "popupReportType")).getContentView().findViewById(id)
				.performClick();
	}

	/** 表单中 key 一行的输入框 */
	private static TextView input(Fragment page, int listId, String key) {
		// Idling first lets posted list updates run so the adapter has its rows; rows are matched
		// by FormItem key, and a missing key fails the test.
		idle();
		ListAdapter adapter = ((ListView) page.getView().findViewById(listId)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			FormItem item = (FormItem) adapter.getItem(i);
			if (key.equals(item.getKey())) {
				return item.getItemView();
			}
		}
		throw new AssertionError("no row " + key);
	}

	/** 投诉对象: 名称从提示中选, 电话, 地址 */
	private static void fillParty(Fragment page) {
		// Focusing the name row shows the hint list; clicking position 1 fills the name from that
		// hint.
		input(page, R.id.listViewComplaintedObj, "invopt").requestFocus();
		ListView hints = (ListView) page.getView().findViewById(R.id.info_list);
		assertEquals(View.VISIBLE, hints.getVisibility());
		hints.performItemClick(hints.getAdapter().getView(1, null, hints), 1, 1);
		assertEquals("杭州样例电器商行", input(page, R.id.listViewComplaintedObj, "invopt").getText().toString());
		input(page, R.id.listViewComplaintedObj, "tel").setText("057188000002");
		EditText addr = (EditText) input(page, R.id.listViewComplaintedObj, "addr");
		addr.setText("湖墅路");
		// 选中全部再粘贴
		addr.setSelection(0, addr.length());
		addr.getText().replace(0, addr.length(), "湖墅南路8号");
		assertEquals("湖墅南路8号", addr.getText().toString());
	}

	/** 订单信息: 网购 (加网站名称和订单号), 商品, 日期, 内容 */
	private static void fillOrder(Fragment page) {
		// Clicking row 0 opens the sale mode popup; choosing online shopping grows the list to
		// seven rows, including wzmc and ordered.
		ListView goods = (ListView) page.getView().findViewById(R.id.listViewOrderInfo);
		goods.performItemClick(null, 0, 0);
		shadowOf(page.getActivity().getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rbSaleModeWeb).performClick();
		assertEquals(7, goods.getAdapter().getCount());
		assertEquals("网购", input(page, R.id.listViewOrderInfo, "salemode").getText().toString());
		input(page, R.id.listViewOrderInfo, "wzmc").setText("样例商城");
		input(page, R.id.listViewOrderInfo, "ordered").setText("20150301");
		input(page, R.id.listViewOrderInfo, "mdsename").setText("电饭煲");
		input(page, R.id.listViewOrderInfo, "brandname").setText("样例");
		input(page, R.id.listViewOrderInfo, "invoam").setText("299");
		((ListView) page.getView().findViewById(R.id.listViewPublicContent)).performItemClick(null, 0, 0);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(2015, 2, 7);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		assertEquals("2015-03-07", input(page, R.id.listViewPublicContent, "acctime").getText().toString());
		input(page, R.id.listViewPublicContent, "applidique").setText("无法加热");
	}

	/** 提交并在确认框中点确定 */
	private static void submit(Fragment page) {
		// Submission asks for confirmation first; idling afterwards runs the work the confirmation
		// posts.
		page.getView().findViewById(R.id.btnOK).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** 从投诉人页打开被投诉方页 */
	private static ComplainActivity party(String type) throws Exception {
		// Opens the person screen directly with a TYPE extra, skipping login and the notice: "0"
		// gives the complaint rules and "1" the report rules in these tests.
		StubHost.start();
		startMain();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplainUserInfoActivity.class);
		ComplainUserInfoActivity person = start(intent.putExtra("TYPE", type));
		nav(person, "next");
		return start(next(person, ComplainActivity.class));
	}

	/** 被投诉方只填必填项, 打开内容页 */
	private static ComplainNextActivity content(String type) throws Exception {
		// Fills only what a physical shop requires (name, region index 0, detail address) so the
		// content screen opens.
		ComplainActivity party = party(type);
		type(party, R.id.website_name_edt, "某小店");
		pickWheel(party, R.id.business_address, 0);
		type(party, R.id.business_detail_address_edt, "解放路9号");
		nav(party, "next");
		return start(next(party, ComplainNextActivity.class));
	}

	/**
	 * setup runs create, start and resume. Waiting for a non-empty first_login file makes sure the
	 * home screen's startup write is done before a test goes on.
	 */
	private static MainActivity startMain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		File file = main.getFileStreamPath("first_login");
		StubHost.waitFor(() -> file.exists() && file.length() > 0);
		return main;
	}

	/**
	 * The activity class comes from the intent's component; a T that doesn't match fails with
	 * ClassCastException at the caller.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Takes the next started intent off the shadow's queue, so each intent can be taken once; it
	 * must exist and target cls.
	 */
	private static Intent next(Activity activity, Class<?> cls) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Navigation buttons are found by view tag inside the NavigatorBar, such as "next".
	 */
	private static void nav(Activity activity, String key) {
		((NavigatorBar) activity.findViewById(R.id.navigtorbar)).findViewWithTag(key).performClick();
	}

	private static void type(Activity activity, int id, String s) {
		((EditText) activity.findViewById(id)).setText(s);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 滚轮滚到第 index 项后确定 */
	private static void pickWheel(Activity activity, int row, int index) {
		// The wheel opens as a popup that is found through the application shadow; index picks the
		// wheel row, and confirm applies it to the row's text view.
		activity.findViewById(row).performClick();
		PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
		((WheelView) pop.getContentView().findViewById(R.id.city)).setCurrentItem(index);
		pop.getContentView().findViewById(R.id.confirm).performClick();
	}

	private static void pickDate(Activity activity, int year, int month, int day) {
		// Idling after the positive button lets the date text update before the caller reads it.
		activity.findViewById(R.id.time).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** 拍照: 相机把照片写到 app 给的路径 */
	private static void photoByCamera(Activity activity) throws Exception {
		// The chooser's positive button requests the camera; the photo is written to the
		// EXTRA_OUTPUT path before RESULT_OK with no data is delivered, matching how the app reads
		// the file itself.
		activity.findViewById(R.id.imageAddIcon).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// 它也记在 startActivity 的记录里
		shadowOf(activity).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeImage(new File(out.getPath()), Color.RED);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** 提交和上传的进度框都已关闭 */
	static void assertNoProgressShown() {
		// Only progress dialogs count; other dialogs may still be showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
	}

	/** 相册 (已点开): 按 DATA 列给出图片路径 */
	static void photoFromGallery(Activity activity) throws Exception {
		File file = new File(activity.getCacheDir(), "gallery" + System.nanoTime() + ".png");
		writeImage(file, Color.BLUE);
		Gallery.path = file.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// 它也记在 startActivity 的记录里
		shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void writeImage(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** 相册的替身 */
	public static class Gallery extends ContentProvider {
		/**
		 * Shared with photoFromGallery; each call overwrites it, so a query returns the file of
		 * the last gallery pick.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores uri and selection and returns one row holding the path; MatrixCursor.addRow
			// needs one value per projected column, so the app's query must ask for exactly one
			// column.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		// 其余不用
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	// ---------- 替身服务器上的案件 (StubServer.cases) ----------

	/** 查询码为 cxm 的案件, null 时为最近的 */
	private static Object stored(String cxm) throws Exception {
		// The last matching case wins, and with null every case matches; if none matches,
		// assertNotNull fails.
		Object found = null;
		for (Object c : ((Map<?, ?>) field(StubServer.class, null, "cases")).values()) {
			found = cxm == null || cxm.equals(fields(c).get("cxm")) ? c : found;
		}
		assertNotNull(found);
		return found;
	}

	/**
	 * Each stored case keeps its submitted form values in a private fields map.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, String> fields(Object c) throws Exception {
		return (Map<String, String>) field(c.getClass(), c, "fields");
	}

	/**
	 * Looks the case up by query code, or takes the last case when cxm is null.
	 */
	private static Map<String, String> fields(String cxm) throws Exception {
		return fields(stored(cxm));
	}

	/**
	 * Images are kept as raw byte arrays in the imgs field of the nested StubServer$Case class, in
	 * the order the map stores them.
	 */
	@SuppressWarnings("unchecked")
	private static List<byte[]> images(String cxm) throws Exception {
		return (List<byte[]>) field(Class.forName("com.gartezo.stub.StubServer$Case"), stored(cxm), "imgs");
	}

	/**
	 * Works on private members; obj is null for static fields, as with StubServer.cases.
	 */
	private static Object field(Class<?> cls, Object obj, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(obj);
	}

	/** 键, 值, ... (null: 没有提交) */
	private static void assertStored(Map<String, String> f, String... kv) {
		// Walks the arguments as pairs, using the key as the failure message; an odd count throws
		// ArrayIndexOutOfBoundsException, and a null value expects the key to be missing.
		for (int i = 0; i < kv.length; i += 2) {
			assertEquals(kv[i], kv[i + 1], f.get(kv[i]));
		}
	}

}
