package com.bm.ghospital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.UserInfo;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.MD5Tools;
import com.bm.ghospital.view.PullToRefreshView;

import org.robolectric.Robolectric;

import java.util.HashMap;

/**
 * Test helper: a seeded user logged in through the server's login call, as LoginActivity does, and a
 * pull up at the end of a paged list.
 */
public final class TestUser {
	private TestUser() {
	}

	/** Logs the seeded user with this mobile in (seed password 123456) and returns GHApplication.user. */
	public static UserInfo login(String mobile) {
		GHApplication.user = null;
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		param.put("password", MD5Tools.encodeByMD5("123456"));
		new HttpVolleyRequest<BaseData>(a).HttpVolleyRequestPost(Urls.LOGIN, param, BaseData.class,
				UserInfo.class, response -> GHApplication.user = response.data.user, null);
		TestServer.await(() -> GHApplication.user != null);
		a.finish();
		return GHApplication.user;
	}

	/** Scrolls the list to its last row and drags the refresh view up, as a user asks for the next page. */
	public static void pullUp(PullToRefreshView view, ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		int[] y = { 400, 350, -800, -800 };
		int[] action = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < y.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action[i], 50, y[i], 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
