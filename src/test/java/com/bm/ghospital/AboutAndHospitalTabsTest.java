/*
 * Robolectric tests driving real screens against TestServer, started before each test: the about
 * tab's news list and the tv_weixin copy, then the click paths between the introduction, course
 * and doctor screens and the help screen's layout.
 */
package com.bm.ghospital;

import static com.bm.ghospital.TestUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bm.ghospital.activity.ActivityHelp;
import com.bm.ghospital.activity.CourseActivity;
import com.bm.ghospital.activity.DotorActivity;
import com.bm.ghospital.activity.IntroduceActivity;
import com.bm.ghospital.activity.NewsDetailsActivity;
import com.bm.ghospital.bean.NewsitemBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J30 the about tab, and J31 the screens nothing else opens: the hospital tab screens and ActivityHelp. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndHospitalTabsTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	/**
	 * Builds the screen through setup with an explicit Intent naming it, so it is created, started
	 * and resumed before use.
	 */
	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		return TestUser.next(from.findViewById(android.R.id.content), screen);
	}

	@Test
	public void aboutNewsRowOpensTheNewsAndTheWechatNameIsCopied() {
		View about = TestUser.tab("about");
		ListView news = (ListView) about.findViewById(R.id.lv_hepin_news);
		// The row count is awaited rather than asserted, so the test goes on once the list holds
		// exactly 4 rows.
		TestServer.await(() -> news.getAdapter().getCount() == 4);
		NewsitemBean first = (NewsitemBean) news.getAdapter().getItem(0);

		// Clicking a freshly built row instead of going through the ListView means the row view
		// itself must open the news screen.
		news.getAdapter().getView(0, null, news).performClick();
		NewsDetailsActivity detail = TestUser.next(about, NewsDetailsActivity.class);
		assertEquals(first.id, detail.getIntent().getStringExtra("NewsId"));
		View page = detail.findViewById(android.R.id.content);
		// The title is awaited before the content is read; the content must then equal this exact
		// text.
		TestServer.await(() -> first.title.equals(text(page, R.id.tv_news_title)));
		assertEquals("我们更新了服务条款，请在设置中查看。", text(page, R.id.tv_news_content));

		about.findViewById(R.id.tv_weixin).performClick();
		ClipboardManager clip = (ClipboardManager) about.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("DEMOWX01", clip.getText().toString());
	}

	@Test
	public void hospitalTabScreensOpenEachOtherAsWritten() {
		IntroduceActivity intro = open(IntroduceActivity.class);
		intro.findViewById(R.id.rl_hop_office).performClick();
		// The introduction screen finishes itself when it opens the course screen, as the course
		// screen does for the doctor screen.
		assertTrue(intro.isFinishing());
		CourseActivity course = next(intro, CourseActivity.class);

		course.findViewById(R.id.rl_hop_doctor).performClick();
		assertTrue(course.isFinishing());
		DotorActivity doctors = next(course, DotorActivity.class);

		// the doctor screen opens the introduction and stays
		doctors.findViewById(R.id.rl_hop_introduce).performClick();
		assertFalse(doctors.isFinishing());
		intro = next(doctors, IntroduceActivity.class);
		intro.findViewById(R.id.rl_hop_doctor).performClick();
		next(intro, DotorActivity.class);

		// A fresh course screen checks its remaining link, then its back arrow, which finishes it.
		course = open(CourseActivity.class);
		course.findViewById(R.id.rl_hop_introduce).performClick();
		next(course, IntroduceActivity.class);
		course.findViewById(R.id.iv_title_back).performClick();
		assertTrue(course.isFinishing());

		ActivityHelp help = open(ActivityHelp.class);
		// Only checks that the help screen builds with ll_help_around visible.
		assertEquals(View.VISIBLE, help.findViewById(R.id.ll_help_around).getVisibility());
	}
}
