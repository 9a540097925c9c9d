/*
 * Drives the review screen (CommentActivity) under Robolectric against the test server. The first
 * test writes a hospital review from the hospital detail screen, then checks that the detail
 * screen shows the new count and text, also when the screen is reopened from the My reviews list.
 * The second test reviews a doctor and checks how the five grade bars set the total label and the
 * total bar. It also checks that a submit is refused until all five grades are given and while the
 * text is over 300 characters. Both tests log in as user "2" first and wait with TestServer.await
 * for anything answered asynchronously.
 */
package com.bm.ghospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.bm.ghospital.activity.CommentActivity;
import com.bm.ghospital.activity.HospitalMessageActivity;
import com.bm.ghospital.adapter.CommentAdapter;
import com.bm.ghospital.bean.CommentListBean;
import com.bm.ghospital.bean.HospitalList;
import com.bm.ghospital.bean.MyCommentBean;
import com.bm.ghospital.constant.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J15: writing a review of an item: its grade items, five ratings, the total and the text. */
@RunWith(RobolectricTestRunner.class)
public class WriteReviewTest extends DetailsBase {
	/**
	 * The five grade bars in the order rate() fills them; the second test also sets the first of
	 * them on its own.
	 */
	private static final int[] BARS = { R.id.rb_leve, R.id.rb_ethics, R.id.rb_manner, R.id.rb_order, R.id.rb_medical };

	/**
	 * Sets bar i to stars[i]. At least five values are needed, since fewer throw
	 * ArrayIndexOutOfBoundsException, and any extra values are ignored.
	 */
	private static void rate(CommentActivity write, int... stars) {
		for (int i = 0; i < 5; i++) {
			((RatingBar) write.findViewById(BARS[i])).setRating(stars[i]);
		}
	}

	/**
	 * A new char[n] is all '\0', so replacing '\0' yields n copies of 好. For example, chars(3) is
	 * "好好好", and n of 0 gives an empty string.
	 */
	private static String chars(int n) {
		return new String(new char[n]).replace('\0', '好');
	}

	/**
	 * Counts the listed reviews for objectId "1" and objectType "2", the list that the second
	 * test's doctor review (doctorId "1", flag 2) is expected to grow by one.
	 */
	private int doctorReviews() {
		return rows(Urls.GET_COMMENT_LIST, params("objectId", "1", "objectType", "2"), CommentListBean.class).size();
	}

	@Test
	public void aReviewWrittenShowsOnTheItemWithItsCount() {
		logIn("2");
		HospitalList h = rows(Urls.HOSPITAILLIST, params("cityId", "3"), HospitalList.class).get(0);
		ActivityController<HospitalMessageActivity> screen = Robolectric
				.buildActivity(HospitalMessageActivity.class, new Intent().putExtra("item", h)).setup();
		HospitalMessageActivity detail = screen.get();
		click(detail, R.id.btn_comment);
		CommentActivity write = next(detail, CommentActivity.class);
		// The grade names come from the server, so the checks wait until the fifth label is
		// filled.
		TestServer.await(() -> text(write, R.id.tv_five).length() > 0);
		assertEquals("环境", text(write, R.id.tv_one));
		assertEquals("布局", text(write, R.id.tv_five));

		// Worked example: the stars add up to 21, and 21 × 2 / 5 = 8.4. The label therefore shows
		// twice the average star count on a scale of ten.
		rate(write, 4, 4, 4, 4, 5);
		assertEquals("满意8.4分", text(write, R.id.tv_total_app));
		((EditText) write.findViewById(R.id.et_my_appraise)).setText("挂号快，医生耐心。");
		click(write, R.id.btn_submit);
		// A successful submit finishes the activity, so the toast is read only after that has
		// happened.
		TestServer.await(write::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// back on the hospital
		screen.pause().resume();
		// The expected count is the listed commentNum plus the review just written; a commentNum
		// of 5, for example, gives "网友点评（6）".
		String count = "网友点评（" + (h.commentNum + 1) + "）";
		TestServer.await(() -> count.equals(text(detail, R.id.tv_hosipital_diss)));
		assertEquals("挂号快，医生耐心。", text(detail, R.id.tv_hospital_diss_content));

		// and from My reviews, whose row hands the item on as comitem
		List<MyCommentBean> mine = rows(Urls.MYCOMMENTLIST, params("userId", "2"), MyCommentBean.class);
		// Builds the first My reviews row with no convertView and no parent, then clicks it. Row 0
		// has to be on the same hospital for the title check to hold.
		new CommentAdapter(host, mine, null).getView(0, null, null).performClick();
		HospitalMessageActivity again = next(host, HospitalMessageActivity.class);
		TestServer.await(() -> count.equals(text(again, R.id.tv_hosipital_diss)));
		assertEquals(h.name, text(again, R.id.iv_title_name));
	}

	@Test
	public void theTotalFollowsTheFiveGradesAndASubmitNeedsAllFiveAndAtMost300Characters() {
		logIn("2");
		// With flag 2 and a doctorId the screen reviews a doctor, so its grade names differ from
		// the hospital's (专业 comes first).
		CommentActivity write = open(CommentActivity.class, new Intent().putExtra("flag", 2).putExtra("doctorId", "1"));
		TestServer.await(() -> text(write, R.id.tv_five).length() > 0);
		assertEquals("专业", text(write, R.id.tv_one));
		// Counted before any submit, so the final check sees exactly the one review added here.
		int before = doctorReviews();

		RatingBar first = (RatingBar) write.findViewById(R.id.rb_leve);
		first.setRating(3);
		// Only the first bar is set: 3 × 2 / 5 = 1.2.
		assertEquals("非常不满1.2分", text(write, R.id.tv_total_app));
		first.setRating(2);
		// A total of 2 × 2 / 5 = 0.8 leaves the label empty.
		assertEquals("", text(write, R.id.tv_total_app));
		// The total bar shows the average star count, here 2 / 5 = 0.4; the 0.05 tolerance absorbs
		// float rounding.
		assertEquals(0.4f, ((RatingBar) write.findViewById(R.id.rb_total_app)).getRating(), 0.05f);
		click(write, R.id.btn_submit);
		// Four bars are still at zero, so the submit is refused.
		assertEquals("必须点评星才能提交评论!", ShadowToast.getTextOfLatestToast());

		// Row i of stars should give label total[i]. For example, {2, 2, 2, 2, 3} adds up to 11,
		// and 11 × 2 / 5 = 4.4 ("不满意").
		int[][] stars = { { 1, 1, 1, 2, 2 }, { 1, 1, 1, 1, 1 }, { 3, 3, 3, 3, 3 }, { 2, 2, 2, 2, 3 }, { 5, 5, 5, 5, 5 } };
		String[] total = { "非常不满2.8分", "非常不满2.0分", "一般6.0分", "不满意4.4分", "非常满意10.0分" };
		for (int i = 0; i < stars.length; i++) {
			rate(write, stars[i]);
			assertEquals(total[i], text(write, R.id.tv_total_app));
			// total() / 10 is the average star count. For {1, 1, 1, 2, 2} that is 14 / 10 = 1.4.
			assertEquals(total(stars[i]) / 10f, ((RatingBar) write.findViewById(R.id.rb_total_app)).getRating(), 0.05f);
		}

		EditText content = (EditText) write.findViewById(R.id.et_my_appraise);
		// Checks both sides of the limit: 301 characters are refused and the screen stays open,
		// while exactly 300 are accepted below.
		content.setText(chars(301));
		click(write, R.id.btn_submit);
		assertEquals("评论字数不能超过300……", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());

		content.setText(chars(300));
		click(write, R.id.btn_submit);
		TestServer.await(write::isFinishing);
		assertEquals(before + 1, doctorReviews());
	}

	/**
	 * Gives twice the star sum, which is ten times the average star count. Five 5s give 50, so the
	 * expected bar rating is 5.0.
	 */
	private static int total(int[] stars) {
		int sum = 0;
		for (int s : stars) {
			sum += 2 * s;
		}
		return sum;
	}
}
