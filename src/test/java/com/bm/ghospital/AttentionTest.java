/*
 * Robolectric tests for the screen that lists health topics the user follows and saves their
 * choice. setUp starts the stub server and logs in a user who follows two topics. open() builds a
 * fresh MyAttentionActivity and waits for its six rows, and followed() reads those rows back as a
 * string of topic names. save() taps the save view, waits for the success toast and checks that
 * the screen closes. Each test toggles rows, saves, then opens a new screen so the list is read
 * again from the server.
 */
package com.bm.ghospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.ghospital.activity.MyAttentionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J28: the topics the user follows, toggled and saved. */
@RunWith(RobolectricTestRunner.class)
public class AttentionTest {

	@Before
	public void setUp() {
		// The topic rows and the saved choice both come from this stub server, so it must run
		// before any screen is opened.
		TestServer.start();
		// follows 心血管健康 (1) and 中医养生 (5)
		TestUser.login("13800000001");
	}

	/** MyAttentionActivity as the profile screen opens it, once its six topics are in. */
	private MyAttentionActivity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyAttentionActivity.class);
		MyAttentionActivity a = Robolectric.buildActivity(MyAttentionActivity.class, i).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_my_guanzhu);
		// followed() walks exactly six positions, so returning before all six rows are in would
		// make getView read rows that do not exist yet.
		TestServer.await(() -> list.getAdapter().getCount() == 6);
		return a;
	}

	private static View row(MyAttentionActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.lv_my_guanzhu);
		// A null convertView makes the adapter build a new row from its current state, so a row
		// read after a click shows the toggle.
		return list.getAdapter().getView(position, null, list);
	}

	/** The topics marked followed, as the rows show them. */
	private static String followed(MyAttentionActivity a) {
		StringBuilder s = new StringBuilder();
		for (int p = 0; p < 6; p++) {
			View row = row(a, p);
			// A row counts as followed only while its iv_guanzhu_youshang marker is VISIBLE; its
			// bt_guanzhu text is appended with a trailing space.
			if (row.findViewById(R.id.iv_guanzhu_youshang).getVisibility() == View.VISIBLE) {
				s.append(((TextView) row.findViewById(R.id.bt_guanzhu)).getText()).append(' ');
			}
		}
		// trim drops the last space, so no followed row gives "", as the second test expects.
		return s.toString().trim();
	}

	private static void save(MyAttentionActivity a) {
		// Without the reset, a toast left over from an earlier save could satisfy the wait before
		// this save is answered.
		ShadowToast.reset();
		a.findViewById(R.id.tv_jifenduihuan).performClick();
		TestServer.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
	}

	@Test
	public void toggledTopicsAreSaved() {
		MyAttentionActivity a = open();
		assertEquals("心血管健康 中医养生", followed(a));

		// Row 0 starts followed and rows 1 and 2 do not, so these three clicks flip them; row 4,
		// untouched, stays followed, which gives the three names checked next.
		row(a, 0).findViewById(R.id.bt_guanzhu).performClick();
		row(a, 1).findViewById(R.id.bt_guanzhu).performClick();
		row(a, 2).findViewById(R.id.bt_guanzhu).performClick();
		assertEquals("儿童健康 妇女保健 中医养生", followed(a));
		save(a);

		assertEquals("儿童健康 妇女保健 中医养生", followed(open()));
	}

	@Test
	public void noTopicLeftSendsAnEmptyListThatClearsThem() {
		MyAttentionActivity a = open();
		// Rows 0 and 4 are the two followed topics, so after these clicks nothing is followed and
		// the save sends an empty list.
		row(a, 0).findViewById(R.id.bt_guanzhu).performClick();
		row(a, 4).findViewById(R.id.bt_guanzhu).performClick();
		save(a);

		assertEquals("", followed(open()));
	}
}
