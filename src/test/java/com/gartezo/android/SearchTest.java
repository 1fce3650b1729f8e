/*
 * Walks the app's search screens under Robolectric against the stub app server, one scenario per
 * test. Each step clicks a view, takes the Intent that the shadow activity recorded instead of
 * launching it, and builds the next activity from that Intent with start, so the screens are
 * chained by hand. Screens load their data in background calls, so rows, waitText and items poll
 * through StubHost.waitFor, which idles the main looper until a condition holds or 10 s pass.
 * StubHost.start() does nothing itself, but calling it loads StubHost, whose static block starts
 * the server once per JVM; every test reaches it before building activities.
 */
package com.gartezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.android.activity.CaseItemActivity;
import com.gartezo.android.activity.ComplainNextActivity;
import com.gartezo.android.activity.MainActivity;
import com.gartezo.android.activity.QueryCodeActivity;
import com.gartezo.android.activity.R;
import com.gartezo.android.activity.Search1Activity;
import com.gartezo.android.activity.Search1_1Activity;
import com.gartezo.android.activity.Search1_1_1Activity;
import com.gartezo.android.activity.Search1_1_1_1Activity;
import com.gartezo.android.activity.Search1_2Activity;
import com.gartezo.android.activity.Search1_2_1Activity;
import com.gartezo.android.activity.Search1_2_1_1Activity;
import com.gartezo.android.activity.Search1_2_1_1_1Activity;
import com.gartezo.android.activity.SearchActivity;
import com.gartezo.android.entity.ListItem;
import com.gartezo.android.widget.NavigatorBar;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	// 法律法规: 法律 (type 0), 章 (type 1), 条目 (type 2)
	@Test
	public void lawsOpenChaptersAndEntries() throws Exception {
		// openMenu starts the stub server and a fully set-up MainActivity, then opens the search
		// menu from it.
		Search1Activity menu = openMenu();
		menu.findViewById(R.id.layout1).performClick();
		// performClick only records the started Intent on the shadow; start then builds and sets
		// up the law list from that Intent.
		Search1_1Activity laws = start(Search1_1Activity.class, shadowOf(menu).getNextStartedActivity());
		// Waits until the adapter holds exactly 2 rows. This must equal the number of laws in the
		// stub's data file, since the type 0 law query returns all of them.
		ListView list = rows(laws, 2);
		assertEquals("中华人民共和国消费者权益保护法", text(list, 0, R.id.lawname));

		Intent next = clickRow(laws, list, 0);
		// The row's lawcode travels in the Intent, and the chapter screen sends it back to the
		// stub to pick that law's chapters.
		assertEquals("1", next.getStringExtra("lawcode"));
		Search1_1_1Activity chapters = start(Search1_1_1Activity.class, next);
		list = rows(chapters, 2);
		assertEquals("第二章 消费者的权利", text(list, 1, R.id.lawname));

		next = clickRow(chapters, list, 1);
		Search1_1_1_1Activity entries = start(Search1_1_1_1Activity.class, next);
		list = rows(entries, 2);
		assertEquals("第七条", text(list, 0, R.id.entry));
		assertTrue(text(list, 0, R.id.content).contains("人身、财产安全"));
	}

	// 企业信息: 启动数据中的企业, 点一行查企业登记信息
	@Test
	public void companiesFromStartUpDataShowTheirRecord() throws Exception {
		Search1Activity menu = openMenu();
		final File file = menu.getFileStreamPath("first_login");
		// The company list is opened only after MainActivity's asynchronous start-up has left a
		// non-empty first_login file in app storage; this test checks the length as well as
		// existence, unlike StartApp.
		StubHost.waitFor(() -> file.exists() && file.length() > 0);
		menu.findViewById(R.id.layout2).performClick();
		Search1_2Activity companies = start(Search1_2Activity.class, shadowOf(menu).getNextStartedActivity());
		// The 3 rows come in the same order as the names in companyIntent, so row 0 is the company
		// with nbxh 3301000001.
		ListView list = rows(companies, 3);
		assertEquals("杭州示例百货有限公司", text(list, 0, R.id.name));

		Search1_2_1Activity company = start(Search1_2_1Activity.class, clickRow(companies, list, 0));
		// The company record arrives asynchronously, so tv1 is polled until it is non-empty before
		// any field is read.
		waitText(company, R.id.tv1);
		assertEquals("杭州示例百货有限公司", text(company, R.id.tv1));
		assertEquals("有限责任公司", text(company, R.id.tv2));
		assertEquals("零售业", text(company, R.id.tv3));
		assertEquals("日用百货、服装、家用电器的零售", text(company, R.id.tv4));
		assertEquals("杭州市上城区解放路1号", text(company, R.id.tv5));
	}

	// 投诉该企业: 须知 (from=true), 投诉人信息, 投诉对象, 投诉内容, 提交;
	// 首页显示案件的查询码, 凭它在第五格的案件查询中查到案件
	@Test
	public void complainAboutACompanyThenFindItByQueryCode() throws Exception {
		StubHost.start();
		// companyIntent(…, 1) skips the menu and the list: it carries qymc for the first company
		// and nbxh "3301000001", as a click on row 0 would.
		Search1_2_1Activity company = start(Search1_2_1Activity.class, companyIntent(Search1_2_1Activity.class, 1));
		waitText(company, R.id.tv1);
		company.findViewById(R.id.layout).performClick();
		Intent next = shadowOf(company).getNextStartedActivity();
		// The Intent to the notice screen must carry from=true when it is started from a company
		// page.
		assertTrue(next.getBooleanExtra("from", false));
		// The notice and complainant screens are started by the class name in the Intent, so the
		// test never names their classes.
		Activity notice = start(next);
		notice.findViewById(R.id.btnOK).performClick();
		Activity user = start(shadowOf(notice).getNextStartedActivity());
		// The NavigatorBar child tagged "next" is the forward button; clickNav finds it by that
		// tag.
		clickNav(user, "next");
		Search1_2_1_1_1Activity target = start(Search1_2_1_1_1Activity.class, shadowOf(user).getNextStartedActivity());
		// The complaint target screen must arrive prefilled with the company name carried over
		// from the company page.
		assertEquals("杭州示例百货有限公司", text(target, R.id.business_name_edt));
		type(target, R.id.website_name_edt, "示例百货");
		type(target, R.id.order_name_edt, "SL2015001");
		clickNav(target, "next");
		final ComplainNextActivity content = start(ComplainNextActivity.class, shadowOf(target).getNextStartedActivity());
		type(content, R.id.goods_name_edt, "电水壶");
		type(content, R.id.brand_name_edt, "示例牌");
		type(content, R.id.money_edt, "199");
		type(content, R.id.content_edt, "使用三天后漏水, 要求退货被拒.");
		content.findViewById(R.id.btnOK).performClick();
		// Submitting posts to the stub in the background, so the test idles the looper until an
		// activity has been queued, then checks that it is MainActivity.
		StubHost.waitFor(() -> shadowOf(content).peekNextStartedActivity() != null);
		next = shadowOf(content).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = start(MainActivity.class, next);
		// MainActivity queues QueryCodeActivity, whose textQueryCode shows the query code the stub
		// generated for the new case.
		String cxm = text(start(QueryCodeActivity.class, shadowOf(main).getNextStartedActivity()), R.id.textQueryCode);

		// The case is checked directly on the stub: preciseQuery with cxtype "1" looks cxm up as a
		// query code and returns every submitted field, with the infotype code "1" turned into
		// "投诉".
		JSONObject c = post("case/preciseQuery.do", "cxtype", "1", "cxm", cxm).getJSONObject("data");
		assertEquals("3301000001", c.getString("nbxh"));
		assertEquals("杭州示例百货有限公司", c.getString("invopt"));
		assertEquals("示例百货", c.getString("invoptjc"));
		assertEquals("SL2015001", c.getString("ordered"));
		assertEquals("电水壶", c.getString("mdsename"));
		assertEquals("投诉", c.getString("infotype"));

		Search1Activity menu = openMenu(main);
		menu.findViewById(R.id.layout3).performClick();
		SearchActivity search = start(SearchActivity.class, shadowOf(menu).getNextStartedActivity());
		EditText code = (EditText) search.findViewById(R.id.textSearch);
		// The spaces around the code test trimming: the search screen must pass the bare code as
		// casebh, with cxtype 1 meaning a query-code lookup.
		code.setText(" " + cxm + " ");
		code.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		next = shadowOf(search).getNextStartedActivity();
		assertEquals(cxm, next.getStringExtra("casebh"));
		assertEquals(1, next.getIntExtra("cxtype", 0));
		CaseItemActivity detail = start(CaseItemActivity.class, next);
		Map<String, String> info = items(detail, R.id.listViewInfo);
		assertEquals("杭州示例百货有限公司", info.get(detail.getString(R.string.complainted_object)));
		// 网购才有网站名称一行
		assertNull(info.get(detail.getString(R.string.site_name)));
		assertEquals("使用三天后漏水, 要求退货被拒.", info.get(detail.getString(R.string.complaints_content)));
		// A newly submitted case has clzt "0" on the stub, which the stub reports as "未处理".
		assertEquals("未处理", items(detail, R.id.listViewFeedback).get(detail.getString(R.string.case_status)));
	}

	// 查询码: 空白不查; 回车键也查, 查不到时不显示详情
	@Test
	public void blankOrUnknownQueryCode() throws Exception {
		StubHost.start();
		SearchActivity search = start(SearchActivity.class, new Intent());
		EditText code = (EditText) search.findViewById(R.id.textSearch);
		code.setText("   ");
		code.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A code made only of whitespace starts no activity.
		assertNull(shadowOf(search).getNextStartedActivity());

		code.setText("NOSUCH99");
		// IME_NULL is what the Enter key sends, and it must search too.
		code.onEditorAction(EditorInfo.IME_NULL);
		final CaseItemActivity detail = start(CaseItemActivity.class, shadowOf(search).getNextStartedActivity());
		final View layout = detail.findViewById(R.id.layoutView);
		// The stub answers an unknown code with ret "0" and searchnum "0"; the detail screen then
		// hides layoutView and never sets the info adapter.
		StubHost.waitFor(() -> layout.getVisibility() == View.INVISIBLE);
		assertNull(((ListView) detail.findViewById(R.id.listViewInfo)).getAdapter());
	}

	// 企业信息全角转半角; 投诉对象须填店铺名称或企业简称, 渠道以 qd 传给下一步
	@Test
	public void companyTextAndShopNameCheck() throws Exception {
		StubHost.start();
		Search1_2_1_1Activity company = start(Search1_2_1_1Activity.class, companyIntent(Search1_2_1_1Activity.class, 3));
		waitText(company, R.id.tv5);
		// The asserted text has half-width digits and an ordinary space, so the screen must
		// convert the full-width address characters it receives.
		assertEquals("杭州市西湖区文三路90号 2楼", text(company, R.id.tv5));

		// The Intent mimics the one the previous step sends for company 3, with the address in
		// full-width form and the channel and flag extras empty.
		Intent intent = new Intent().putExtra("TYPE", "0").putExtra("nbxh", "3301000003").putExtra("tdlx", "1")
				.putExtra("dqdm", "").putExtra("xfpt", "").putExtra("sfbm", "").putExtra("sffk", "")
				.putExtra("invopt", "杭州演示网络科技有限公司").putExtra("addr", "杭州市西湖区文三路９０号　２楼")
				.putExtra("salemode", "");
		Search1_2_1_1_1Activity target = start(Search1_2_1_1_1Activity.class, intent);
		// A shop name made only of whitespace counts as empty: a toast is shown and no activity
		// starts.
		type(target, R.id.website_name_edt, "  ");
		clickNav(target, "next");
		assertEquals("请输入店铺名称或企业简称", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(target).getNextStartedActivity());

		type(target, R.id.website_name_edt, " 演示网络 ");
		clickNav(target, "next");
		// The next screen gets the shop name trimmed, empty order and channel values, and the full
		// company name unchanged.
		Intent next = shadowOf(target).getNextStartedActivity();
		assertEquals("演示网络", next.getStringExtra("invoptjc"));
		assertEquals("", next.getStringExtra("ordered"));
		assertEquals("", next.getStringExtra("qd"));
		assertEquals("杭州演示网络科技有限公司", next.getStringExtra("invopt"));
	}

	private static Search1Activity openMenu() throws Exception {
		StubHost.start();
		// setup() takes MainActivity through create, start and resume, so its views exist and its
		// start-up calls have been issued.
		return openMenu(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	private static Search1Activity openMenu(MainActivity main) {
		// RelativeLayout5 on the main screen opens the search menu.
		main.findViewById(R.id.RelativeLayout5).performClick();
		return start(Search1Activity.class, shadowOf(main).getNextStartedActivity());
	}

	/** Search1_2Activity 点第 n 家企业时的 Intent */
	private static Intent companyIntent(Class<?> cls, int n) {
		// n is 1-based and must be 1 to 3. The names must follow the order of the stub's
		// companies, since n also builds nbxh; for example, n = 3 gives "3301000003".
		String[] names = { "杭州示例百货有限公司", "杭州样例电器商行", "杭州演示网络科技有限公司" };
		// The component's package name is set explicitly; start(Intent) reads back only its class
		// name.
		return new Intent().setClassName("com.gartezo.android.activity", cls.getName())
				.putExtra("qymc", names[n - 1]).putExtra("nbxh", "330100000" + n);
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Each call builds a new activity instance through create, start and resume; activities
		// are never paused or destroyed here.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		// Works only for explicit Intents; an Intent without a component throws
		// NullPointerException at getComponent().
		return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	private static ListView rows(Activity activity, int count) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		// Waits for an exact count, so a list with more rows than expected also fails once the 10
		// s limit passes.
		StubHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static Intent clickRow(Activity activity, ListView list, int position) {
		// The clicked row view is built from the adapter rather than taken from the ListView's
		// children; position is passed as both the position and the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(ListView list, int position, int id) {
		// Reads a cell by building a new row view for that position, so the result reflects the
		// adapter's data rather than what is drawn.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitText(final Activity activity, final int id) throws Exception {
		// The wait ends as soon as the TextView holds any text, so placeholder text would end it
		// early.
		StubHost.waitFor(() -> text(activity, id).length() > 0);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void clickNav(Activity activity, String key) {
		((NavigatorBar) activity.findViewById(R.id.navigtorbar)).findViewWithTag(key).performClick();
	}

	/** 列表各行: 标题 -> 内容 */
	private static Map<String, String> items(Activity activity, int id) throws Exception {
		final ListView list = (ListView) activity.findViewById(id);
		// Only the adapter's presence is awaited, not its row count. Every item must be a
		// ListItem, and when a title repeats, the last row's description is kept.
		StubHost.waitFor(() -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ListItem item = (ListItem) adapter.getItem(i);
			map.put(item.getText(), item.getDesc());
		}
		return map;
	}

	/** 直接向替身服务器发表单 */
	private static JSONObject post(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// Arguments alternate key and value, and only the values are URL-encoded. For example,
			// ("cxtype", "1", "cxm", "AB 1") gives cxtype=1&cxm=AB+1. An odd count throws
			// ArrayIndexOutOfBoundsException.
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// The path is appended directly, so gartezo.server must end with the server root and a
		// slash, e.g. …/12315appserver/ followed by case/preciseQuery.do.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("gartezo.server") + path).openConnection();
		// setDoOutput turns the request into a POST; the stub parses any non-multipart body as a
		// form, whatever its Content-Type.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		// Reading the response is what sends the request; an HTTP error status such as the stub's
		// 404 or 500 makes getInputStream throw IOException.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
