/*
 * Robolectric tests of the me tab's score, level and counters, of signing in, and of the sign-in
 * calendar screen. setUp starts TestServer and logs the seeded user in before each test. One test
 * taps sign-in and destroys MainActivity before the server answers, then opens a fresh me tab to
 * show the server kept the sign-in. The other test checks the counters, signs in, checks that a
 * second tap the same day is refused, and reads the calendar's marked days for this month and the
 * month before.
 */
package com.bm.ghospital;

import static com.bm.ghospital.TestUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bm.ghospital.activity.MainActivity;
import com.bm.ghospital.activity.SigninActivity;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.http.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** J24: the personal centre's counters and level, signing in once a day, and the sign-in calendar. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

	@Before
	public void setUp() {
		TestServer.start();
		TestUser.login("13800000001");
	}

	/** The days of the shown month that the calendar, as laid out, marks signed. */
	private static List<String> marked(SigninActivity s) {
		GridView grid = (GridView) s.findViewById(R.id.gridview);
		// Running the main looper's pending tasks lets the grid lay out, so that each adapter item
		// has a child view.
		shadowOf(Looper.getMainLooper()).idle();
		// Fails if any item is not laid out, because the loop reads only children and would miss
		// it.
		assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
		List<String> days = new ArrayList<String>();
		for (int p = 0; p < grid.getChildCount(); p++) {
			TextView day = (TextView) grid.getChildAt(p).findViewById(R.id.tvtext);
			// A signed day is shown by the activated state of its day text.
			if (day.isActivated()) {
				days.add(day.getText().toString());
			}
		}
		return days;
	}

	@Test
	public void aSignInAnsweredAfterTheAppWasLeftShowsOnTheNextVisit() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
		((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("my");
		TestServer.await(() -> main.get().getSupportFragmentManager().findFragmentByTag("my") != null
				&& main.get().getSupportFragmentManager().findFragmentByTag("my").getView() != null);
		View me = main.get().getSupportFragmentManager().findFragmentByTag("my").getView();
		TestServer.await(() -> "120".equals(text(me, R.id.tv_my_score)));
		boolean[] answered = new boolean[1];
		// The flag becomes true once any finished request has the sign-in URL, and |= keeps it
		// true through later requests.
		RequestManager.getRequestQueue().addRequestFinishedListener(r -> answered[0] |= Urls.QIANDAO.equals(r.getUrl()));

		me.findViewById(R.id.tv_qiandao).performClick();
		// The activity is destroyed right after the tap, so the sign-in answer arrives with no
		// screen left to update.
		main.pause().stop().destroy();
		TestServer.await(() -> answered[0]);

		// A fresh me tab loads from the server, so a score of 125 shows the server kept the
		// sign-in: 120 plus 5.
		View again = TestUser.meTab();
		TestServer.await(() -> "125".equals(text(again, R.id.tv_my_score)));
		assertEquals("已签到", text(again, R.id.tv_qiandao));
	}

	@Test
	public void countersThenSigningInOnceADayThenTheCalendar() {
		View me = TestUser.meTab();
		// The seeded user starts with 120 points.
		TestServer.await(() -> "120".equals(text(me, R.id.tv_my_score)));
		assertEquals("中级会员", text(me, R.id.tv_my_dengji));
		assertEquals("小李", text(me, R.id.tv_my_phone));
		assertEquals("2", text(me, R.id.tv_my_concernNum));
		assertEquals("0", text(me, R.id.tv_wangyou_qiandaoshu));
		assertEquals("签到", text(me, R.id.tv_qiandao));

		// no sign-in yet, so no history to open
		me.findViewById(R.id.ll_qiandao_list).performClick();
		assertEquals("暂无签到记录!", ShadowToast.getTextOfLatestToast());
		// Besides the toast, the tap must not open the history screen.
		assertNull(shadowOf((Activity) me.getContext()).getNextStartedActivity());

		me.findViewById(R.id.tv_qiandao).performClick();
		// Signing in raises the score from 120 to 125 and the sign-in count from 0 to 1.
		TestServer.await(() -> "125".equals(text(me, R.id.tv_my_score)));
		assertEquals("已签到", text(me, R.id.tv_qiandao));
		assertEquals("1", text(me, R.id.tv_wangyou_qiandaoshu));
		assertEquals(View.GONE, me.findViewById(R.id.bt_home_tishi_qiandao).getVisibility());

		// a second tap the same day is turned down on the spot
		me.findViewById(R.id.tv_qiandao).performClick();
		assertEquals("亲，您已经签到了哦~~~", ShadowToast.getTextOfLatestToast());

		me.findViewById(R.id.ll_qiandao_list).performClick();
		SigninActivity calendar = TestUser.next(me, SigninActivity.class);
		Calendar today = Calendar.getInstance();
		// The title is year, then 年, then the month number and 月; Calendar.MONTH counts from 0,
		// which is why 1 is added.
		assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月",
				text(calendar.findViewById(android.R.id.content), R.id.tv_month));
		String day = String.valueOf(today.get(Calendar.DAY_OF_MONTH));
		TestServer.await(() -> marked(calendar).contains(day));
		// This is the user's first sign-in, so today must be the only marked day.
		assertEquals(1, marked(calendar).size());

		calendar.findViewById(R.id.btn_prev_month).performClick();
		// The month before has no marked days, and going forward again must mark today once more.
		assertEquals(0, marked(calendar).size());
		calendar.findViewById(R.id.btn_next_month).performClick();
		assertEquals(1, marked(calendar).size());
	}
}
