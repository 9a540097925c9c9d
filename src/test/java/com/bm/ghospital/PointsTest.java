/*
 * Drives the points screen (MyIntegralActivity) and the exchange shop (IntegralExchangeActivity)
 * against the stub server as user 13800000001, whose seeded score is 120. setUp resets the server
 * and logs that user in, so GHApplication.user holds the score that myPoints passes as an extra.
 * Tests that change the seed log in again, and tearDown drops the changed seed. Lists load over
 * Volley, so each check on a list first waits in TestServer.await. row builds a fresh row view
 * from the adapter, so taps act on the row's current binding rather than on a view laid out on
 * screen.
 */
package com.bm.ghospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.ghospital.activity.IntegralExchangeActivity;
import com.bm.ghospital.activity.MyIntegralActivity;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.view.PullToRefreshView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J25: my points and their history, and exchanging a score service. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	@Before
	public void setUp() {
		// The server must run before login, because login's request goes to it; start also puts
		// the server back to its seed, so exchanges made by one test never lower the next test's
		// score.
		TestServer.start();
		TestUser.login("13800000001");
	}

	@After
	public void tearDown() {
		// Without this, a seed changed by one test would stay in the system property and come back
		// with every later TestServer.start.
		TestUser.clearSeed();
	}

	/** MyIntegralActivity as the "me" tab opens it, with the score in the "score" extra. */
	private ActivityController<MyIntegralActivity> myPoints() {
		// The extra carries the logged-in user's score as text, so the screen starts with "120"
		// from the seed.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyIntegralActivity.class);
		i.putExtra("score", GHApplication.user.score);
		return Robolectric.buildActivity(MyIntegralActivity.class, i).setup();
	}

	private static View row(ListView list, int position) {
		// Passing null as the convertView makes the adapter inflate and bind a new view for the
		// position.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void exchangeWithAnEmailLowersTheScoreAndShowsInTheHistory() {
		ActivityController<MyIntegralActivity> c = myPoints();
		MyIntegralActivity points = c.get();
		assertEquals("120", ((TextView) points.findViewById(R.id.tv_jifenshu)).getText().toString());

		points.findViewById(R.id.tv_jifenduihuan).performClick();
		Intent next = shadowOf(points).getNextStartedActivity();
		IntegralExchangeActivity shop = Robolectric.buildActivity(IntegralExchangeActivity.class, next).setup().get();
		ListView services = (ListView) shop.findViewById(R.id.lv_myintegral_exchange);
		// Three services are listed, so a count of 3 means the shop's answer has been bound.
		TestServer.await(() -> services.getAdapter().getCount() == 3);

		// 体检套餐优惠券, 100 of the 120
		row(services, 1).findViewById(R.id.tv_duihuan).performClick();
		// The tap on 兑换 opens a dialog asking for an email; getLatestDialog returns that dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText email = (EditText) dialog.findViewById(R.id.et_email);
		email.setText("li@example");
		dialog.findViewById(R.id.tv_queding).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_show).getVisibility());
		assertEquals("120", GHApplication.user.score);

		email.setText("li@example.com");
		dialog.findViewById(R.id.tv_queding).performClick();
		// The toast shows only after the server has accepted the exchange; only then are the
		// dialog closed and the label lowered to 120 - 100 = 20.
		TestServer.await(() -> "积分兑换已提交处理，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
		TextView label = (TextView) shop.findViewById(R.id.tv_jifenshu);
		assertEquals("20", label.getText().toString());

		// back on my points: the exchange heads the history
		c.pause().resume();
		// The intent extra still says 120, so "20" here shows that resume takes the score from
		// GHApplication.user rather than from the extra.
		assertEquals("20", ((TextView) points.findViewById(R.id.tv_jifenshu)).getText().toString());
		ListView history = (ListView) points.findViewById(R.id.lv_myintegral);
		// Two rows are the header and the single exchange line.
		TestServer.await(() -> history.getAdapter().getCount() == 2);
		// Position 0 is the header, so position 1 is the newest history line.
		View first = row(history, 1);
		assertEquals("兑换体检套餐优惠券", ((TextView) first.findViewById(R.id.tv_miaoshu_item)).getText().toString());
		assertEquals("-100", ((TextView) first.findViewById(R.id.tv_jifen_item)).getText().toString());
	}

	/** The shop with its three services listed. */
	private static IntegralExchangeActivity shop() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), IntegralExchangeActivity.class);
		IntegralExchangeActivity shop = Robolectric.buildActivity(IntegralExchangeActivity.class, i).setup().get();
		// Waits for all three services, so callers can tap any row at once.
		TestServer.await(() -> services(shop).getAdapter().getCount() == 3);
		return shop;
	}

	private static ListView services(IntegralExchangeActivity shop) {
		return (ListView) shop.findViewById(R.id.lv_myintegral_exchange);
	}

	/** Taps 兑换 on the row and confirms with an email. */
	private static void exchange(IntegralExchangeActivity shop, int position) {
		// Uses a valid email and does not wait; callers wait for the toast or for the failure
		// themselves.
		row(services(shop), position).findViewById(R.id.tv_duihuan).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_email)).setText("li@example.com");
		dialog.findViewById(R.id.tv_queding).performClick();
	}

	@Test
	public void aServiceCostingTheWholeScoreIsExchanged() throws Exception {
		// Sets the score to 100 in a new seed and restarts the server on it.
		TestUser.seed(seed -> TestUser.user(seed, "13800000001").addProperty("score", 100));
		// setUp's login loaded 120 from the old seed, so logging in again loads 100 into
		// GHApplication.user.
		TestUser.login("13800000001");
		IntegralExchangeActivity shop = shop();
		// 体检套餐优惠券 costs 100, all of the score
		exchange(shop, 1);
		TestServer.await(() -> "积分兑换已提交处理，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
		// 100 - 100 = 0: a score equal to the price is enough, and both the label and the app's
		// user drop to 0.
		assertEquals("0", ((TextView) shop.findViewById(R.id.tv_jifenshu)).getText().toString());
		assertEquals("0", GHApplication.user.score);
	}

	@Test
	public void aFailedExchangeKeepsTheScore() {
		IntegralExchangeActivity shop = shop();
		// With the server down, the exchange request fails like a call with no network.
		TestServer.down();
		exchange(shop, 0);
		// Any toast will do here, since the failure message is not checked; the score must stay
		// 120 on label and user alike.
		TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("120", ((TextView) shop.findViewById(R.id.tv_jifenshu)).getText().toString());
		assertEquals("120", GHApplication.user.score);
	}

	@Test
	public void theDialogStillClosesAfterTheListBindsARowAgain() {
		IntegralExchangeActivity shop = shop();
		row(services(shop), 0).findViewById(R.id.tv_duihuan).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Binding row 2 again after the dialog has opened from row 0 must not stop that dialog's
		// cancel button from closing it.
		services(shop).getAdapter().getView(2, null, services(shop));
		dialog.findViewById(R.id.tv_quxiao).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aTapWithNoUserOpensNothing() {
		IntegralExchangeActivity shop = shop();
		// logged out elsewhere while the shop was open
		GHApplication.user = null;
		row(services(shop), 0).findViewById(R.id.tv_duihuan).performClick();
		// With no user, the tap neither opens the email dialog nor fails.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aServiceDearerThanTheScoreIsRefused() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), IntegralExchangeActivity.class);
		IntegralExchangeActivity shop = Robolectric.buildActivity(IntegralExchangeActivity.class, i).setup().get();
		ListView services = (ListView) shop.findViewById(R.id.lv_myintegral_exchange);
		TestServer.await(() -> services.getAdapter().getCount() == 3);

		// 专家预约服务 costs 200
		row(services, 2).findViewById(R.id.tv_duihuan).performClick();
		// 200 is more than 120, so the shop refuses at once with a toast, opens no dialog and
		// sends nothing.
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("120", GHApplication.user.score);
	}

	@Test
	public void aHistoryPageThatFailsToLoadIsAskedForAgainByTheNextPull() throws Exception {
		seedTwentyFiveScoreLines();
		MyIntegralActivity points = myPoints().get();
		ListView history = (ListView) points.findViewById(R.id.lv_myintegral);
		PullToRefreshView pull = (PullToRefreshView) points.findViewById(R.id.lv_intergral_ref);
		// 1 + 20 is the header row plus a first page of 20 of the 25 lines.
		TestServer.await(() -> history.getAdapter().getCount() == 1 + 20);
		// The toast count, not its text, shows that a new toast appeared, even when the text
		// matches an earlier one.
		int toasts = ShadowToast.shownToastCount();
		TestServer.down();
		TestUser.pullUp(pull, history);
		TestServer.await(() -> ShadowToast.shownToastCount() > toasts);

		// The seed property is still set until tearDown, so the restarted server again holds the
		// 25 lines.
		TestServer.start();
		TestUser.pullUp(pull, history);
		// 1 + 25 means the page that failed is asked for again and appended, not skipped.
		TestServer.await(() -> history.getAdapter().getCount() == 1 + 25);
	}

	@Test
	public void comingBackAfterPagingReloadsFromPageOne() throws Exception {
		seedTwentyFiveScoreLines();

		ActivityController<MyIntegralActivity> c = myPoints();
		MyIntegralActivity points = c.get();
		ListView history = (ListView) points.findViewById(R.id.lv_myintegral);
		// the header row and the first page
		TestServer.await(() -> history.getAdapter().getCount() == 1 + 20);
		TestUser.pullUp((PullToRefreshView) points.findViewById(R.id.lv_intergral_ref), history);
		TestServer.await(() -> history.getAdapter().getCount() == 1 + 25);

		c.pause().resume();
		// Waits until the reload has replaced the 26 rows; the assert then checks that the rows
		// went back to the first page rather than adding to it.
		TestServer.await(() -> history.getAdapter().getCount() != 1 + 25);
		assertEquals(1 + 20, history.getAdapter().getCount());
		// the next page can still be pulled up
		TestUser.pullUp((PullToRefreshView) points.findViewById(R.id.lv_intergral_ref), history);
		TestServer.await(() -> history.getAdapter().getCount() == 1 + 25);
	}

	/** The user 13800000001 has 25 score lines, more than a page of 20. */
	private static void seedTwentyFiveScoreLines() throws Exception {
		TestUser.seed(seed -> {
			JsonArray lines = new JsonArray();
			// Each line earns 5 points for 签到; its time is n days past a fixed base, 86400000 ms
			// being one day, so every line has its own id and its own time.
			for (int n = 1; n <= 25; n++) {
				JsonObject line = new JsonObject();
				line.addProperty("id", "s" + n);
				line.addProperty("score", 5);
				line.addProperty("description", "签到");
				line.addProperty("time", 1700000000000L + n * 86400000L);
				lines.add(line);
			}
			// The lines replace the user's "scores" in the seed, so the user has exactly these 25.
			TestUser.user(seed, "13800000001").add("scores", lines);
		});
	}
}
