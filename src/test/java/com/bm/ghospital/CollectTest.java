/*
 * Robolectric tests of collecting and uncollecting an item from the hospital, department, doctor,
 * centre and news detail screens, built on the DetailsBase helpers. loaded() opens a screen and
 * waits for the static progress dialog to be cleared, taken as the sign that the detail answer
 * with the collect state is in. collectAndUncollect() checks the title icon, taps it, waits for
 * the server's toast, and opens the same screen again from the same intent so that the icon shows
 * what the server stored. The other tests check the my-collection row built from the server's
 * list, and the login prompt a logged-out user gets.
 */
package com.bm.ghospital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.ghospital.activity.CourseDetailActivity;
import com.bm.ghospital.activity.DoctorDetailActivity;
import com.bm.ghospital.activity.ExamActivity;
import com.bm.ghospital.activity.HospitalMessageActivity;
import com.bm.ghospital.activity.LoginActivity;
import com.bm.ghospital.activity.NewsDetailsActivity;
import com.bm.ghospital.adapter.MyCollectHospitallistAdapter;
import com.bm.ghospital.bean.Doctor;
import com.bm.ghospital.bean.ExamList;
import com.bm.ghospital.bean.HospitalList;
import com.bm.ghospital.bean.MyCollectHospitallistBean;
import com.bm.ghospital.bean.courseMessage;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.utils.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J13: collecting and uncollecting from the detail screens. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest extends DetailsBase {

	/** Opens a detail screen and waits for its answer, which carries the collect state. */
	private static <T extends Activity> T loaded(Class<T> screen, Intent intent) {
		T detail = open(screen, intent);
		// Read before this point, the icon would show the screen's default rather than the collect
		// state in the answer.
		TestServer.await(() -> DialogUtils.mProgressDialog == null);
		return detail;
	}

	private static int icon(Activity detail) {
		// drawn() returns the resource id the drawable was created from, so icons are compared
		// with R.drawable ids.
		return drawn((ImageView) detail.findViewById(R.id.iv_title_collect));
	}

	/** Collect, see it kept on the server, uncollect, see that kept too. */
	private static void collectAndUncollect(Activity detail) {
		// collect is the icon for an item not yet collected and love the icon for a collected one;
		// each item starts uncollected.
		assertEquals(R.drawable.collect, icon(detail));
		click(detail, R.id.iv_title_collect);
		// The icon changes on the tap, before the server answers, so the toast is awaited
		// separately to know the request was stored.
		assertEquals(R.drawable.love, icon(detail));
		TestServer.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		// getClass() and getIntent() rebuild the same screen for the same item, so the love icon
		// here can only come from the server's answer.
		Activity again = loaded(detail.getClass(), detail.getIntent());
		assertEquals(R.drawable.love, icon(again));
		click(again, R.id.iv_title_collect);
		assertEquals(R.drawable.collect, icon(again));
		TestServer.await(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// A third opening confirms that the uncollect was stored too, leaving the item as it was
		// found.
		assertEquals(R.drawable.collect, icon(loaded(detail.getClass(), detail.getIntent())));
	}

	@Test
	public void hospitalDepartmentDoctorCentreAndNewsAreCollectedAndUncollected() {
		// logIn only sets GHApplication.user with userId "2"; no login request reaches the server.
		logIn("2");
		// Each item is the first row its list endpoint returns, parsed as the list screens parse
		// it, and is passed as the "item" extra the way a tapped row would pass it.
		HospitalList h = rows(Urls.HOSPITAILLIST, params("cityId", "3"), HospitalList.class).get(0);
		courseMessage c = rows(Urls.COURSEMESSAGE, params("hospitalId", "1"), courseMessage.class).get(0);
		Doctor doc = rows(Urls.DOCTORHOP, params("hospitalId", "1"), Doctor.class).get(0);
		ExamList e = rows(Urls.EXAMLIST, params("cityId", "3"), ExamList.class).get(0);

		collectAndUncollect(loaded(HospitalMessageActivity.class, new Intent().putExtra("item", h)));
		collectAndUncollect(loaded(CourseDetailActivity.class, new Intent().putExtra("item", c)));
		collectAndUncollect(loaded(DoctorDetailActivity.class, new Intent().putExtra("item", doc)));
		collectAndUncollect(loaded(ExamActivity.class, new Intent().putExtra("item", e)));
		// The news screen takes only a newsId string, not a parsed row.
		collectAndUncollect(loaded(NewsDetailsActivity.class, new Intent().putExtra("newsId", "1")));
	}

	@Test
	public void aCollectedHospitalShowsInMyCollectionWithItsGradesInOrderAndOpensCollected() {
		logIn("2");
		HospitalList h = rows(Urls.HOSPITAILLIST, params("cityId", "3"), HospitalList.class).get(0);
		click(loaded(HospitalMessageActivity.class, new Intent().putExtra("item", h)), R.id.iv_title_collect);
		TestServer.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		// No row class is given, and the hospitals are read from data.hospitallist rather than
		// data.result.
		List<MyCollectHospitallistBean> mine = answer(Urls.MYCOLLECTIONLIST, params("userId", "2"), null).data.hospitallist;
		MyCollectHospitallistBean b = mine.get(0);
		// The adapter is built on the plain host activity from DetailsBase, and its row is built
		// without a parent.
		android.view.View row = new MyCollectHospitallistAdapter(host, mine).getView(0, null, null);
		// ids[i] must show the label shown[i] followed by hospitalItem(i+1), so a swapped pair of
		// grades fails the loop.
		int[] ids = { R.id.tv_doctor_zhuanye, R.id.tv_doctor_yide, R.id.tv_doctor_fuwu, R.id.tv_doctor_yuyue, R.id.tv_doctor_yiliao };
		String[] shown = { "环境" + b.hospitalItem1, "流程" + b.hospitalItem2, "收费" + b.hospitalItem3, "设施" + b.hospitalItem4,
				"布局" + b.hospitalItem5 };
		for (int i = 0; i < 5; i++) {
			assertEquals(shown[i], ((TextView) row.findViewById(ids[i])).getText().toString());
		}

		// The row's click starts the hospital screen on the host; opening it with that intent and
		// seeing love shows the intent carries an item the server knows as collected.
		row.performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(R.drawable.love, icon(loaded(HospitalMessageActivity.class, started)));
	}

	@Test
	public void loggedOutCollectAndReviewAskToLogIn() {
		// No logIn here: startServer in DetailsBase has set GHApplication.user to null.
		Doctor doc = rows(Urls.DOCTORHOP, params("hospitalId", "1"), Doctor.class).get(0);
		DoctorDetailActivity detail = loaded(DoctorDetailActivity.class, new Intent().putExtra("item", doc));
		// The collect icon and the comment button must each bring up the same prompt and, once it
		// is accepted, start LoginActivity.
		for (int id : new int[] { R.id.iv_title_collect, R.id.btn_comment }) {
			click(detail, id);
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("您还未登录,是否现在登录?", shadowOf(prompt).getMessage().toString());
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper runs work posted by the positive button, so the started
			// activity is recorded before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(LoginActivity.class.getName(),
					shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		}
		// After both prompts the icon is still collect: nothing was collected while logged out.
		assertEquals(R.drawable.collect, icon(detail));
	}
}
