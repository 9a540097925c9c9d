/*
 * Drives the account screens with bad or refused input and checks that each one is stopped by a
 * toast, an error row or a capped field, not by a started screen or a sent request. It reuses the
 * static helpers of AccountTest (open, type, click, text, toast, logIn, awaitToast, chooseSex),
 * and those helpers read the shared static AccountTest.server, so setUp must assign that field
 * before any test runs. Checks made on the device are asserted right after the click. Refusals
 * that come back from the server are awaited first, because their toasts appear only after the
 * reply.
 */
package com.bm.ghospital;

import static com.bm.ghospital.AccountTest.click;
import static com.bm.ghospital.AccountTest.logIn;
import static com.bm.ghospital.AccountTest.open;
import static com.bm.ghospital.AccountTest.text;
import static com.bm.ghospital.AccountTest.toast;
import static com.bm.ghospital.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bm.ghospital.activity.ChangePasswordActivity;
import com.bm.ghospital.activity.ChangeTelPhone;
import com.bm.ghospital.activity.ConfirmationPasswordActivity;
import com.bm.ghospital.activity.DataModifyActivity;
import com.bm.ghospital.activity.ForgetPasswordActivity;
import com.bm.ghospital.activity.LoginActivity;
import com.bm.ghospital.activity.RegistActivity;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.utils.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the account jobs rest on: phone format, SMS code, password lengths and match, refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Before
	public void setUp() {
		// The helpers and the lastSms calls go through AccountTest.server, which is static, so it
		// is set here as well as in AccountTest's own setUp.
		AccountTest.server = TestServer.start();
		// The logged-in user is static application state, so clearing it keeps a login from an
		// earlier test from leaking into this one.
		GHApplication.user = null;
	}

	/** Types the last characters one by one after the text, as a user does. */
	private static void typeAtTheEnd(Activity a, int id, String text, String more) {
		EditText edit = (EditText) a.findViewById(id);
		edit.setText(text);
		// With the cursor at the end, append acts like typing after the text, so the field's
		// length cap is exercised: 16 characters plus "7" would make 17, which a 16-character cap
		// must refuse.
		edit.setSelection(text.length());
		edit.append(more);
	}

	@Test
	public void loginChecksEmptyFieldsBeforeAskingTheServer() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.tv_login);
		assertEquals("手机号码不能为空", toast());
		type(login, R.id.username, "13800000001");
		click(login, R.id.tv_login);
		assertEquals("密码不能为空", toast());
		// Running the main looper's pending tasks lets any posted work act before the check that
		// the screen stayed open.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(login.isFinishing());
	}

	@Test
	public void aBadPhoneGetsNoCode() {
		RegistActivity regist = open(RegistActivity.class, new Intent());
		click(regist, R.id.tv_get_code);
		assertEquals("手机号码不能为空", toast());
		// Both numbers are refused on format: the first has eleven digits but starts with 12, and
		// the second starts with 138 but has only ten digits.
		for (String bad : new String[] {"12800000000", "1380000000"}) {
			type(regist, R.id.username, bad);
			click(regist, R.id.tv_get_code);
			assertEquals("手机号码格式不正确", toast());
			// No code was recorded for the number, so the request never reached the server.
			assertNull(AccountTest.server.lastSms(bad));
		}
	}

	@Test
	public void aBadNewPhoneTypedTwiceIsNotSent() {
		logIn("13800000001", "123456");
		ChangeTelPhone tel = open(ChangeTelPhone.class, new Intent().putExtra("username", "13800000001"));
		type(tel, R.id.et_new_tel, "1380000000");
		type(tel, R.id.et_new_tel_tw0, "1380000000");
		click(tel, R.id.tv_change_updata);
		assertEquals("手机号码格式不正确", toast());
		// No progress dialog means the screen refused the two numbers before starting any request.
		assertNull(DialogUtils.mProgressDialog);
	}

	@Test
	public void aMissingOrWrongCodeStopsRegistration() {
		RegistActivity regist = open(RegistActivity.class, new Intent());
		type(regist, R.id.username, "13900000008");
		click(regist, R.id.tv_get_code);
		AccountTest.awaitToast("发送成功");
		click(regist, R.id.tv_tijiao);
		assertEquals("验证码不能为空", toast());
		String sent = AccountTest.server.lastSms("13900000008");
		// Picks a code that cannot match the sent one: if the SMS held 000000 the test types
		// 111111, otherwise it types 000000.
		type(regist, R.id.et_password, sent.equals("000000") ? "111111" : "000000");
		click(regist, R.id.tv_tijiao);
		assertEquals("验证码错误", toast());
		// Nothing was started, so a wrong code does not lead on to the password screen.
		assertNull(shadowOf(regist).getNextStartedActivity());
	}

	@Test
	public void registrationPasswordsMustMatchAndHaveSixToSixteenCharacters() {
		ConfirmationPasswordActivity confirm = open(ConfirmationPasswordActivity.class,
				new Intent().putExtra("username", "13900000007"));
		View mismatch = confirm.findViewById(R.id.ll_error_msg);
		type(confirm, R.id.agin_password, "abc123");
		type(confirm, R.id.new_password, "abc124");
		// leaving the password field shows the mismatch
		confirm.findViewById(R.id.new_password).requestFocus();
		confirm.findViewById(R.id.agin_password).requestFocus();
		assertEquals(View.VISIBLE, mismatch.getVisibility());

		// Each password has five characters, one below the floor of six, so submitting gives the
		// length toast even though the two fields match.
		type(confirm, R.id.new_password, "abc12");
		type(confirm, R.id.agin_password, "abc12");
		click(confirm, R.id.tv_revise_tijiao);
		assertEquals("密码长度限制6-16位", toast());
		// 1234567890123456 is already 16 characters long, so the appended 7 must be dropped.
		typeAtTheEnd(confirm, R.id.new_password, "1234567890123456", "7");
		assertEquals(16, text(confirm, R.id.new_password).length());
	}

	@Test
	public void changingAPasswordTakesOldAndNewPasswordsOfUpToSixteenCharacters() {
		ChangePasswordActivity change = open(ChangePasswordActivity.class,
				new Intent().putExtra("username", "13800000001").putExtra("tag", 1));
		// Fifteen characters plus one reaches exactly 16, which the field accepts in full.
		typeAtTheEnd(change, R.id.password, "123456789012345", "6");
		assertEquals(16, text(change, R.id.password).length());
		typeAtTheEnd(change, R.id.password, "1234567890123456", "7");
		assertEquals(16, text(change, R.id.password).length());
		// Typing past the cap also shows the length toast, so the extra character is not dropped
		// silently.
		assertEquals("密码长度限制6-16位", toast());
		type(change, R.id.new_password, "abcdefghijklmn");
		// The second password has an extra X, so the pair differs by one character and submitting
		// shows the error row.
		type(change, R.id.agin_password, "abcdefghijklmnX");
		click(change, R.id.tv_revise_tijiao);
		assertEquals(View.VISIBLE, change.findViewById(R.id.ll_error_msg).getVisibility());
	}

	@Test
	public void theServersRefusalsAreShown() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.username, "13800000001");
		type(login, R.id.password, "654321");
		click(login, R.id.tv_login);
		AccountTest.awaitToast("密码错误");
		// After the refusal the progress dialog is cleared and no user is stored, so a failed
		// login leaves no session behind.
		assertNull(DialogUtils.mProgressDialog);
		assertNull(GHApplication.user);
		assertFalse(login.isFinishing());

		ConfirmationPasswordActivity confirm = open(ConfirmationPasswordActivity.class,
				new Intent().putExtra("username", "13800000002"));
		type(confirm, R.id.new_password, "abc12345");
		type(confirm, R.id.agin_password, "abc12345");
		// A sex must be chosen before submitting, so the request reaches the server, which refuses
		// the already registered number.
		click(confirm, R.id.tv_mysex);
		AccountTest.chooseSex(R.id.dialog_two_ll1);
		click(confirm, R.id.tv_revise_tijiao);
		AccountTest.awaitToast("该手机号已注册");

		logIn("13800000001", "123456");
		ChangePasswordActivity change = open(ChangePasswordActivity.class,
				new Intent().putExtra("username", "13800000001").putExtra("tag", 1));
		// Seven characters is a valid length, so this request is sent, and the server's refusal of
		// the wrong old password is what keeps the screen open.
		type(change, R.id.password, "1234567");
		type(change, R.id.new_password, "abcdefg");
		type(change, R.id.agin_password, "abcdefg");
		click(change, R.id.tv_revise_tijiao);
		AccountTest.awaitToast("原密码错误");
		assertFalse(change.isFinishing());
	}

	@Test
	public void thePhotoMenuOpensOnTheAvatarAfterAFocusChange() {
		logIn("13800000001", "123456");
		DataModifyActivity modify = open(DataModifyActivity.class, new Intent());
		View camera = modify.findViewById(R.id.tv_paizhao);
		modify.findViewById(R.id.edt_mynick).requestFocus();
		// Focus moves between the nickname and address fields first, to check that a focus change
		// does not stop the avatar tap from opening the menu.
		modify.findViewById(R.id.edt_myadress).requestFocus();
		click(modify, R.id.iv_person_icon);
		assertEquals(View.VISIBLE, camera.getVisibility());
		// A second tap on the avatar hides the camera option again, so the menu toggles.
		click(modify, R.id.iv_person_icon);
		assertEquals(View.INVISIBLE, camera.getVisibility());
	}

	@Test
	public void forgetPasswordScreenOpensAndGoesBack() {
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, new Intent());
		assertEquals("找回密码", text(forget, R.id.tv_center));
		click(forget, R.id.ibt_top_back);
		assertTrue(forget.isFinishing());
	}
}
