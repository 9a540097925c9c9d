/*
 * Walks each account job through the screens in the order the app opens them, against the
 * StubServer started in setUp. It checks both the screens and the stored state that results, such
 * as GHApplication.user and the SharedPreferencesUtils entries. Screens are chained with next,
 * which takes the intent the previous screen started so that its extras carry over. Network
 * results are awaited with TestServer.await before any assertion. The static helpers here are also
 * used by AccountRulesTest, and the static user and LoginActivity.WXFROM are reset before each
 * test because some flows set them.
 */
package com.bm.ghospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.ghospital.activity.ChangePasswordActivity;
import com.bm.ghospital.activity.ChangeTelPhone;
import com.bm.ghospital.activity.ConfirmationPasswordActivity;
import com.bm.ghospital.activity.DataModifyActivity;
import com.bm.ghospital.activity.LoginActivity;
import com.bm.ghospital.activity.MyCenterActivity;
import com.bm.ghospital.activity.RegistActivity;
import com.bm.ghospital.bean.CityBean;
import com.bm.ghospital.bean.CitySave;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.MD5Tools;
import com.bm.ghospital.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectOutputStream;
import java.util.Collections;

import stubserver.StubServer;

/** The account jobs J18-J23, each through the screens as the app opens them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Static so that the helpers and AccountRulesTest read SMS codes from the same server the
	 * current test started.
	 */
	static StubServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
		GHApplication.user = null;
		// The WeChat flow sets this static to 1, so it is zeroed here to keep the tests
		// independent.
		LoginActivity.WXFROM = 0;
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup runs the activity through create, start and resume, so its views and listeners
		// exist when the test touches them.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the screen that the activity started last, with the intent it started it with. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Robolectric hands back the earliest started intent not yet taken and removes it, so each
		// call consumes one start. If a screen started nothing, the result is null and the next
		// line fails on it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// performClick returns false when no click listener is set, so this assertion also checks
		// that the view is wired.
		assertTrue(a.findViewById(id).performClick());
	}

	static String toast() {
		// Only the latest toast's text is read, so a check sees the most recent message and not
		// earlier ones.
		return ShadowToast.getTextOfLatestToast();
	}

	static void awaitToast(String text) {
		// The toast follows a server reply, so this waits through TestServer.await until the
		// latest toast reads exactly this text.
		TestServer.await(() -> text.equals(toast()));
	}

	/** Logs in on the login screen, opened as the personal centre opens it. */
	static LoginActivity logIn(String mobile, String password) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.username, mobile);
		type(login, R.id.password, password);
		click(login, R.id.tv_login);
		// A successful login closes the login screen, so its finishing marks that the reply came
		// back and the user was stored.
		TestServer.await(login::isFinishing);
		return login;
	}

	/** Sends the code to the mobile on RegistActivity and types in what the SMS holds. */
	static void typeCode(RegistActivity regist, String mobile) {
		type(regist, R.id.username, mobile);
		click(regist, R.id.tv_get_code);
		// The code is read only after the send succeeds, since lastSms holds nothing for the
		// number before then.
		awaitToast("发送成功");
		type(regist, R.id.et_password, server.lastSms(mobile));
		// Submits the code; the caller then picks up whatever screen follows with next.
		click(regist, R.id.tv_tijiao);
	}

	static MyCenterActivity myCenter() {
		MyCenterActivity center = open(MyCenterActivity.class, new Intent());
		// The phone field fills once the profile reply has been shown, so callers get a centre
		// that has loaded.
		TestServer.await(() -> ((TextView) center.findViewById(R.id.tv_myphone)).length() > 0);
		return center;
	}

	static void chooseSex(int row) {
		// Takes the most recent dialog, which is the sex chooser just opened by tapping the sex
		// field. In these tests, row dialog_two_ll2 ends up as sex "1" and is shown as 女.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(row).performClick());
	}

	@Test
	public void j18_logInWithMobileAndPasswordSavesTheLoginAndLogOutForgetsIt() {
		logIn("13800000001", "123456");
		assertEquals("登录成功", toast());
		assertEquals("1", GHApplication.user.userId);
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance();
		assertEquals("13800000001", prefs.getInfo("Phone"));
		// The password is saved as its MD5 hash, not as it was typed.
		assertEquals(MD5Tools.encodeByMD5("123456"), prefs.getInfo("PassWord"));

		MyCenterActivity center = myCenter();
		click(center, R.id.tv_logout);
		assertNull(GHApplication.user);
		// Logging out empties the saved password, and the centre starts the login screen and
		// closes itself.
		assertEquals("", prefs.getInfo("PassWord"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		assertTrue(center.isFinishing());
	}

	@Test
	public void j18_logInWithQqAndWithWeChat() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.iv_qq_log);
		// The QQ login needs no further screen; the login screen closes once the user is stored.
		TestServer.await(login::isFinishing);
		String qqUser = GHApplication.user.userId;

		GHApplication.user = null;
		// A fresh login screen is built through a controller so that it can be paused and resumed
		// later.
		ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class).setup();
		click(again.get(), R.id.iv_weixin_log);
		// The WeChat login goes through WXEntryActivity, which is opened from the intent the login
		// screen started.
		WXEntryActivity wx = next(again.get(), WXEntryActivity.class);
		TestServer.await(wx::isFinishing);
		assertEquals(1, LoginActivity.WXFROM);
		assertNotEquals(qqUser, GHApplication.user.userId);
		// Resuming the login screen after the WeChat screen has finished, with WXFROM at 1 and a
		// user stored, is what closes it.
		again.pause().resume();
		assertTrue(again.get().isFinishing());
	}

	@Test
	public void j19_registerWithTheSmsCodeThenPasswordSexAndCity() throws Exception {
		// the city shown, the current one, is the one registered
		saveCities("北京", "2");
		// This is the current city when registration starts.
		GHApplication.CCity = "北京";
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.tv_reigst);
		RegistActivity regist = next(login, RegistActivity.class);
		typeCode(regist, "13900000009");
		ConfirmationPasswordActivity confirm = next(regist, ConfirmationPasswordActivity.class);
		// Changing the current city after the password screen has opened leaves the shown city
		// unchanged, so the screen keeps the city it read at creation.
		GHApplication.CCity = "天津";
		assertEquals("北京", text(confirm, R.id.etv_myadress));
		type(confirm, R.id.new_password, "abc12345");
		type(confirm, R.id.agin_password, "abc12345");
		click(confirm, R.id.tv_mysex);
		// The second row chosen here is checked after login as sex "1".
		chooseSex(R.id.dialog_two_ll2);
		click(confirm, R.id.tv_revise_tijiao);
		awaitToast("注册成功");
		assertTrue(confirm.isFinishing());

		logIn("13900000009", "abc12345");
		assertEquals("1", GHApplication.user.sex);
		// The address stored with the account is the city name taken from the saved list.
		assertEquals("北京", GHApplication.user.address);
	}

	@Test
	public void j20_recoverAForgottenPassword() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.tv_forget_password);
		RegistActivity regist = next(login, RegistActivity.class);
		assertEquals("找回密码", text(regist, R.id.tv_center));
		typeCode(regist, "13800000002");
		ChangePasswordActivity change = next(regist, ChangePasswordActivity.class);
		// In recovery mode the old-password row is hidden, so only the new pair of passwords is
		// needed.
		assertEquals(View.GONE, change.findViewById(R.id.ll_queren_password).getVisibility());
		type(change, R.id.new_password, "newpass1");
		type(change, R.id.agin_password, "newpass1");
		click(change, R.id.tv_revise_tijiao);
		awaitToast("修改成功");
		assertTrue(change.isFinishing());

		logIn("13800000002", "newpass1");
		// Logging in with the new password gives user 2, the account of 13800000002.
		assertEquals("2", GHApplication.user.userId);
	}

	@Test
	public void j21_changeThePasswordToSixteenCharactersAndLogInAgain() {
		logIn("13800000001", "123456");
		MyCenterActivity center = myCenter();
		click(center, R.id.ll_change_password);
		ChangePasswordActivity change = next(center, ChangePasswordActivity.class);
		type(change, R.id.password, "123456");
		// The new password has exactly 16 characters, the top of the allowed range.
		type(change, R.id.new_password, "sixteen-chars-16");
		type(change, R.id.agin_password, "sixteen-chars-16");
		click(change, R.id.tv_revise_tijiao);
		TestServer.await(change::isFinishing);
		// A password change logs the user out and starts the login screen, and the personal centre
		// closes as well.
		assertNull(GHApplication.user);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		TestServer.await(center::isFinishing);

		logIn("13800000001", "sixteen-chars-16");
	}

	@Test
	public void j22_changeThePhoneByCodeAndOnChangeTelPhone() {
		logIn("13800000001", "123456");
		MyCenterActivity center = myCenter();
		click(center, R.id.ll_myphone);
		RegistActivity regist = next(center, RegistActivity.class);
		assertEquals("修改手机号", text(regist, R.id.tv_center));
		// In change-phone mode, submitting the code itself changes the number, so the screen
		// closes and the saved phone becomes the new one.
		typeCode(regist, "13700000007");
		awaitToast("修改成功");
		assertTrue(regist.isFinishing());
		assertEquals("13700000007", SharedPreferencesUtils.getInstance().getInfo("Phone"));

		// This is the second way to change the number; the old number shown comes from the
		// username extra.
		ChangeTelPhone tel = open(ChangeTelPhone.class, new Intent().putExtra("username", "13700000007"));
		assertEquals("13700000007", text(tel, R.id.et_old_tel));
		type(tel, R.id.et_new_tel, "13600000006");
		type(tel, R.id.et_new_tel_tw0, "13600000006");
		click(tel, R.id.tv_change_updata);
		TestServer.await(tel::isFinishing);

		logIn("13600000006", "123456");
		// Logging in with the newest number and the unchanged password reaches the same user 1.
		assertEquals("1", GHApplication.user.userId);
	}

	@Test
	public void j22_aChangeOfPhoneWithoutNetworkClosesTheDialogAndSaysSo() {
		logIn("13800000001", "123456");
		// Forget set to 2 opens the code screen in change-phone mode, as in the run through the
		// centre above.
		RegistActivity regist = open(RegistActivity.class, new Intent().putExtra("Forget", 2));
		type(regist, R.id.username, "13700000007");
		click(regist, R.id.tv_get_code);
		awaitToast("发送成功");
		type(regist, R.id.et_password, server.lastSms("13700000007"));
		// The server goes down only after the code is sent and typed, so only the final submit
		// fails.
		TestServer.down();
		click(regist, R.id.tv_tijiao);
		awaitToast("出错了，请稍后再试");
		// After the failure the progress dialog is gone and the screen stays open for another try.
		assertNull(DialogUtils.mProgressDialog);
		assertFalse(regist.isFinishing());
	}

	@Test
	public void j23_profileSavesNicknameSexCityAndAvatarAndShowsThem() throws Exception {
		saveCities("北京", "2");
		logIn("13800000001", "123456");
		// Built with a controller so that the centre can be paused and resumed after the edit.
		ActivityController<MyCenterActivity> centre = Robolectric.buildActivity(MyCenterActivity.class).setup();
		MyCenterActivity center = centre.get();
		// Waits for the profile reply; the seeded account shows 小李, 男 and 天津.
		TestServer.await(() -> text(center, R.id.tv_mynick).equals("小李"));
		assertEquals("男", text(center, R.id.tv_mysex));
		assertEquals("天津", text(center, R.id.tv_myaddress));

		click(center, R.id.iv_right);
		DataModifyActivity modify = next(center, DataModifyActivity.class);
		assertEquals("小李", text(modify, R.id.edt_mynick));
		type(modify, R.id.edt_mynick, "老李");
		click(modify, R.id.tv_mysex);
		chooseSex(R.id.dialog_two_ll2);
		// Tapping the address starts the city picker, and its reply is simulated with a name and
		// id that match the one-city list saved above.
		click(modify, R.id.edt_myadress);
		shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("cityName", "北京").putExtra("cityID", "2"));
		click(modify, R.id.iv_person_icon);
		// Storage is marked as mounted before the camera option is tapped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(modify, R.id.tv_paizhao);
		// The camera reply is simulated with a 40 by 30 bitmap in the data extra.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", photo));
		click(modify, R.id.tv_data_save);
		TestServer.await(modify::isFinishing);

		// Pausing and resuming the centre makes it show the saved profile again.
		centre.pause().resume();
		TestServer.await(() -> text(center, R.id.tv_mynick).equals("老李"));
		assertEquals("女", text(center, R.id.tv_mysex));
		assertEquals("北京", text(center, R.id.tv_myaddress));
		// The uploaded avatar leaves a non-empty head value on the user.
		assertTrue(GHApplication.user.head.length() > 0);
	}

	@Test
	public void j23_aCameraReplyWithoutAPictureKeepsTheProfileScreen() {
		logIn("13800000001", "123456");
		DataModifyActivity modify = open(DataModifyActivity.class, new Intent());
		click(modify, R.id.iv_person_icon);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(modify, R.id.tv_paizhao);
		// The reply carries only an orientation and no data bitmap, which leads to the memory-card
		// toast while the screen stays as it is.
		shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("orientation", 0));
		assertEquals("图片上传失败,请检查内存卡是否存在", toast());
	}

	@Test
	public void j23_aSaveWithoutNetworkClosesTheDialogAndSaysSo() {
		logIn("13800000001", "123456");
		DataModifyActivity modify = open(DataModifyActivity.class, new Intent());
		type(modify, R.id.edt_mynick, "老李");
		// The server goes down after login, so only the save fails.
		TestServer.down();
		click(modify, R.id.tv_data_save);
		awaitToast("出错了，请稍后再试");
		assertNull(DialogUtils.mProgressDialog);
		assertFalse(modify.isFinishing());
	}

	@Test
	public void j23_leavingTheProfileReleasesItsReceiver() {
		logIn("13800000001", "123456");
		ActivityController<MyCenterActivity> centre = Robolectric.buildActivity(MyCenterActivity.class).setup();
		// Runs the centre through its whole teardown.
		centre.pause().stop().destroy();
		// After destroy, no receiver for the kaiguan action remains registered.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("kaiguan")).isEmpty());
	}

	@Test
	public void j23_bindQqAndWeChatToTheAccount() {
		logIn("13800000001", "123456");
		MyCenterActivity center = myCenter();
		click(center, R.id.ll_bangding);
		// The binding choices live in a popup window whose content view holds the QQ and WeChat
		// buttons.
		bindingMenu().findViewById(R.id.iv_qq_log).performClick();
		awaitToast("绑定成功");
		// Clearing the toasts makes the later check see the WeChat bind's own toast, not the one
		// left by the QQ bind.
		ShadowToast.reset();
		click(center, R.id.ll_bangding);
		bindingMenu().findViewById(R.id.iv_weixin_log).performClick();
		WXEntryActivity wx = next(center, WXEntryActivity.class);
		TestServer.await(wx::isFinishing);
		assertEquals("绑定成功", toast());

		GHApplication.user = null;
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.iv_qq_log);
		TestServer.await(login::isFinishing);
		// The QQ login now lands on user 1, so the bind tied the QQ identity to this account.
		assertEquals("1", GHApplication.user.userId);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View bindingMenu() {
		// The latest popup shown in the application is the binding menu just opened.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return menu.getContentView();
	}

	/** The city list as the start saves it, which the profile maps a city name to an id by. */
	static void saveCities(String name, String id) throws Exception {
		CityBean city = new CityBean();
		city.name = name;
		city.id = id;
		CitySave save = new CitySave();
		save.cityList = Collections.singletonList(city);
		Context app = RuntimeEnvironment.getApplication();
		// Mode 0 is the private mode, so any earlier file is replaced; the list holds just one
		// city, so only that name can map to an id.
		try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput(CommentUtils.CITY_FILE, 0))) {
			out.writeObject(save);
		}
	}
}
