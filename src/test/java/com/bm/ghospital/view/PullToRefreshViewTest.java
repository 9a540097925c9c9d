package com.bm.ghospital.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {
	private PullToRefreshView view;
	private int headerCalls;
	private int footerCalls;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new PullToRefreshView(activity, null);
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		view.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// as after inflating it from a layout
		view.onFinishInflate();
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView v) {
				headerCalls++;
			}
		});
		view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView v) {
				footerCalls++;
			}
		});
	}

	private void drag(int fromY, int toY) {
		int step = toY > fromY ? 50 : -50;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, fromY + step, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullUpPagesUntilEndAndAgainAfterUnEnd() {
		drag(400, -800);
		assertEquals(1, footerCalls);
		view.onFooterRefreshComplete();

		view.isEnd();
		drag(400, -800);
		assertEquals(1, footerCalls);

		view.unEnd();
		drag(400, -800);
		assertEquals(2, footerCalls);
	}

	@Test
	public void isEndDuringALoadEndsItSoPullDownStillRefreshes() {
		drag(400, -800);
		// as the screens do when the page count is passed: isEnd with no onFooterRefreshComplete
		view.isEnd();
		drag(10, 1200);
		assertEquals(1, headerCalls);
	}
}
