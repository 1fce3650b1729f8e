/*
 * Exercises the account flows end to end under Robolectric against a stub server shared within the
 * JVM. Each test starts the stub, takes a fresh user name and phone number, and clicks through
 * real activities. It then asserts on the intents they start, the toasts they show and the values
 * saved through ContextUtil. Each next screen is built by hand from the intent the previous one
 * tried to start, fetched with next(). Server replies are asynchronous, so waits poll with
 * StubHost.waitFor. Delayed main-thread work runs only when the test advances the main looper with
 * idle() or idleFor.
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
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartezo.android.activity.AboutActivity;
import com.gartezo.android.activity.BasicSetupActivity;
import com.gartezo.android.activity.ForgetPWActivity;
import com.gartezo.android.activity.InstructionActivity;
import com.gartezo.android.activity.LoginActivity;
import com.gartezo.android.activity.MainActivity;
import com.gartezo.android.activity.R;
import com.gartezo.android.activity.RegistActivity;
import com.gartezo.android.activity.SubmitRegistActivity;
import com.gartezo.android.activity.UserCenterActivity;
import com.gartezo.android.activity.UserInfoActivity;
import com.gartezo.android.activity.UserInfoModifyActivity;
import com.gartezo.android.activity.UserPwdModifyActivity;
import com.gartezo.android.activity.UserRegistActivity;
import com.gartezo.android.entity.ListItem;
import com.gartezo.android.util.Base64;
import com.gartezo.android.util.ContextUtil;
import com.gartezo.android.util.HttpUtil;
import com.gartezo.android.util.LoginUtil;
import com.gartezo.android.widget.NavigatorBar;
import com.gartezo.stub.StubServer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts: log in, sign up, forgotten password and settings, and the checks they make. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	// 服务器在 JVM 内共用: 每个测试用新的用户名和手机号
	private static final int BASE = new Random().nextInt(9000000);
	/**
	 * Adding this counter to the random BASE gives each test in a run its own number. BASE stays
	 * below 9,000,000, so n keeps to eight digits and the phone number keeps its length.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();

	private String userdm;
	private String phone;

	/**
	 * Runs before every test, so the stub is up before any request and each test uses a name and
	 * number no other test in the run uses.
	 */
	@Before
	public void newUser() {
		StubHost.start();
		int n = BASE + SEQ.incrementAndGet();
		userdm = "acc" + n;
		// For n = 42 the user name is acc42 and the phone number is three fixed digits followed by
		// 00000042, eleven digits in all.
		phone = String.format("137%08d", n);
	}

	/**
	 * Starts at home tile 1 while logged out. The click must go to login, and a wrong password
	 * must leave that screen open and logged out. The right password must finish it, forward to
	 * the screen the tile asked for, and save the server's user fields.
	 */
	@Test
	public void logInOpensTheScreenItWasSentForWithItsData() throws Exception {
		register(userdm, phone, "abc123", "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.RelativeLayout1).performClick();
		Intent toLogin = next(main, LoginActivity.class);

		// Building the login screen from the captured intent hands it the extras that say where to
		// go once logged in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		logIn(login, userdm, "wrong1");
		// The reply is asynchronous, so the toast is polled for instead of read right after the
		// click.
		waitToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(LoginUtil.validteLogin(login));

		logIn(login, userdm, "abc123");
		// Success is detected by the screen finishing, polled because the reply is asynchronous.
		StubHost.waitFor(login::isFinishing);
		Intent sent = next(login, InstructionActivity.class);
		// TYPE 1 inside the data bundle shows the forwarded intent carries what tile 1 needs.
		assertEquals(1, sent.getBundleExtra("data").getInt("TYPE"));
		assertTrue(LoginUtil.validteLogin(login));
		// These values come from the server's reply, so they match what register sent: this test's
		// user name, phone and the placeholder name.
		assertEquals(userdm, ContextUtil.getValue(login, "userdm"));
		assertEquals(phone, ContextUtil.getValue(login, "phone"));
		assertEquals("张三", ContextUtil.getValue(login, "username"));
		assertEquals("1", ContextUtil.getValue(login, "isLogined"));
		// 密码 (连同其 MD5) 不存本地
		assertFalse(login.getSharedPreferences("appPreference", Context.MODE_PRIVATE).contains("pwd"));
	}

	/**
	 * Two-step sign-up from the login screen's navigation bar. Step one checks the form and starts
	 * step two with the phone number. Step two takes the SMS code, a name and a sex, registers,
	 * and closes both steps. The new account then logs in and gets back the saved name and sex.
	 */
	@Test
	public void signUpFromLoginInTwoStepsThenTheAccountLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		NavigatorBar bar = login.findViewById(R.id.navigtorbar);
		// The NavigatorBar's register button is found by its tag, not by an id.
		bar.findViewWithTag("regist").performClick();
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, next(login, RegistActivity.class))
				.setup().get();
		fillRegist(regist, userdm, phone, "pw2024", "pw2024");
		regist.findViewById(R.id.submit_bn).performClick();
		// Step two opens only after the server answers, so the wait peeks at the queue of started
		// activities without consuming it; next() then takes the intent.
		StubHost.waitFor(() -> shadowOf(regist).peekNextStartedActivity() != null);
		Intent step2 = next(regist, SubmitRegistActivity.class);
		assertEquals(phone, step2.getStringExtra("phone"));

		SubmitRegistActivity submit = Robolectric.buildActivity(SubmitRegistActivity.class, step2).setup().get();
		// lastCode reads the code the stub recorded for this phone, so the right code is typed
		// with no real SMS.
		text(submit, R.id.message_editText, StubServer.lastCode(phone));
		text(submit, R.id.name_editText, "李四");
		submit.findViewById(R.id.sex_ry).performClick();
		Dialog sex = ShadowDialog.getLatestDialog();
		// The sex dialog's confirm button must close it and write the chosen sex into the sex row.
		sex.findViewById(R.id.dialog_sugess).performClick();
		assertFalse(sex.isShowing());
		assertEquals("女", ((TextView) submit.findViewById(R.id.sex_text)).getText().toString());
		submit.findViewById(R.id.btnRegist).performClick();
		StubHost.waitFor(submit::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Finishing step two must also have finished step one.
		assertTrue(regist.isFinishing());

		// A fresh login screen with no extras, so what it saves reflects only what the server now
		// holds for the account.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(again, userdm, "pw2024");
		StubHost.waitFor(again::isFinishing);
		assertEquals("李四", ContextUtil.getValue(again, "username"));
		assertEquals("女", ContextUtil.getValue(again, "sex"));
	}

	/**
	 * One-page sign-up: fills every row, picks the sex and the address through their pop-ups, and
	 * submits. It then logs in to check that the server stored the name, sex, e-mail and address.
	 */
	@Test
	public void oneFormSignUpRegisters() throws Exception {
		UserRegistActivity reg = Robolectric.buildActivity(UserRegistActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserRegistActivity.class)).setup().get();
		fillOneForm(reg, "pw2024", "pw2024", "wang@example.com");
		// 性别: 点行弹出选择, 选女
		ListView userForm = reg.findViewById(R.id.listViewUserForm);
		// Row 2 of the user form is the sex row; an item click on it opens a PopupWindow instead
		// of taking typed text.
		userForm.performItemClick(userForm.getChildAt(2), 2, 2);
		// The pop-up lives in its own window, so it is found through the application's shadow and
		// not the activity's views.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.rbFemale).performClick();
		assertFalse(popup.isShowing());
		// idle() runs the work posted to the main thread so the row shows the choice before it is
		// read.
		idle();
		assertEquals("女", ((TextView) row(userForm, 2).findViewById(R.id.textDesc)).getText().toString());
		// 地址: 点行弹出输入, 确定后填入该行
		userForm.performItemClick(userForm.getChildAt(5), 5, 5);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.textUserAddress)).setText("文一路5-2号");
		// OK in the address pop-up puts its text into row 5 of the form.
		popup.getContentView().findViewById(R.id.btnOK).performClick();
		idle();
		assertEquals("文一路5-2号", field(userForm, 5).getText().toString());
		reg.findViewById(R.id.btnRegist).performClick();
		// Registration ends by finishing the screen, which is what the wait polls for.
		StubHost.waitFor(reg::isFinishing);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, userdm, "pw2024");
		StubHost.waitFor(login::isFinishing);
		assertEquals("王五", ContextUtil.getValue(login, "username"));
		assertEquals("女", ContextUtil.getValue(login, "sex"));
		// The e-mail and address come back from the server at login, showing both the typed rows
		// and the pop-up row reached the request.
		assertEquals("wang@example.com", ContextUtil.getValue(login, "email"));
		assertEquals("文一路5-2号", ContextUtil.getValue(login, "address"));
	}

	/**
	 * Forgotten password: sending the code starts a 60-second countdown on the send label and
	 * disables it. After the code and a new password are submitted, the old password fails and the
	 * new one logs in.
	 */
	@Test
	public void forgottenPasswordTextsACodeCountsDownAndSetsTheNewPassword() throws Exception {
		register(userdm, phone, "old111", "");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pw).performClick();
		ForgetPWActivity forget = Robolectric.buildActivity(ForgetPWActivity.class, next(login, ForgetPWActivity.class))
				.setup().get();
		text(forget, R.id.forget_phone, phone);
		TextView send = forget.findViewById(R.id.click_text);
		send.performClick();
		// idle() lets the click's main-thread work run before the label is read.
		idle();
		assertEquals("60s", send.getText().toString());
		// While the countdown runs the label has no click listener, so a second code cannot be
		// requested.
		assertFalse(send.hasOnClickListeners());
		// Waits until the stub has recorded a code, and checks that the screen stayed open after
		// the send request.
		StubHost.waitFor(() -> StubServer.lastCode(phone) != null && !forget.isFinishing());
		// 每秒减一, 60 秒后恢复可点
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
		// Main-looper time moves only through idleFor, so the countdown is checked at exact
		// simulated seconds with no real waiting.
		assertEquals("2s", send.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// When the countdown ends the label shows its starting text again and gets its listener
		// back.
		assertEquals("点击获取", send.getText().toString());
		assertTrue(send.hasOnClickListeners());

		text(forget, R.id.message_num, StubServer.lastCode(phone));
		text(forget, R.id.input_pwd, "new222");
		text(forget, R.id.input_pwd_again, "new222");
		forget.findViewById(R.id.submit_bn).performClick();
		StubHost.waitFor(forget::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// The login screen from the start is still open, so it is reused: the old password must
		// now be refused and the new one accepted.
		logIn(login, userdm, "old111");
		waitToast("用户名或密码错误");
		logIn(login, userdm, "new222");
		StubHost.waitFor(login::isFinishing);
	}

	/**
	 * Settings through home tile 6. After login the user centre shows only the settings list, and
	 * user info shows the registered values. Editing the name and address succeeds, and so does
	 * changing the password. Logging out returns to login with the user name filled in.
	 */
	@Test
	public void settingsFromTileSix() throws Exception {
		register(userdm, phone, "set111", "someone@example.cn");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Logged out, the sixth tile goes to login first.
		main.findViewById(R.id.RelativeLayout6).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class)).setup().get();
		logIn(login, userdm, "set111");
		StubHost.waitFor(login::isFinishing);
		// After login the forwarded intent opens the user centre, the screen tile 6 asked for.
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class,
				next(login, UserCenterActivity.class)).setup().get();
		// b=false: 只有设置, 没有我的投诉/举报
		assertEquals(View.GONE, center.findViewById(R.id.listViewMyComplaints).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.tv2).getVisibility());
		assertEquals(View.VISIBLE, center.findViewById(R.id.listViewBasicConfiguration).getVisibility());

		clickRow(center, R.id.listViewBasicConfiguration, 0);
		// The controller is kept so the info screen can be paused and resumed later to trigger its
		// reload.
		ActivityController<UserInfoActivity> infoCtl = Robolectric.buildActivity(UserInfoActivity.class,
				next(center, UserInfoActivity.class)).setup();
		UserInfoActivity info = infoCtl.get();
		assertEquals("张三", desc(info, 0));
		assertEquals(phone, desc(info, 1));
		// register sends sex as "1", which the info screen shows as male.
		assertEquals("男", desc(info, 2));

		// 修改基本信息
		clickRow(info, R.id.listViewUserOp, 0);
		UserInfoModifyActivity modify = Robolectric.buildActivity(UserInfoModifyActivity.class,
				next(info, UserInfoModifyActivity.class)).setup().get();
		ListView form = modify.findViewById(R.id.listViewUserInfoItem);
		// On the modify screen row 1, the phone, cannot be edited, and row 3 starts with the
		// registered e-mail.
		assertFalse(field(form, 1).isEnabled());
		assertEquals("someone@example.cn", field(form, 3).getText().toString());
		type(field(form, 0), "赵六");
		type(field(form, 4), "宁波市海曙区2号");
		modify.findViewById(R.id.btnOK).performClick();
		waitToast("修改成功");
		// The modify screen finishes a moment after its success toast, so one simulated second
		// passes before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(modify.isFinishing());

		// 回到个人信息: 1.5 秒后从 user/center.do 重新读取
		infoCtl.pause().resume();
		// Advancing 1.5 simulated seconds fires the delayed reload; its reply still arrives
		// asynchronously, so the new name is polled for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		StubHost.waitFor(() -> "赵六".equals(desc(info, 0)));
		assertEquals("宁波市海曙区2号", desc(info, 5));
		// The e-mail row keeps the registered value because the edit did not touch it.
		assertEquals("someone@example.cn", desc(info, 4));
		assertEquals("赵六", ContextUtil.getValue(info, "username"));

		// 修改密码
		clickRow(info, R.id.listViewUserOp, 1);
		UserPwdModifyActivity pwd = Robolectric.buildActivity(UserPwdModifyActivity.class,
				next(info, UserPwdModifyActivity.class)).setup().get();
		// Old password first, then the new one twice.
		fillPwd(pwd, "set111", "set222", "set222");
		pwd.findViewById(R.id.btnOK).performClick();
		waitToast("密码修改成功");
		// Like the info edit, this screen closes about a second after its toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(pwd.isFinishing());

		// 退出登录, 新密码可登录
		info.findViewById(R.id.btnLogout).performClick();
		// Logout asks for confirmation in an AlertDialog, and its positive button logs out.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle() runs the logout's main-thread work before the finish and the login state are
		// checked.
		idle();
		assertTrue(info.isFinishing());
		assertFalse(LoginUtil.validteLogin(info));
		LoginActivity relogin = Robolectric.buildActivity(LoginActivity.class, next(info, LoginActivity.class))
				.setup().get();
		// The login screen opened after logout has the user name already filled in.
		assertEquals(userdm, ((TextView) relogin.findViewById(R.id.textUserdm)).getText().toString());
		logIn(relogin, userdm, "set222");
		StubHost.waitFor(relogin::isFinishing);
	}

	/**
	 * Basic setup: the version row compares the stored server version with the installed one, the
	 * cache row clears the cache, and the open row starts About, which has three rows.
	 */
	@Test
	public void basicSetupChecksTheVersionCleansTheCacheAndOpensAbout() throws Exception {
		// MainActivity 的版本检查把服务器版本存入 version
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity's start-up check stores the stub's version in the version setting, which
		// the setup screen later compares.
		StubHost.waitFor(() -> "1.1".equals(ContextUtil.getValue(main, "version")));
		// Writing a user id and the current time as actime counts as a fresh login, so tile 6 goes
		// straight to the user centre with no login screen.
		ContextUtil.setValue(main, "userid", "1");
		ContextUtil.setValue(main, "actime", System.currentTimeMillis());
		main.findViewById(R.id.RelativeLayout6).performClick();
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class,
				next(main, UserCenterActivity.class)).setup().get();
		clickRow(center, R.id.listViewBasicConfiguration, 1);
		BasicSetupActivity setup = Robolectric.buildActivity(BasicSetupActivity.class,
				next(center, BasicSetupActivity.class)).setup().get();

		clickRow(setup, R.id.listViewAppOp, 0);
		// With the stub's version stored, the check reports a new version.
		assertEquals("发现新版本", ShadowToast.getTextOfLatestToast());
		clickRow(setup, R.id.listViewAppOp, 1);
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		// Storing the installed version name as the server version makes the next check report the
		// app is up to date, so the check reads the stored value and does not ask the server
		// again.
		ContextUtil.setValue(setup, "version", ContextUtil.getVersionName(setup));
		clickRow(setup, R.id.listViewAppOp, 0);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

		clickRow(setup, R.id.listViewAppOpen, 0);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(setup, AboutActivity.class))
				.setup().get();
		ListView rows = about.findViewById(R.id.listViewAbout);
		// About must show three rows, and the first row's description must be a fixed value.
		assertEquals(3, rows.getChildCount());
		assertEquals("12315", ((ListItem) rows.getAdapter().getItem(0)).getDesc());
	}

	/**
	 * Sign-up validation. Step one refuses a blank user name, phone or password and unequal
	 * passwords locally. Step two needs the code and then the name, and the server refuses a wrong
	 * code. The one-page form checks the user name, matching passwords and the e-mail format.
	 */
	@Test
	public void signUpRefusesBlankFieldsMismatchedPasswordsAndAWrongCode() throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Each row is user name, phone, password, password again and the expected toast; each row
		// breaks exactly one rule, so only its message can appear.
		String[][] cases = { { "", phone, "p1", "p1", "请输入用户名" }, { userdm, "", "p1", "p1", "请输入手机号" },
				{ userdm, phone, "", "", "请输入密码" }, { userdm, phone, "p1", "p2", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			fillRegist(regist, c[0], c[1], c[2], c[3]);
			regist.findViewById(R.id.submit_bn).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// No code was recorded and no screen started, so every case was refused before any
		// request.
		assertNull(StubServer.lastCode(phone));
		assertNull(shadowOf(regist).getNextStartedActivity());

		// 第二步: 验证码和姓名必填, 错的验证码被服务器拒绝
		fillRegist(regist, userdm, phone, "p1", "p1");
		regist.findViewById(R.id.submit_bn).performClick();
		StubHost.waitFor(() -> shadowOf(regist).peekNextStartedActivity() != null);
		SubmitRegistActivity submit = Robolectric.buildActivity(SubmitRegistActivity.class,
				next(regist, SubmitRegistActivity.class)).setup().get();
		// Submitting an empty step two reports the missing code first. With a wrong code but no
		// name, the name is reported, so locally the code is only checked for presence.
		submit.findViewById(R.id.btnRegist).performClick();
		assertEquals("短信验证码不能为空", ShadowToast.getTextOfLatestToast());
		text(submit, R.id.message_editText, wrong(StubServer.lastCode(phone)));
		submit.findViewById(R.id.btnRegist).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		text(submit, R.id.name_editText, "李四");
		submit.findViewById(R.id.btnRegist).performClick();
		// With the name filled in, the wrong code reaches the server, which refuses it, and both
		// steps stay open.
		waitToast("短信验证码错误");
		assertFalse(submit.isFinishing());
		assertFalse(regist.isFinishing());

		// 一页注册: 两次密码不一致, 邮箱格式
		UserRegistActivity one = Robolectric.buildActivity(UserRegistActivity.class).setup().get();
		one.findViewById(R.id.btnRegist).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		fillOneForm(one, "pw1", "pw2", "");
		one.findViewById(R.id.btnRegist).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// An address with no dot after the @ fails the e-mail format check.
		fillOneForm(one, "pw1", "pw1", "wang@example");
		one.findViewById(R.id.btnRegist).performClick();
		assertEquals("电子邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(one.isFinishing());
	}

	/**
	 * Forgotten-password validation. Sending with no phone shows a toast and starts no countdown.
	 * Submit refuses a blank code, a blank password or unequal passwords locally. The server
	 * refuses a wrong code, and the screen stays open.
	 */
	@Test
	public void forgottenPasswordRefusesBlankFieldsMismatchAndAWrongCode() throws Exception {
		register(userdm, phone, "old111", "");
		ForgetPWActivity forget = Robolectric.buildActivity(ForgetPWActivity.class).setup().get();
		TextView send = forget.findViewById(R.id.click_text);
		send.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		assertEquals("点击获取", send.getText().toString());

		// Each row is code, password, password again and the expected toast; any non-empty code
		// passes the local check, so rows two and three fail only on the passwords.
		String[][] cases = { { "", "a1", "a1", "短信验证码不能为空" }, { "123456", "", "", "请输入密码" },
				{ "123456", "a1", "a2", "密码不一致" } };
		for (String[] c : cases) {
			text(forget, R.id.message_num, c[0]);
			text(forget, R.id.input_pwd, c[1]);
			text(forget, R.id.input_pwd_again, c[2]);
			forget.findViewById(R.id.submit_bn).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		text(forget, R.id.forget_phone, phone);
		send.performClick();
		StubHost.waitFor(() -> StubServer.lastCode(phone) != null);
		// wrong() gives a code that differs from the one the stub recorded.
		text(forget, R.id.message_num, wrong(StubServer.lastCode(phone)));
		text(forget, R.id.input_pwd, "new222");
		text(forget, R.id.input_pwd_again, "new222");
		forget.findViewById(R.id.submit_bn).performClick();
		waitToast("短信验证码错误");
		assertFalse(forget.isFinishing());
	}

	/**
	 * Profile-edit validation. The ID-card number must be present and well formed, and the e-mail
	 * well formed; a 15-digit number and a valid address are accepted. A password change refuses
	 * unequal new passwords locally and a wrong old password at the server. Logging in again shows
	 * the saved number and e-mail.
	 */
	@Test
	public void userInfoChecksIdCardEmailAndPasswords() throws Exception {
		register(userdm, phone, "chk111", "");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, userdm, "chk111");
		StubHost.waitFor(login::isFinishing);

		// Built with no intent, this screen fills its form from the saved login of this test's
		// user.
		UserInfoModifyActivity modify = Robolectric.buildActivity(UserInfoModifyActivity.class).setup().get();
		ListView form = modify.findViewById(R.id.listViewUserInfoItem);
		// Each row is ID number, e-mail and the expected toast. A 13-digit number is refused as
		// badly formed. An 18-character number ending in X passes, leaving the e-mail with no
		// dotted domain as the failure.
		String[][] cases = { { "", "", "身份证号码不能为空" }, { "1101011990010", "", "身份证号码格式不正确" },
				{ "11010119900101123X", "name@host", "电子邮箱格式不正确" } };
		for (String[] c : cases) {
			type(field(form, 2), c[0]);
			type(field(form, 3), c[1]);
			modify.findViewById(R.id.btnOK).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// A 15-digit number is accepted as well.
		type(field(form, 2), "110101900101123");
		type(field(form, 3), "li@example.cn");
		modify.findViewById(R.id.btnOK).performClick();
		waitToast("修改成功");

		// 修改密码: 不一致在本地拒绝, 原密码错由服务器拒绝
		UserPwdModifyActivity pwd = Robolectric.buildActivity(UserPwdModifyActivity.class).setup().get();
		fillPwd(pwd, "chk111", "new1", "new2");
		pwd.findViewById(R.id.btnOK).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		fillPwd(pwd, "bad111", "new1", "new1");
		pwd.findViewById(R.id.btnOK).performClick();
		// showedToast looks at every toast shown, not only the latest, so the wait succeeds even
		// if another toast follows.
		StubHost.waitFor(() -> ShadowToast.showedToast("原密码错误"));
		assertFalse(pwd.isFinishing());

		// 登录后台用户信息存入: 证件号和邮箱已改
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(again, userdm, "chk111");
		StubHost.waitFor(again::isFinishing);
		// These values come from the server at login, so they show the edit reached it; the
		// password is still the original because the change was refused.
		assertEquals("110101900101123", ContextUtil.getValue(again, "idcard"));
		assertEquals("li@example.cn", ContextUtil.getValue(again, "email"));
	}

	/**
	 * A login lasts an hour. A login time 3590 s old still opens the user centre. One 3610 s old
	 * sends tile 6 to login with UserCenterActivity as the destination. A stale info screen turns
	 * to login on its delayed reload.
	 */
	@Test
	public void loginLastsAnHour() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ContextUtil.setValue(main, "userid", "1");
		ContextUtil.setValue(main, "actime", System.currentTimeMillis() - 3590 * 1000L);
		main.findViewById(R.id.RelativeLayout6).performClick();
		Intent center = next(main, UserCenterActivity.class);
		// The default passed here is true, so reading false proves the extra b was sent as false.
		assertFalse(center.getBooleanExtra("b", true));

		// 3610 s is just past 3600 s, one hour, so this login counts as expired.
		ContextUtil.setValue(main, "actime", System.currentTimeMillis() - 3610 * 1000L);
		main.findViewById(R.id.RelativeLayout6).performClick();
		Intent login = next(main, LoginActivity.class);
		assertEquals(UserCenterActivity.class, login.getSerializableExtra("toActClass"));

		// 过期后个人信息页重新读取时转去登录
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// The info screen reloads after 1.5 s, and with the expired login that reload starts
		// LoginActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		next(info, LoginActivity.class);
	}

	// ---------- 步骤 ----------

	/** 直接向服务器注册一个用户 (一页注册的请求, 不带验证码) */
	private static void register(String userdm, String phone, String pwd, String email) throws Exception {
		// Skips the screens and posts the one-page sign-up request straight to the stub. The
		// password goes as Base64 of its bytes in the platform's default charset. Sex "1", the
		// placeholder name, the ID number and the address are the same for every account.
		RequestParams p = new RequestParams();
		p.put("userdm", userdm);
		p.put("phone", phone);
		p.put("pwd", Base64.byteArrayToBase64(pwd.getBytes()));
		p.put("username", "张三");
		p.put("sex", "1");
		p.put("idcard", "110101199001011234");
		p.put("email", email);
		p.put("address", "杭州市西湖区1号");
		// A one-element array lets the anonymous handler pass its result out, since captured
		// locals must be effectively final; null means no reply yet.
		final String[] ret = new String[1];
		HttpUtil.post("user/regist.do", p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				ret[0] = "ok";
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				// A failure keeps the reply body, so the assertion below shows what the server
				// said.
				ret[0] = body == null ? "error" : new String(body);
			}
		});
		StubHost.waitFor(() -> ret[0] != null);
		assertEquals("ok", ret[0]);
	}

	private static void logIn(LoginActivity login, String userdm, String pwd) {
		// Only fills in and clicks; callers wait for the outcome themselves.
		text(login, R.id.textUserdm, userdm);
		text(login, R.id.textPwd, pwd);
		login.findViewById(R.id.btnLogin).performClick();
	}

	private static void fillRegist(RegistActivity a, String userdm, String phone, String pwd, String again) {
		text(a, R.id.regist_name, userdm);
		text(a, R.id.forget_phone, phone);
		text(a, R.id.input_pwd, pwd);
		text(a, R.id.input_pwd_again, again);
	}

	/** 一页注册: 用户名, 密码两次; 姓名, 手机号, (性别), 身份证, 邮箱, 地址 */
	private void fillOneForm(UserRegistActivity a, String pwd, String again, String email) {
		// Asserts 3 login rows and 6 user rows before typing. Row 2 of the user form, the sex row,
		// is skipped because it is set through a pop-up.
		ListView loginForm = a.findViewById(R.id.listViewLoginForm);
		ListView userForm = a.findViewById(R.id.listViewUserForm);
		assertEquals(3, loginForm.getChildCount());
		assertEquals(6, userForm.getChildCount());
		type(field(loginForm, 0), userdm);
		type(field(loginForm, 1), pwd);
		type(field(loginForm, 2), again);
		type(field(userForm, 0), "王五");
		// Unlike on the modify screen, the phone row can be edited here.
		assertTrue(field(userForm, 1).isEnabled());
		type(field(userForm, 1), phone);
		type(field(userForm, 3), "11010119900101123X");
		type(field(userForm, 4), email);
		type(field(userForm, 5), "杭州市滨江区3号");
	}

	private static void fillPwd(UserPwdModifyActivity a, String old, String pwd, String again) {
		ListView form = a.findViewById(R.id.listViewPwdInfoItem);
		type(field(form, 0), old);
		type(field(form, 1), pwd);
		type(field(form, 2), again);
	}

	/**
	 * setText puts the whole string in at once, which suits plain fields with no per-input filter.
	 */
	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** 逐字输入 (表单行的过滤只放行一次输入的少量字符) */
	private static void type(EditText et, String s) {
		// Clearing first makes the appended characters the whole value, and appending one at a
		// time keeps each input within the row's filter.
		et.setText("");
		for (char c : s.toCharArray()) {
			et.append(String.valueOf(c));
		}
	}

	private static View row(ListView list, int pos) {
		// getChildAt counts only rows on screen, so the position is shifted by the first visible
		// one; a row scrolled off gives null and fails the assertion.
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		assertNotNull(row);
		return row;
	}

	private static EditText field(ListView list, int pos) {
		return row(list, pos).findViewById(R.id.editText);
	}

	private static String desc(UserInfoActivity info, int pos) {
		ListView list = info.findViewById(R.id.listViewUserInfoItem);
		// The info screen keeps each row's value in the row's textCount view.
		return ((TextView) row(list, pos).findViewById(R.id.textCount)).getText().toString();
	}

	private static void clickRow(Activity a, int listId, int pos) {
		ListView list = a.findViewById(listId);
		// pos is passed as both position and id, so the item-click listener sees the same number
		// either way.
		list.performItemClick(row(list, pos), pos, pos);
	}

	/** 下一个启动的页面, 须是 cls */
	private static Intent next(Activity from, Class<? extends Activity> cls) {
		// getNextStartedActivity removes the intent it returns, so successive calls see successive
		// starts; the target is compared by class name.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void waitToast(String text) throws Exception {
		// Only the latest toast is compared, so a matching toast followed by another does not
		// satisfy the wait.
		StubHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void idle() {
		// idle() runs only tasks due now on the main looper; delayed ones need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String wrong(String code) {
		// Always returns a six-digit code that differs from the one given: "000000" gives
		// "111111", and any other code, null included, gives "000000".
		return "000000".equals(code) ? "111111" : "000000";
	}
}
