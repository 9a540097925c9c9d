/*
 * Checks the settings screen as user 13800000001: the version label, the reply-notice switch and
 * its stored preference, the help answers, the disclaimer dialog and the feedback form. setUp logs
 * in and opens SettingActivity for each test. next reads the intent that the settings screen
 * started last, checks its target class and builds that screen from it, so taps on settings rows
 * are followed to the screen they open.
 */
package com.bm.ghospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.ghospital.activity.HelpActivity;
import com.bm.ghospital.activity.OpinionFeedbackActivity;
import com.bm.ghospital.activity.SettingActivity;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.sp.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J29: settings, with the reply-notice switch, feedback, help, the disclaimer and the version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Rebuilt in setUp, so each test starts from a fresh settings screen.
	 */
	private SettingActivity settings;

	@Before
	public void setUp() {
		TestServer.start();
		TestUser.login("13800000001");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
		settings = Robolectric.buildActivity(SettingActivity.class, i).setup().get();
	}

	private <T extends android.app.Activity> T next(Class<T> type) {
		Intent i = shadowOf(settings).getNextStartedActivity();
		// Fails when the tap opened another screen, before any of its views are looked up.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	@Test
	public void switchHelpDisclaimerAndVersion() {
		assertEquals("V1.0", ((TextView) settings.findViewById(R.id.new_version)).getText().toString());

		View notice = settings.findViewById(R.id.iv_xiaoxi_kaiguan);
		// The switch starts off, and each tap flips both its selected state and the boolean stored
		// under "SET".
		assertFalse(notice.isSelected());
		notice.performClick();
		assertTrue(notice.isSelected());
		assertTrue(SharedPreferencesUtils.getInstance().getBoolean("SET"));
		notice.performClick();
		assertFalse(SharedPreferencesUtils.getInstance().getBoolean("SET"));

		settings.findViewById(R.id.rl_help).performClick();
		HelpActivity help = next(HelpActivity.class);
		View answer = help.findViewById(R.id.tv_help_jifen);
		// The help answer starts folded away, and each tap on its heading toggles it.
		assertEquals(View.GONE, answer.getVisibility());
		help.findViewById(R.id.ll_help_jifen).performClick();
		assertEquals(View.VISIBLE, answer.getVisibility());
		help.findViewById(R.id.ll_help_jifen).performClick();
		assertEquals(View.GONE, answer.getVisibility());

		settings.findViewById(R.id.rl_mianze).performClick();
		Dialog disclaimer = ShadowDialog.getLatestDialog();
		assertTrue(disclaimer.isShowing());
		// The disclaimer dialog holds the web view wv_user_agreement.
		assertTrue(disclaimer.findViewById(R.id.wv_user_agreement) != null);
	}

	@Test
	public void feedbackIsSentWithTheUsersMobile() {
		settings.findViewById(R.id.rl_yijian).performClick();
		OpinionFeedbackActivity feedback = next(OpinionFeedbackActivity.class);
		// The form is filled in with the logged-in user's mobile.
		assertEquals("13800000001", ((EditText) feedback.findViewById(R.id.edt_phone)).getText().toString());
		((EditText) feedback.findViewById(R.id.edt_title)).setText("建议");
		((EditText) feedback.findViewById(R.id.edt_content)).setText("希望增加夜间门诊信息。");

		feedback.findViewById(R.id.tv_tijiao).performClick();
		TestServer.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful submit closes the feedback screen.
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void feedbackFormChecksTitleContentAndMobile() {
		// a user signed in through a third party has no mobile
		GHApplication.user.mobile = null;
		settings.findViewById(R.id.rl_yijian).performClick();
		OpinionFeedbackActivity feedback = next(OpinionFeedbackActivity.class);
		EditText title = (EditText) feedback.findViewById(R.id.edt_title);
		EditText content = (EditText) feedback.findViewById(R.id.edt_content);
		EditText phone = (EditText) feedback.findViewById(R.id.edt_phone);
		// Each case gives title, content, mobile and the expected toast; a title or content of a
		// single space counts as empty, and a mobile starting 12 is refused as malformed.
		String[][] cases = {
				{ " ", "内容", "13800000001", "标题不能为空" },
				{ "标题", " ", "13800000001", "内容不能为空" },
				{ "标题", "内容", "", "手机号不能为空" },
				{ "标题", "内容", "12800000001", "手机号码格式不正确" } };
		for (String[] c : cases) {
			title.setText(c[0]);
			content.setText(c[1]);
			phone.setText(c[2]);
			feedback.findViewById(R.id.tv_tijiao).performClick();
			// Idling the main looper lets the toast be shown before it is read.
			ShadowLooper.idleMainLooper();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			// A refused form keeps the screen open.
			assertFalse(feedback.isFinishing());
		}
	}
}
