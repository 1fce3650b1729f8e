/*
 * Exercises the case-progress screens against a stub server that the whole JVM shares. Before each
 * test a fresh user is registered directly over HTTP, and its login state is written into the
 * app's stored values the way the login screen does it. Cases are submitted over HTTP too, through
 * newCase. The tests then walk the home page, user centre, report and complaint lists, case detail
 * and the change screens, taking each started intent with next and building the following activity
 * from it. Results are checked in the views and again by querying the server through post, with
 * background loads awaited through StubHost.waitFor.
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
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gartezo.android.activity.CaseItemandMsgActivity;
import com.gartezo.android.activity.ChangeInfoActivity;
import com.gartezo.android.activity.ChangeInfoNextActivity;
import com.gartezo.android.activity.ChangeUserInfoActivity;
import com.gartezo.android.activity.ComplaintsActivity;
import com.gartezo.android.activity.LoginActivity;
import com.gartezo.android.activity.MainActivity;
import com.gartezo.android.activity.R;
import com.gartezo.android.activity.ReportsActivity;
import com.gartezo.android.activity.UserCenterActivity;
import com.gartezo.android.entity.ListItem;
import com.gartezo.android.entity.User;
import com.gartezo.android.ui.WheelView;
import com.gartezo.android.util.ContextUtil;
import com.gartezo.android.util.HttpUtil;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Progress: my cases, case detail and messages, changing a case, and the push notification; and the checks they make. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

	// 服务器在 JVM 内共用: 每个测试用新的用户
	private static final int BASE = new Random().nextInt(9000000);
	/**
	 * Added to BASE so each test in this JVM gets its own user. For example, BASE 1234567 gives a
	 * first n of 1234568, userdm "prg1234568" and phone "13601234568"; n stays below 100000000 and
	 * so fits the eight digits of the phone format.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();
	/**
	 * Typed as-is into the login screen, but sent Base64-encoded when registering.
	 */
	private static final String PWD = "pw123456";

	/**
	 * Robolectric application of the current test; next reads started activities from its shadow,
	 * and the stored login values live under it.
	 */
	private Application app;
	/**
	 * Login name registered in newUser; newCase submits every case under it.
	 */
	private String userdm;

	/**
	 * Runs before every test, so each test starts logged in as a new user with no cases.
	 */
	@Before
	public void newUser() throws Exception {
		// post and the activities need the server up before the first request.
		StubHost.start();
		app = RuntimeEnvironment.getApplication();
		int n = BASE + SEQ.incrementAndGet();
		userdm = "prg" + n;
		JSONObject r = post("user/regist.do", "userdm", userdm, "phone", String.format("136%08d", n),
				"pwd", java.util.Base64.getEncoder().encodeToString(PWD.getBytes()), "username", "张三", "sex", "1");
		// ret "0" means the registration succeeded; the returned userid goes into the stored user.
		assertEquals("0", r.getString("ret"));
		logIn(userdm, r.getJSONObject("data").getString("userid"));
	}

	/**
	 * One pass through progress: the lists, the detail page, a full change of the case, and then
	 * the changed case checked on the server, in the list and in its messages.
	 */
	@Test
	public void progressListsCasesOpensDetailAndChangesACase() throws Exception {
		String casebh = newCase("1");
		MainActivity main = startMain();
		main.findViewById(R.id.RelativeLayout3).performClick();
		Intent intent = next(UserCenterActivity.class);
		// The progress tile passes b=true; the login test below shows that the user centre then
		// lists the cases.
		assertTrue(intent.getBooleanExtra("b", false));
		UserCenterActivity center = start(UserCenterActivity.class, intent);

		// 我的举报: 没有举报, 两页都显示提示
		clickRow(center.findViewById(R.id.listViewMyReports), 0);
		ReportsActivity reports = start(ReportsActivity.class, next(ReportsActivity.class));
		View tip1 = reports.findViewById(R.id.layoutTipInCompleted);
		View tip2 = reports.findViewById(R.id.layoutTipCompleted);
		// With no reports, both pages show their tips, and the in-progress spinner must be hidden
		// once loading ends.
		StubHost.waitFor(() -> tip1.isShown() && tip2.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, reports.findViewById(R.id.processBarReportInCompleted).getVisibility());

		// 我的投诉: 新案件只在未办结页, 已办结页显示提示
		clickRow(center.findViewById(R.id.listViewMyComplaints), 0);
		ComplaintsActivity complaints = start(ComplaintsActivity.class, next(ComplaintsActivity.class));
		ListView list = complaints.findViewById(R.id.listViewItemsInCompleted);
		View doneTip = complaints.findViewById(R.id.layoutTipCompleted);
		StubHost.waitFor(() -> list.getAdapter() != null && doneTip.getVisibility() == View.VISIBLE);
		assertRow(list, 0, "示例百货", casebh, "待提交");
		// The completed page gets no adapter at all when it has no cases; only its tip is shown.
		assertNull(((ListView) complaints.findViewById(R.id.listViewItemsCompleted)).getAdapter());
		// Tab tag "1" is the second page, so the ViewPager must move to index 1.
		tab(complaints, "1").performClick();
		assertEquals(1, ((android.support.v4.view.ViewPager) complaints.findViewById(R.id.viewPagerMain)).getCurrentItem());

		// 行打开案件详情和消息
		clickRow(list, 0);
		intent = next(CaseItemandMsgActivity.class);
		assertEquals(casebh, intent.getStringExtra("casebh"));
		// cxtype 2 is the same query type the tests send to case/preciseQuery.do.
		assertEquals(2, intent.getIntExtra("cxtype", 0));
		CaseItemandMsgActivity detail = openCase(intent);
		ListView info = detail.findViewById(R.id.listViewInfo);
		StubHost.waitFor(() -> info.getAdapter() != null);
		// For a shop sale (salemode "2") the rows are short name, complainant, company, channel
		// and product. Online sales insert a website, an order number and three yes/no rows after
		// the channel, as the report test checks.
		assertEquals("张三", desc(info, 1));
		assertEquals("杭州示例百货有限公司", desc(info, 2));
		assertEquals("实体店", desc(info, 3));
		assertEquals("电视机", desc(info, 4));
		// The feedback list's first row holds the handling state, which is still "未处理" for a new
		// case.
		assertEquals("未处理", desc(detail.findViewById(R.id.listViewFeedback), 0));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.msg_fragment_txt).getVisibility());

		// 修改: 投诉人信息, 投诉对象 (企业提示, 地区和渠道滚轮), 投诉内容, 提交
		detail.findViewById(R.id.change_tv).performClick();
		ChangeUserInfoActivity user = start(ChangeUserInfoActivity.class, next(ChangeUserInfoActivity.class));
		assertEquals("张三", text(user, R.id.name_tv));
		assertEquals(View.GONE, user.findViewById(R.id.secrecy).getVisibility());
		// Screens in the change flow have no fixed button id; the navigation bar's forward button
		// is found by its tag "next".
		user.findViewById(R.id.navigtorbar).findViewWithTag("next").performClick();
		ChangeInfoActivity party = start(ChangeInfoActivity.class, next(ChangeInfoActivity.class));
		assertEquals("上城区", text(party, R.id.business_address_tv));
		assertEquals("解放路1号", text(party, R.id.business_detail_address_edt));
		assertEquals("商场超市", text(party, R.id.shopping_tv));
		EditText name = party.findViewById(R.id.business_name_edt);
		name.setText("电器");
		ListView hints = party.findViewById(R.id.info_list);
		assertEquals(1, hints.getAdapter().getCount());
		clickRow(hints, 0);
		assertEquals("杭州样例电器商行", name.getText().toString());
		party.findViewById(R.id.business_address).performClick();
		// pick checks the wheel label at the index, so the district list must hold "西湖区" at index
		// 2.
		pick(2, "西湖区");
		party.findViewById(R.id.shopping).performClick();
		// 实体店只列出实体和其他渠道
		pick(1, "其他");
		assertEquals("西湖区", text(party, R.id.business_address_tv));
		assertEquals("其他", text(party, R.id.shopping_tv));
		((EditText) party.findViewById(R.id.website_name_edt)).setText("样例电器");
		party.findViewById(R.id.navigtorbar).findViewWithTag("next").performClick();
		intent = next(ChangeInfoNextActivity.class);
		assertEquals("3301000002", intent.getStringExtra("nbxh"));
		ChangeInfoNextActivity content = start(ChangeInfoNextActivity.class, intent);
		assertEquals("买到的电视机无法开机", text(content, R.id.content_edt));
		content.findViewById(R.id.btnOK).performClick();
		// Submitting runs in the background, and the app then starts the home page from the
		// application context.
		StubHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		next(MainActivity.class);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// 服务器上的案件已改
		JSONObject d = post("case/preciseQuery.do", "cxm", casebh, "cxtype", "2").getJSONObject("data");
		// The server stores the district and channel codes the app sent for the wheel choices.
		// addr is rebuilt as city + district + detail address: "杭州市" + "西湖区" + "解放路1号".
		assertEquals("330106", d.getString("dqdm"));
		assertEquals("09", d.getString("xfpt"));
		assertEquals("杭州市西湖区解放路1号", d.getString("addr"));
		assertEquals("样例电器", d.getString("wzmc"));

		// 列表显示修改, 案件有了消息
		complaints = start(ComplaintsActivity.class, new Intent(app, ComplaintsActivity.class));
		ListView again = complaints.findViewById(R.id.listViewItemsInCompleted);
		StubHost.waitFor(() -> again.getAdapter() != null);
		// After the change, the row shows the new subject and the state "处理中".
		assertRow(again, 0, "样例电器", casebh, "处理中");
		clickRow(again, 0);
		detail = openCase(next(CaseItemandMsgActivity.class));
		tab(detail, "1").performClick();
		ListView msgs = detail.findViewById(R.id.msg_listview);
		// The message tab's list becomes visible once it has loaded; the change adds exactly one
		// message, which names the case number.
		StubHost.waitFor(() -> msgs.getVisibility() == View.VISIBLE && msgs.getAdapter().getCount() == 1);
		assertTrue(msgText(msgs, 0).contains(casebh));
		ListView changed = detail.findViewById(R.id.listViewInfo);
		StubHost.waitFor(() -> changed.getAdapter() != null);
		assertEquals("杭州样例电器商行", desc(changed, 2));
	}

	/**
	 * The push notification's open action goes straight to the case messages when the login is
	 * fresh, and through the login screen when it is not.
	 */
	@Test
	public void notificationOpensCaseMessagesThroughLoginAndMainToastsUnread() throws Exception {
		String casebh = newCase("1");
		// 一次修改给案件加一条未读消息
		assertEquals("0", post("case/submit.do", "casebh", casebh, "userdm", userdm, "clzt", "3").getString("ret"));
		// The home page checks for unread messages on start and shows a toast when there are any.
		Robolectric.buildActivity(MainActivity.class).setup();
		StubHost.waitFor(() -> "你有新消息，请去查看".equals(ShadowToast.getTextOfLatestToast()));

		// 已登录: 通知直接打开案件的消息
		openNotification(casebh);
		Intent intent = next(CaseItemandMsgActivity.class);
		assertEquals(casebh, intent.getStringExtra("casebh"));
		assertEquals(2, intent.getIntExtra("cxtype", 0));
		CaseItemandMsgActivity detail = openCase(intent);
		tab(detail, "1").performClick();
		ListView msgs = detail.findViewById(R.id.msg_listview);
		StubHost.waitFor(() -> msgs.getAdapter().getCount() == 1);
		assertTrue(msgText(msgs, 0).contains(casebh));

		// 未登录: 先登录, 再打开案件
		ContextUtil.setValue(app, "actime", 0L);
		openNotification(casebh);
		intent = next(LoginActivity.class);
		assertEquals(CaseItemandMsgActivity.class, intent.getSerializableExtra("toActClass"));
		LoginActivity login = start(LoginActivity.class, intent);
		((EditText) login.findViewById(R.id.textUserdm)).setText(userdm);
		((EditText) login.findViewById(R.id.textPwd)).setText(PWD);
		login.findViewById(R.id.btnLogin).performClick();
		// The login screen finishes after it starts the requested activity, so finishing marks the
		// moment the next intent is queued.
		StubHost.waitFor(() -> login.isFinishing());
		intent = next(CaseItemandMsgActivity.class);
		assertEquals(casebh, intent.getStringExtra("casebh"));
		assertEquals(2, intent.getIntExtra("cxtype", 0));
		detail = openCase(intent);
		ListView info = detail.findViewById(R.id.listViewInfo);
		StubHost.waitFor(() -> info.getAdapter() != null);
		assertEquals("杭州示例百货有限公司", desc(info, 2));
	}

	/** sfkxg "1" 显示 待提交; 可修改 (isComplete 1) 除非状态 未处理 或 sfkxg 为空 */
	@Test
	public void rowsFollowSfkxgAndOnlyCompleteOnesOfferChange() throws Exception {
		// Four cases, oldest first. The list shows the newest first, and closed cases (clzt 5)
		// appear only on the completed page, so the in-progress page holds inProgress, untreated
		// and pending at positions 0, 1 and 2.
		String pending = newCase("1");
		String untreated = newCase("1", "sfkxg", "0", "clzt", "0");
		String closed = newCase("1", "sfkxg", "0", "clzt", "5");
		String inProgress = newCase("1", "sfkxg", "", "clzt", "3");
		ComplaintsActivity complaints = start(ComplaintsActivity.class, new Intent(app, ComplaintsActivity.class));
		ListView list = complaints.findViewById(R.id.listViewItemsInCompleted);
		ListView done = complaints.findViewById(R.id.listViewItemsCompleted);
		StubHost.waitFor(() -> list.getAdapter() != null && done.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(1, done.getAdapter().getCount());
		// 新的在前; 办结 (clzt 5) 的只在已办结页
		ListView[] lists = { list, done, list, list };
		int[] pos = { 0, 0, 1, 2 };
		// Each entry is case number, state label and expected isComplete. untreated (clzt 0) and
		// inProgress (sfkxg empty) give 0; pending and closed give 1, and only those show
		// change_tv.
		String[][] rows = { { inProgress, "处理中", "0" }, { closed, "已办结", "1" }, { untreated, "未处理", "0" }, { pending, "待提交", "1" } };
		for (int i = 0; i < rows.length; i++) {
			assertRow(lists[i], pos[i], "示例百货", rows[i][0], rows[i][1]);
			clickRow(lists[i], pos[i]);
			Intent intent = next(CaseItemandMsgActivity.class);
			assertEquals(rows[i][0], intent.getStringExtra("casebh"));
			assertEquals(Integer.parseInt(rows[i][2]), intent.getIntExtra("isComplete", -1));
			CaseItemandMsgActivity detail = openCase(intent);
			assertEquals(rows[i][2].equals("1") ? View.VISIBLE : View.GONE,
					detail.findViewById(R.id.change_tv).getVisibility());
		}
	}

	/**
	 * 举报: 网购时列出网站和订单号, 三个是否; 不动开关和是否同时投诉的修改保留这三项;
	 * 查不到的案件 (searchnum 0) 不显示详情
	 */
	@Test
	public void detailFollowsInfotypeSalemodeAndSearchnum() throws Exception {
		// salemode "11" makes the detail page list the online rows; sftwts "1" gives the single
		// "是" among the three yes/no rows.
		String casebh = newCase("2", "salemode", "11", "wzmc", "示例商城", "ordered", "A123", "sftwts", "1",
				"sfbm", "0", "sffk", "0");
		startMain();
		Intent intent = new Intent(app, CaseItemandMsgActivity.class).putExtra("casebh", casebh).putExtra("cxtype", 2)
				.putExtra("isComplete", 1);
		CaseItemandMsgActivity detail = openCase(intent);
		ListView info = detail.findViewById(R.id.listViewInfo);
		StubHost.waitFor(() -> info.getAdapter() != null);
		String[] want = { "示例百货", "张三", "杭州示例百货有限公司", "网购", "示例商城", "A123", "是", "否", "否", "电视机" };
		for (int i = 0; i < want.length; i++) {
			assertEquals(want[i], desc(info, i));
		}
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutView).getVisibility());
		detail.findViewById(R.id.change_tv).performClick();
		ChangeUserInfoActivity user = start(ChangeUserInfoActivity.class, next(ChangeUserInfoActivity.class));
		user.findViewById(R.id.navigtorbar).findViewWithTag("next").performClick();
		Intent toParty = next(ChangeInfoActivity.class);
		// 没有启动数据 (地区, 渠道) 时提示后关闭
		File begin = app.getFileStreamPath("first_login");
		// Renaming hides the start-up data from ChangeInfoActivity. It must be renamed back before
		// the next start, or that start finishes too.
		File kept = new File(begin.getPath() + ".kept");
		assertTrue(begin.renameTo(kept));
		assertTrue(start(ChangeInfoActivity.class, toParty).isFinishing());
		assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
		assertTrue(kept.renameTo(begin));
		ChangeInfoActivity party = start(ChangeInfoActivity.class, toParty);
		party.findViewById(R.id.navigtorbar).findViewWithTag("next").performClick();
		ChangeInfoNextActivity content = start(ChangeInfoNextActivity.class, next(ChangeInfoNextActivity.class));
		// The complaint switch on the content page starts from the case's sftwts.
		assertEquals("是", text(content, R.id.complain_tv));
		content.findViewById(R.id.btnOK).performClick();
		StubHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		next(MainActivity.class);
		JSONObject d = post("case/preciseQuery.do", "cxm", casebh, "cxtype", "2").getJSONObject("data");
		// Submitting without touching the switches keeps the three stored flags unchanged.
		assertEquals("0", d.getString("sfbm"));
		assertEquals("0", d.getString("sffk"));
		assertEquals("1", d.getString("sftwts"));

		// This case number was never submitted, so the server finds nothing; the detail layout
		// turns invisible and the info list gets no adapter.
		intent = new Intent(app, CaseItemandMsgActivity.class).putExtra("casebh", "19990101" + BASE).putExtra("cxtype", 2);
		CaseItemandMsgActivity none = openCase(intent);
		View layout = none.findViewById(R.id.layoutView);
		StubHost.waitFor(() -> layout.getVisibility() == View.INVISIBLE);
		assertNull(((ListView) none.findViewById(R.id.listViewInfo)).getAdapter());
		assertEquals(View.VISIBLE, none.findViewById(R.id.msg_fragment_txt).getVisibility());
	}

	// 没有销售方式的举报: 修改直接到内容页, 保密和反馈照开关提交; 两张图片都传完才回首页
	@Test
	public void reportWithoutSaleModeChangesWithTwoPhotos() throws Exception {
		// With an empty salemode, the forward button on the complainant screen skips the party
		// screen and goes straight to the content page.
		String casebh = newCase("2", "salemode", "", "sfbm", "1", "sffk", "1");
		startMain();
		CaseItemandMsgActivity detail = openCase(new Intent(app, CaseItemandMsgActivity.class).putExtra("casebh", casebh)
				.putExtra("cxtype", 2).putExtra("isComplete", 1));
		ListView info = detail.findViewById(R.id.listViewInfo);
		StubHost.waitFor(() -> info.getAdapter() != null);
		detail.findViewById(R.id.change_tv).performClick();
		ChangeUserInfoActivity user = start(ChangeUserInfoActivity.class, next(ChangeUserInfoActivity.class));
		user.findViewById(R.id.navigtorbar).findViewWithTag("next").performClick();
		ChangeInfoNextActivity content = start(ChangeInfoNextActivity.class, next(ChangeInfoNextActivity.class));
		for (int i = 0; i < 2; i++) {
			content.findViewById(R.id.imageAddIcon).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ComplainTest.photoFromGallery(content);
		}
		content.findViewById(R.id.btnOK).performClick();
		StubHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		ComplainTest.assertNoProgressShown();
		// The home page must open as a new, cleared task; only those two flag bits are compared.
		int taskFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(taskFlags, next(MainActivity.class).getFlags() & taskFlags);
		// After idling, nothing else has been started, so the home page opened exactly once after
		// both uploads.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).peekNextStartedActivity());
		JSONObject d = post("case/preciseQuery.do", "cxm", casebh, "cxtype", "2").getJSONObject("data");
		assertEquals("1", d.getString("sfbm"));
		assertEquals("1", d.getString("sffk"));
	}

	// 重建 (如转屏) 后列表和详情页照常
	@Test
	public void caseScreensSurviveRecreation() throws Exception {
		String casebh = newCase("1");
		startMain();
		// recreate() destroys and rebuilds the activity, like a rotation, after setup has run.
		Robolectric.buildActivity(ReportsActivity.class, new Intent(app, ReportsActivity.class)).setup().recreate();
		ComplaintsActivity complaints = Robolectric.buildActivity(ComplaintsActivity.class,
				new Intent(app, ComplaintsActivity.class)).setup().recreate().get();
		ListView list = complaints.findViewById(R.id.listViewItemsInCompleted);
		StubHost.waitFor(() -> list.getAdapter() != null);
		CaseItemandMsgActivity detail = Robolectric.buildActivity(CaseItemandMsgActivity.class,
				new Intent(app, CaseItemandMsgActivity.class).putExtra("casebh", casebh).putExtra("cxtype", 2))
				.setup().recreate().get();
		ListView info = detail.findViewById(R.id.listViewInfo);
		StubHost.waitFor(() -> info.getAdapter() != null);
		assertEquals("张三", desc(info, 1));
	}

	/** 服务器答 ret 3 (用户已失效): 稍后转到登录, 列表不再加载 */
	@Test
	public void unknownUserIsSentToLogin() throws Exception {
		// This userdm was never registered, so the server answers ret 3.
		logIn("gone" + userdm, "1");
		ComplaintsActivity complaints = start(ComplaintsActivity.class, new Intent(app, ComplaintsActivity.class));
		StubHost.waitFor(() -> {
			// The move to login is delayed, so each poll advances the main looper by 100 ms until
			// an activity is started.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		// Here login gets no target class, unlike the notification path.
		assertNull(next(LoginActivity.class).getSerializableExtra("toActClass"));
		assertFalse(((ListView) complaints.findViewById(R.id.listViewItemsInCompleted)).isShown());
		// 请求方也得知失败, 不再显示加载
		assertEquals(View.GONE, complaints.findViewById(R.id.processBarComplaintInCompleted).getVisibility());
	}

	/** 未登录时点进度查询: 先登录, 登录后仍是进度查询 (b=true) */
	@Test
	public void tileThreeThroughLoginOpensProgress() throws Exception {
		// actime 0 marks the stored login as stale, so the tile goes through login first.
		ContextUtil.setValue(app, "actime", 0L);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.RelativeLayout3).performClick();
		LoginActivity login = start(LoginActivity.class, next(LoginActivity.class));
		((EditText) login.findViewById(R.id.textUserdm)).setText(userdm);
		((EditText) login.findViewById(R.id.textPwd)).setText(PWD);
		login.findViewById(R.id.btnLogin).performClick();
		StubHost.waitFor(() -> login.isFinishing());
		UserCenterActivity center = start(UserCenterActivity.class, next(UserCenterActivity.class));
		assertEquals(View.VISIBLE, center.findViewById(R.id.listViewMyComplaints).getVisibility());
		// With b true, the user centre shows the complaint list and hides the basic settings.
		assertEquals(View.GONE, center.findViewById(R.id.listViewBasicConfiguration).getVisibility());
	}

	// ---------- 步骤 ----------

	/** 向服务器直接发一个表单请求 */
	private static JSONObject post(String path, String... kv) throws Exception {
		// kv alternates key and value and must have even length. Only the values are URL-encoded
		// as UTF-8; for example "a","1","b","c d" gives "a=1&b=c+d".
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// The same base URL the app uses, so these requests reach the same stub server.
		HttpURLConnection c = (HttpURLConnection) new URL(HttpUtil.BASE_URL + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, so a failing request fails the test here.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** 登录后 app 保存的用户和时间 (同 LoginActivity) */
	private void logIn(String dm, String userid) {
		// Stores the user, the logged-in flag and actime set to now. A current actime counts as a
		// fresh login; tests set it to 0 to force the login screen.
		User user = new User();
		user.setUserid(userid);
		user.setUserdm(dm);
		user.setUsername("张三");
		user.setPhone("13600000000");
		user.setSex("男");
		ContextUtil.setUser(app, user);
		ContextUtil.setValue(app, "isLogined", "1");
		ContextUtil.setValue(app, "actime", System.currentTimeMillis());
	}

	/** 当前用户提交一个实体店的案件 (infotype 1 投诉, 2 举报), kv 改其中字段; 返回案件编号 */
	private String newCase(String infotype, String... kv) throws Exception {
		// A LinkedHashMap keeps the base order and lets kv replace a field in place. For example
		// newCase("2", "salemode", "11") sends salemode "11" once instead of "2".
		Map<String, String> f = new LinkedHashMap<>();
		String[] base = { "userdm", userdm, "infotype", infotype, "invopt", "杭州示例百货有限公司", "invoptjc", "示例百货",
				"nbxh", "3301000001", "tel", "057100000001", "salemode", "2", "dqdm", "330102", "addr", "上城区解放路1号",
				"xfpt", "03", "wzmc", "示例百货", "mdsename", "电视机", "brandname", "示例牌", "invoam", "1999",
				"acctime", "2024-05-01", "applidique", "买到的电视机无法开机", "sftwts", "0", "sfbm", "1", "sffk", "1" };
		for (int i = 0; i < base.length; i += 2) {
			f.put(base[i], base[i + 1]);
		}
		for (int i = 0; i < kv.length; i += 2) {
			f.put(kv[i], kv[i + 1]);
		}
		String[] all = new String[f.size() * 2];
		int i = 0;
		for (Map.Entry<String, String> en : f.entrySet()) {
			all[i++] = en.getKey();
			all[i++] = en.getValue();
		}
		JSONObject r = post("case/submit.do", all);
		assertEquals("0", r.getString("ret"));
		// The server's data.casebh is the new case number used by every later lookup.
		return r.getJSONObject("data").getString("casebh");
	}

	/** 推送服务的 "通知已打开" 广播, 按清单交给接收它的 receiver (同系统的投递) */
	private void openNotification(String casebh) throws Exception {
		// Builds the intent the push library broadcasts when a notification is opened, with the
		// package as category and the case number in its extra JSON.
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		push.addCategory(app.getPackageName());
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"casebh\":\"" + casebh + "\"}");
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(push, 0);
		// Exactly one receiver is declared for this action; it is created by reflection and called
		// directly, and idling then runs any start it posts.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, push);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 首页, 等启动数据存入 first_login */
	private static MainActivity startMain() throws Exception {
		// ChangeInfoActivity closes without the start-up data, so tests that reach it wait for
		// first_login to be filled.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		File first = main.getFileStreamPath("first_login");
		StubHost.waitFor(() -> first.length() > 0);
		return main;
	}

	private static CaseItemandMsgActivity openCase(Intent intent) {
		return start(CaseItemandMsgActivity.class, intent);
	}

	/** 在弹出的滚轮上转到第 index 项 (应为 label), 按确定 */
	private static void pick(int index, String label) {
		// Uses the latest popup; the wheel label must match before confirm is pressed, and
		// confirming must close the popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View view = popup.getContentView();
		((WheelView) view.findViewById(R.id.city)).setCurrentItem(index);
		assertEquals(label, ((TextView) view.findViewById(R.id.place)).getText().toString());
		view.findViewById(R.id.confirm).performClick();
		assertFalse(popup.isShowing());
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() drives the activity through create, start and resume, so its views and first
		// requests exist on return.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 下一个启动的页面, 须是 cls */
	private Intent next(Class<? extends Activity> cls) {
		// Each call removes one intent from the started queue, so calls must follow the order of
		// the launches.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static View row(ListView list, int pos) {
		// Builds a fresh row view with no view to reuse, so the bound text can be read.
		return list.getAdapter().getView(pos, null, list);
	}

	private static void clickRow(ListView list, int pos) {
		// The position is also passed as the row id.
		list.performItemClick(row(list, pos), pos, pos);
	}

	private static void assertRow(ListView list, int pos, String subject, String casebh, String state) {
		// isShown also needs every parent to be visible, so a list on a hidden page fails here.
		assertTrue(list.isShown());
		View row = row(list, pos);
		assertEquals(subject, ((TextView) row.findViewById(R.id.subject)).getText().toString());
		assertEquals(casebh, ((TextView) row.findViewById(R.id.caseid)).getText().toString());
		assertEquals(state, ((TextView) row.findViewById(R.id.state_tv)).getText().toString());
	}

	private static String desc(ListView list, int pos) {
		// Reads the ListItem model behind the row rather than the row view.
		return ((ListItem) list.getAdapter().getItem(pos)).getDesc();
	}

	private static String msgText(ListView list, int pos) {
		return ((TextView) row(list, pos).findViewById(R.id.msg_txt)).getText().toString();
	}

	/** 标签 (tag 为页码) */
	private static View tab(Activity a, String page) {
		// Searches the whole window by tag, since each tab's tag is its page number as a string.
		return a.getWindow().getDecorView().findViewWithTag(page);
	}

	private static String text(Activity a, int id) {
		// Works for EditText too, since it is a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
