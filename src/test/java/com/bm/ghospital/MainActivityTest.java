/*
 * Robolectric tests that start MainActivity through the package's launch intent and check the
 * home, about and me tabs, the unread-reply badges and sharing. setUp starts TestServer and clears
 * GHApplication.user before each test. tearDown clears the ghospital.city property and resets the
 * user and both cities to 天津, so one test's located city or login does not reach the next. launch
 * must run before tabHost or tab, because both read the activity field it sets. tab switches by
 * tag and waits for that fragment's view before returning it.
 */
package com.bm.ghospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.ghospital.activity.MainActivity;
import com.bm.ghospital.bean.CityBean;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.CommentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Set by launch and kept so a test can drive lifecycle steps, such as pause then resume, on
	 * the same activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		TestServer.start();
		GHApplication.user = null;
	}

	@After
	public void tearDown() {
		System.clearProperty("ghospital.city");
		GHApplication.user = null;
		GHApplication.CCity = GHApplication.DCity = "天津";
	}

	/** Starts the app as the launcher does: the package's launch intent, resolved from the manifest. */
	private MainActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Fails the test if the manifest's launcher entry names another activity, so every test
		// here starts from the real entry point.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume, so its start-up requests have
		// already been sent when launch returns.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	private FragmentTabHost tabHost() {
		return (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
	}

	private View tab(String tag) {
		tabHost().setCurrentTabByTag(tag);
		// FragmentTabHost adds the fragment in a transaction, so right after the switch the
		// fragment or its view may not exist yet; the condition covers both cases before the view
		// is read.
		TestServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void startsOnTheHomeTabWithTheLocatedCityThenShowsAboutAndMe() {
		// The located city is given with the 市 suffix, while the title is expected to show it
		// without the suffix.
		System.setProperty("ghospital.city", "北京市");
		launch();
		// getRootView reaches the whole window, so text can look up the title from there.
		View home = activity.findViewById(R.id.tv_title_city).getRootView();
		TestServer.await(() -> "北京".equals(text(home, R.id.tv_title_city)));
		assertEquals("home", tabHost().getCurrentTabTag());

		// the city list fetched at start is where the city chooser and GHApplication.getCityId read it
		TestServer.await(() -> CommentUtils.readHotCitySave(activity) != null);
		// The expected id comes from the city list the server returns, so this also checks that
		// getCityId reads the saved list.
		assertEquals("2", GHApplication.getCityId("北京", activity));
		List<String> hot = new ArrayList<String>();
		for (CityBean c : CommentUtils.readHotCitySave(activity).cityList) {
			hot.add(c.name);
		}
		assertTrue(hot.contains("天津"));

		View about = tab("about");
		TestServer.await(() -> text(about, R.id.tv_companydescription).contains("本应用帮助您")
				&& ((ListView) about.findViewById(R.id.lv_hepin_news)).getCount() > 0);
		// The first news row is checked by its bean's title, which checks that the list keeps the
		// order the server sends.
		assertEquals("服务条款更新", ((com.bm.ghospital.bean.NewsitemBean) ((ListView) about
				.findViewById(R.id.lv_hepin_news)).getItemAtPosition(0)).title);

		View me = tab("my");
		// setUp cleared the user, so the me tab must show the login prompt, hide the logged-in
		// block and show a score of 0.
		assertEquals(View.VISIBLE, me.findViewById(R.id.tv_login).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.ll_login_success).getVisibility());
		assertEquals("0", text(me, R.id.tv_my_score));
	}

	@Test
	public void unreadRepliesShowOnTheBadgesOnlyWhenThereAreSomeAndTheNoticeIsOn() {
		// SET is the notice switch: with it on and a user who has one unread reply, both badges
		// must show 1.
		SharedPreferencesUtils.getInstance().saveBoolean("SET", true);
		TestUser.login("13800000001");
		launch();
		// the badge on the tab bar, and the one on "my reviews" in the personal centre
		Button tabBadge = (Button) ((View) activity.findViewById(android.R.id.tabs).getParent())
				.findViewById(R.id.bt_home_tishi);
		TestServer.await(() -> tabBadge.getVisibility() == View.VISIBLE);
		assertEquals("1", tabBadge.getText().toString());
		Button mine = (Button) tab("my").findViewById(R.id.bt_home_tishi);
		TestServer.await(() -> mine.getVisibility() == View.VISIBLE);
		assertEquals("1", mine.getText().toString());

		SharedPreferencesUtils.getInstance().saveBoolean("SET", false);
		// Pausing and resuming makes the activity read the switch again, and with the switch off
		// the tab-bar badge must hide.
		controller.pause().resume();
		assertEquals(View.GONE, tabBadge.getVisibility());

		// After the id is switched, calling getNewPinlun directly asks the server again for this
		// user's count, and a count of zero must hide the badge passed in.
		GHApplication.user.userId = "2"; // the seeded user without unread replies
		activity.getNewPinlun(mine);
		TestServer.await(() -> mine.getVisibility() == View.GONE);
	}

	@Test
	public void sharingFromTheMeTabGoesThroughTheSharingService() {
		launch();
		// The success toast is the only sign the test can observe that the share went through the
		// sharing service.
		tab("my").findViewById(R.id.ll_share).performClick();
		TestServer.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
