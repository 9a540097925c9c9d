/*
 * Robolectric tests of the collection and review lists. Each test opens a list from the me tab or
 * builds its activity directly, waits for the server's rows, then taps rows and checks which
 * detail screen each one starts. Several tests change the server's data through TestUser.seed
 * first, and tearDown calls TestUser.clearSeed afterwards. The review tests also cover paging by
 * pull-up, a server stopped with TestServer.down and restarted with TestServer.start, reloading on
 * resume, and the reply list under each review.
 */
package com.bm.ghospital;

import static com.bm.ghospital.TestUser.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.bm.ghospital.activity.CourseDetailActivity;
import com.bm.ghospital.activity.DoctorDetailActivity;
import com.bm.ghospital.activity.ExamActivity;
import com.bm.ghospital.activity.HospitalMessageActivity;
import com.bm.ghospital.activity.MyCollectionActivity;
import com.bm.ghospital.activity.MyCommentActivity;
import com.bm.ghospital.activity.NewsDetailsActivity;
import com.bm.ghospital.bean.CommentReplyBean;
import com.bm.ghospital.bean.MyCommentBean;
import com.bm.ghospital.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J26 my collection and J27 my reviews, opened from the "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	@After
	public void tearDown() {
		// Undoes the seed changes made by a test, so added collections and extra reviews are not
		// seen by the next test.
		TestUser.clearSeed();
	}

	/** Taps the row and checks the screen it starts. */
	private static void opens(View row, Class<? extends Activity> screen) {
		row.performClick();
		// getNextStartedActivity takes the newest started intent off Robolectric's queue, so each
		// call checks only the click just made.
		assertEquals(screen.getName(), shadowOf((Activity) row.getContext()).getNextStartedActivity()
				.getComponent().getClassName());
	}

	@Test
	public void collectionShowsItsFiveSectionsAndEachRowOpensItsDetail() throws Exception {
		// the user has collected hospital 1, department 1, doctor 1, centre 1 and news item 1
		TestUser.seed(seed -> {
			JsonArray c = new JsonArray();
			// Each entry has the form type:id; types 0 to 4 give one item, with id 1, in each of
			// the five sections.
			for (int type = 0; type < 5; type++) {
				c.add(type + ":1");
			}
			TestUser.user(seed, "13800000001").add("collections", c);
		});
		TestUser.login("13800000001");
		View me = TestUser.meTab();
		me.findViewById(R.id.ll_collention).performClick();
		MyCollectionActivity mine = TestUser.next(me, MyCollectionActivity.class);
		// The page title is read from the view whose id is search in this layout.
		assertEquals("我的收藏", text(mine.findViewById(android.R.id.content), R.id.search));

		// lists and details are paired by index: the row in lists[i] must open details[i].
		int[] lists = { R.id.lv_hospitallist, R.id.lv_departmentlist, R.id.lv_doctorlist, R.id.lv_physicalcenterlist,
				R.id.lv_medcall_list };
		Class<?>[] details = { HospitalMessageActivity.class, CourseDetailActivity.class, DoctorDetailActivity.class,
				ExamActivity.class, NewsDetailsActivity.class };
		// Only the news list is awaited, and the loop then checks the other four sections without
		// waiting, so they must be filled by the time the news row is.
		TestServer.await(() -> ((ListView) mine.findViewById(R.id.lv_medcall_list)).getAdapter().getCount() == 1);
		for (int i = 0; i < 5; i++) {
			ListView list = (ListView) mine.findViewById(lists[i]);
			assertEquals(1, list.getAdapter().getCount());
			// The parent of each list is its section block, which must be shown once the section
			// has a row.
			assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
			// getView builds a new row from the adapter, so the click runs the listener the
			// adapter attaches rather than one on a laid-out child.
			opens(list.getAdapter().getView(0, null, list), details[i].asSubclass(Activity.class));
		}

		// a section's heading folds its list away and back
		mine.findViewById(R.id.ll_yiyuan).performClick();
		assertEquals(View.GONE, mine.findViewById(R.id.lv_hospitallist).getVisibility());
		mine.findViewById(R.id.ll_yiyuan).performClick();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.lv_hospitallist).getVisibility());
	}

	@Test
	public void reviewsShowTheirRepliesAndEachOpensItsItem() {
		TestUser.login("13800000001");
		View me = TestUser.meTab();
		me.findViewById(R.id.ll_comment).performClick();
		MyCommentActivity mine = TestUser.next(me, MyCommentActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.lv_mycomment);
		// The default seed gives this user six reviews.
		TestServer.await(() -> list.getAdapter().getCount() == 6);

		// details is indexed by each bean's objectType, so every review type here must lie between
		// 0 and 3.
		Class<?>[] details = { HospitalMessageActivity.class, CourseDetailActivity.class, DoctorDetailActivity.class,
				ExamActivity.class };
		int replied = -1;
		for (int p = 0; p < 6; p++) {
			MyCommentBean item = (MyCommentBean) list.getAdapter().getItem(p);
			// Records the position of the last review with exactly one reply, for the reply check
			// below.
			replied = item.replyNum == 1 ? p : replied;
			opens(list.getAdapter().getView(p, null, list), details[item.objectType].asSubclass(Activity.class));
		}

		// the hospital review with a reply: tapping its count shows the reply under it
		final int p = replied;
		// Each getView call builds the row again, so the wait also rebuilds it to read the state
		// the adapter now holds for position p.
		list.getAdapter().getView(p, null, list).findViewById(R.id.tv_content_count).performClick();
		TestServer.await(() -> {
			ListView replies = (ListView) list.getAdapter().getView(p, null, list).findViewById(R.id.lv_diss_content);
			return replies.getVisibility() == View.VISIBLE && replies.getAdapter().getCount() == 1;
		});
	}

	@Test
	public void aReviewsPageThatFailsToLoadIsAskedForAgainByTheNextPull() throws Exception {
		seedTwentyMoreReviews();
		TestUser.login("13800000001");
		MyCommentActivity reviews = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		ListView list = (ListView) reviews.findViewById(R.id.lv_mycomment);
		PullToRefreshView pull = (PullToRefreshView) reviews.findViewById(R.id.refresh_view);
		// With 26 reviews and pages of 20, the first load shows 20.
		TestServer.await(() -> list.getAdapter().getCount() == 20);
		// The toast count is read before the failing request, so only a toast shown after it can
		// end the wait.
		int toasts = ShadowToast.shownToastCount();
		TestServer.down();
		TestUser.pullUp(pull, list);
		// With the server down the page request fails, and a toast reports the failure.
		TestServer.await(() -> ShadowToast.shownToastCount() > toasts);

		TestServer.start();
		TestUser.pullUp(pull, list);
		// Reaching 26 means the second pull asked for page two again and got the remaining 6, so
		// the failed request did not move on to the next page.
		TestServer.await(() -> list.getAdapter().getCount() == 26);
	}

	@Test
	public void twoOpenedReviewsEachShowTheirOwnReplies() throws Exception {
		// the user's review 一般般。 has a reply too
		TestUser.seed(seed -> {
			JsonArray reply = new JsonArray();
			reply.add("2");
			reply.add("我也觉得一般。");
			JsonArray replies = new JsonArray();
			replies.add(reply);
			// The seeded review at index 3 gets a single reply, stored as a two-element array.
			seed.getAsJsonArray("reviews").get(3).getAsJsonObject().add("replies", replies);
		});
		TestUser.login("13800000001");
		ListView list = (ListView) Robolectric.buildActivity(MyCommentActivity.class).setup().get()
				.findViewById(R.id.lv_mycomment);
		TestServer.await(() -> list.getAdapter().getCount() == 6);
		for (int p = 0; p < 6; p++) {
			final int q = p;
			// Each review that has one reply is opened in turn, and none is checked until all are
			// open.
			if (((MyCommentBean) list.getAdapter().getItem(p)).replyNum == 1) {
				list.getAdapter().getView(p, null, list).findViewById(R.id.tv_content_count).performClick();
				TestServer.await(() -> replies(list, q).getAdapter().getCount() == 1);
			}
		}
		for (int p = 0; p < 6; p++) {
			MyCommentBean item = (MyCommentBean) list.getAdapter().getItem(p);
			if (item.replyNum == 1) {
				// Each open reply list must hold its own review's reply rather than the one loaded
				// last; the other replied review has the reply from the default seed.
				String own = "一般般。".equals(item.content) ? "我也觉得一般。" : "同感，导医很热情。";
				assertEquals(own, ((CommentReplyBean) replies(list, p).getAdapter().getItem(0)).content);
			}
		}
	}

	@Test
	public void repliesThatFailToLoadFoldAway() {
		TestUser.login("13800000001");
		ListView list = (ListView) Robolectric.buildActivity(MyCommentActivity.class).setup().get()
				.findViewById(R.id.lv_mycomment);
		TestServer.await(() -> list.getAdapter().getCount() == 6);
		int p = 0;
		// Moves to the first row that has a reply to open.
		while (((MyCommentBean) list.getAdapter().getItem(p)).replyNum == 0) {
			p++;
		}
		// The server is stopped before the tap so that the reply request fails.
		TestServer.down();
		list.getAdapter().getView(p, null, list).findViewById(R.id.tv_content_count).performClick();
		TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// After the failure the row's reply list must be hidden rather than left open and empty.
		assertEquals(View.GONE, replies(list, p).getVisibility());
	}

	/**
	 * Builds row p again, so the reply list's visibility and adapter reflect what the adapter now
	 * holds.
	 */
	private static ListView replies(ListView list, int p) {
		return (ListView) list.getAdapter().getView(p, null, list).findViewById(R.id.lv_diss_content);
	}

	@Test
	public void reviewsComingBackAfterPagingReloadFromPageOne() throws Exception {
		seedTwentyMoreReviews();
		TestUser.login("13800000001");
		ActivityController<MyCommentActivity> c = Robolectric.buildActivity(MyCommentActivity.class)
				.setup();
		ListView list = (ListView) c.get().findViewById(R.id.lv_mycomment);
		TestServer.await(() -> list.getAdapter().getCount() == 20);
		TestUser.pullUp((PullToRefreshView) c.get().findViewById(R.id.refresh_view), list);
		TestServer.await(() -> list.getAdapter().getCount() == 26);

		c.pause().resume();
		// Waiting for any count other than 26 lets the reload arrive, and the assert then requires
		// exactly the first page of 20, not 26 or 46.
		TestServer.await(() -> list.getAdapter().getCount() != 26);
		assertEquals(20, list.getAdapter().getCount());
	}

	/** 20 more reviews of the user 13800000001, 26 in all: more than a page of 20. */
	private static void seedTwentyMoreReviews() throws Exception {
		TestUser.seed(seed -> {
			for (int n = 1; n <= 20; n++) {
				JsonObject r = new JsonObject();
				r.addProperty("type", 0);
				r.addProperty("obj", "2");
				r.addProperty("user", "1");
				r.add("g", new Gson().toJsonTree(new int[] { 8, 8, 8, 8, 8 }));
				r.addProperty("content", "第" + n + "次就诊");
				r.addProperty("days", 20 + n);
				seed.getAsJsonArray("reviews").add(r);
			}
		});
	}
}
