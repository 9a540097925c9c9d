/*
 * Exercises the reviews screen (DissActivity) against the stub server: opened from a hospital's
 * detail screen or directly by extras, praised, replies expanded and written, searched and paged.
 * onServer reads the same comment list straight from the server, so each action on screen can be
 * checked against the stored data. Rows are rebuilt through row after each action, so assertions
 * read the adapter's current data rather than a view laid out earlier. Several tests take the
 * server down mid-way; TestServer.start then brings it back at its seed, which is why added
 * reviews are posted again.
 */
package com.bm.ghospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.ghospital.activity.DissActivity;
import com.bm.ghospital.activity.HospitalMessageActivity;
import com.bm.ghospital.bean.CommentListBean;
import com.bm.ghospital.bean.CommentReplyBean;
import com.bm.ghospital.bean.HospitalList;
import com.bm.ghospital.constant.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J14: the reviews of an item, searched and paged, praised, their replies read and written. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest extends DetailsBase {

	private static ListView list(DissActivity a) {
		return (ListView) a.findViewById(R.id.lv_hop_diss);
	}

	private static int shown(DissActivity a) {
		return list(a).getAdapter().getCount();
	}

	/**
	 * The adapter's items are CommentListBean objects, so the cast gives the review bound at that
	 * position.
	 */
	private static CommentListBean bean(DissActivity a, int position) {
		return (CommentListBean) list(a).getAdapter().getItem(position);
	}

	private List<CommentListBean> onServer(String userId) {
		// Asks for the reviews of object 1 with type 0 for the given user, so after user 3 praises
		// or replies the stored fields can be compared with the screen.
		return rows(Urls.GET_COMMENT_LIST, params("objectId", "1", "objectType", "0", "userId", userId),
				CommentListBean.class);
	}

	private static void search(DissActivity a, String word) {
		EditText box = (EditText) a.findViewById(R.id.et_hop_search);
		box.setText(word);
		// The search runs on the Enter key, so both key down and key up are sent, as a keyboard
		// does.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** Scrolls to the last row and pulls the list up, as a user asks for the next page. */
	private static void pullUp(DissActivity a) {
		// Selecting the last row puts the list at its bottom, and idling the looper lays it out
		// there; the refresh view starts a pull up only from the bottom of the list.
		list(a).setSelection(shown(a) - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View v = a.findViewById(R.id.refresh_view);
		// Each pair is an action and a y position: a press at y 400, a drag to 350 and then to
		// -800, and a release, 1200 px upward in all.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 350 },
				{ MotionEvent.ACTION_MOVE, -800 }, { MotionEvent.ACTION_UP, -800 } };
		for (int[] m : moves) {
			// obtain takes down time, event time, action, x, y and meta state; both times are 0,
			// so the events carry no timing.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 50, m[1], 0));
		}
	}

	private DissActivity reviewsOfHospital1() {
		// The first hospital listed for city 3 is hospital 1, whose reviews the tests read through
		// onServer.
		HospitalList h = rows(Urls.HOSPITAILLIST, params("cityId", "3"), HospitalList.class).get(0);
		HospitalMessageActivity detail = open(HospitalMessageActivity.class, new Intent().putExtra("item", h));
		// The reviews strip on the detail screen is shown only once the detail has loaded, so it
		// is waited for before the tap.
		TestServer.await(() -> detail.findViewById(R.id.ll_hop_diss_show).isShown());
		click(detail, R.id.ll_hop_diss_show);
		DissActivity reviews = next(detail, DissActivity.class);
		// Waiting for commentNum rows means the whole list has loaded, not only a first answer.
		TestServer.await(() -> shown(reviews) == h.commentNum);
		assertEquals(h.name, text(reviews, R.id.iv_title_name));
		return reviews;
	}

	@Test
	public void reviewsAreSearchedPraisedAndTheirRepliesReadAndWritten() {
		logIn("3");
		DissActivity reviews = reviewsOfHospital1();
		// Takes row 0 if its review already has replies, else row 1; the test needs a review with
		// exactly one reply among the first two.
		int p = bean(reviews, 0).replyNum > 0 ? 0 : 1;
		String id = bean(reviews, p).id;

		row(list(reviews), p).findViewById(R.id.ll_zan).performClick();
		// The praise count shows 1 right after the tap, before the server answers; the next line
		// waits for the server to store it.
		assertEquals("1", ((TextView) row(list(reviews), p).findViewById(R.id.tv_zan_count)).getText().toString());
		TestServer.await(() -> onServer("3").get(p).agree == 1);

		row(list(reviews), p).findViewById(R.id.tv_diss_count).performClick();
		ListView replies = (ListView) row(list(reviews), p).findViewById(R.id.lv_diss_content);
		// Tapping the reply count expands the row's nested list and loads its replies from the
		// server.
		TestServer.await(() -> replies.getAdapter().getCount() == 1);
		assertEquals("同感，导医很热情。", ((CommentReplyBean) replies.getAdapter().getItem(0)).content);

		row(list(reviews), p).findViewById(R.id.tv_reply).performClick();
		assertTrue(reviews.findViewById(R.id.ll_comment_reply).isShown());
		((EditText) reviews.findViewById(R.id.et_reply_content)).setText("谢谢，有帮助。");
		click(reviews, R.id.bt_reply_send);
		// The count goes from 1 to 2 only after the server has taken the reply, and the expanded
		// list then shows both replies.
		TestServer.await(() -> "2".equals(((TextView) row(list(reviews), p).findViewById(R.id.tv_diss_count)).getText().toString()));
		TestServer.await(() -> replies.getAdapter().getCount() == 2);
		assertEquals(View.GONE, reviews.findViewById(R.id.ll_comment_reply).getVisibility());
		assertEquals(2, onServer("3").get(p).replyNum);
		// The same id at position p shows that the reply did not reorder the reviews.
		assertEquals(id, onServer("3").get(p).id);

		search(reviews, "排队");
		TestServer.await(() -> shown(reviews) == 1);
		assertEquals("排队时间有点长。", bean(reviews, 0).content);
	}

	@Test
	public void twoOpenedReviewsEachShowTheirOwnReplies() throws Exception {
		// Picks whichever of the first two reviews has no reply yet and gives it one from user 2,
		// so both first rows have exactly one reply.
		String other = onServer("3").get(0).replyNum > 0 ? onServer("3").get(1).id : onServer("3").get(0).id;
		post("comment/addReply", params("commentId", other, "userId", "2", "content", "我也排过队。"));
		DissActivity reviews = reviewsOfHospital1();
		for (int p = 0; p < 2; p++) {
			row(list(reviews), p).findViewById(R.id.tv_diss_count).performClick();
			ListView replies = (ListView) row(list(reviews), p).findViewById(R.id.lv_diss_content);
			TestServer.await(() -> replies.getAdapter().getCount() == 1);
		}
		for (int p = 0; p < 2; p++) {
			ListView replies = (ListView) row(list(reviews), p).findViewById(R.id.lv_diss_content);
			// Each row must show the reply of its own review, not the one loaded last into the
			// other row.
			String own = other.equals(bean(reviews, p).id) ? "我也排过队。" : "同感，导医很热情。";
			assertEquals(own, ((CommentReplyBean) replies.getAdapter().getItem(0)).content);
		}
	}

	@Test
	public void aReplyThatFailsToSendLeavesTheCount() {
		logIn("3");
		DissActivity reviews = reviewsOfHospital1();
		row(list(reviews), 0).findViewById(R.id.tv_reply).performClick();
		((EditText) reviews.findViewById(R.id.et_reply_content)).setText("谢谢，有帮助。");
		// Read before sending, as text, to compare with the count label after the send fails.
		String before = bean(reviews, 0).replyNum + "";
		TestServer.down();
		click(reviews, R.id.bt_reply_send);
		TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(before, ((TextView) row(list(reviews), 0).findViewById(R.id.tv_diss_count)).getText().toString());

		// replies that fail to load fold away again
		int p = bean(reviews, 0).replyNum > 0 ? 0 : 1;
		// Clearing the earlier failure toast lets the next await see only the toast from loading
		// the replies.
		ShadowToast.reset();
		row(list(reviews), p).findViewById(R.id.tv_diss_count).performClick();
		TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(View.GONE, row(list(reviews), p).findViewById(R.id.lv_diss_content).getVisibility());
	}

	@Test
	public void aReplyOver200CharactersIsRefused() {
		logIn("3");
		DissActivity reviews = reviewsOfHospital1();
		row(list(reviews), 0).findViewById(R.id.tv_reply).performClick();
		EditText reply = (EditText) reviews.findViewById(R.id.et_reply_content);
		// Fills the reply with 201 copies of one character, one more than allowed.
		reply.setText(new String(new char[201]).replace('\0', '好'));
		click(reviews, R.id.bt_reply_send);
		assertEquals("回复字数不能超过200……", ShadowToast.getTextOfLatestToast());
		// The refusal keeps the reply box open, so the user can shorten the text.
		assertTrue(reviews.findViewById(R.id.ll_comment_reply).isShown());
		// Read after the refused try; the 200-character reply must then add exactly one reply on
		// the server.
		int before = onServer("3").get(0).replyNum;

		reply.setText(new String(new char[200]).replace('\0', '好'));
		click(reviews, R.id.bt_reply_send);
		TestServer.await(() -> onServer("3").get(0).replyNum == before + 1);
	}

	private static void add23Reviews() throws Exception {
		for (int i = 0; i < 23; i++) {
			// Adds 23 reviews of hospital 1 by user 1, each with all five item ratings at 8, so
			// the reviews fill more than one page of 20.
			post("comment/addHospitalComment", params("hospitalId", "1", "userId", "1", "content", "第" + i + "条",
					"hospitalItem1", "8", "hospitalItem2", "8", "hospitalItem3", "8", "hospitalItem4", "8", "hospitalItem5", "8"));
		}
	}

	@Test
	public void aNextPageThatFailsToLoadIsAskedForAgainByTheNextPull() throws Exception {
		add23Reviews();
		// Opened straight by extras (tag 0 and hospitalId 1), skipping the detail screen.
		DissActivity reviews = Robolectric.buildActivity(DissActivity.class,
				new Intent().putExtra("tag", 0).putExtra("hospitalId", 1)).setup().get();
		TestServer.await(() -> shown(reviews) == 20);
		int toasts = ShadowToast.shownToastCount();
		TestServer.down();
		pullUp(reviews);
		TestServer.await(() -> ShadowToast.shownToastCount() > toasts);
		// The failed page leaves the 20 rows as they were.
		assertEquals(20, shown(reviews));

		TestServer.start();
		// The restarted server is back at its seed without the 23 reviews, so they are posted
		// again.
		add23Reviews();
		pullUp(reviews);
		TestServer.await(() -> shown(reviews) == 25);
	}

	@Test
	public void aSearchAndAReloadAfterPagingStartAtPageOneAndReplaceTheRows() throws Exception {
		for (int i = 0; i < 23; i++) {
			post("comment/addHospitalComment", params("hospitalId", "1", "userId", "1", "content", "第" + i + "条",
					"hospitalItem1", "8", "hospitalItem2", "8", "hospitalItem3", "8", "hospitalItem4", "8", "hospitalItem5", "8"));
		}
		Intent intent = new Intent().putExtra("tag", 0).putExtra("hospitalId", 1);
		ActivityController<DissActivity> screen = Robolectric.buildActivity(DissActivity.class, intent).setup();
		DissActivity reviews = screen.get();
		TestServer.await(() -> shown(reviews) == 20);
		pullUp(reviews);
		TestServer.await(() -> shown(reviews) == 25);

		// back from another screen, e.g. after writing a review
		screen.pause().resume();
		// After paging to 25, the reload shows only the first page of 20 again.
		TestServer.await(() -> shown(reviews) == 20);
		// Reviews come newest first, so the last posted, 第22条, heads the list.
		assertEquals("第22条", bean(reviews, 0).content);

		pullUp(reviews);
		TestServer.await(() -> shown(reviews) == 25);
		search(reviews, "排队");
		// The search empties the list before the server answers, so old rows never mix with the
		// results.
		assertEquals(0, shown(reviews));
		TestServer.await(() -> shown(reviews) == 1);
		assertEquals("排队时间有点长。", bean(reviews, 0).content);
	}
}
