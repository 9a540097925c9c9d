package com.bm.ghospital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.UserInfo;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/** What the detail, collection and review tests share: the stub server, opening screens, reading them. */
public abstract class DetailsBase {
	protected Activity host;

	@Before
	public void startServer() {
		TestServer.start();
		GHApplication.user = null;
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void logOut() {
		GHApplication.user = null;
	}

	protected static void logIn(String userId) {
		UserInfo user = new UserInfo();
		user.userId = userId;
		GHApplication.user = user;
	}

	protected static HashMap<String, String> params(String... kv) {
		HashMap<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	/** The server's answer to url, parsed as the screens parse it (result rows as the row class). */
	protected BaseData answer(String url, HashMap<String, String> param, Class<?> row) {
		final BaseData[] got = new BaseData[1];
		new HttpVolleyRequest<BaseData>(host).HttpVolleyRequestPost(url, param, BaseData.class, row,
				response -> got[0] = response, null);
		TestServer.await(() -> got[0] != null);
		return got[0];
	}

	/** The rows a list screen gets from url, as its adapter holds them. */
	@SuppressWarnings("unchecked")
	protected <T> List<T> rows(String url, HashMap<String, String> param, Class<T> row) {
		return (List<T>) answer(url, param, row).data.result;
	}

	/** A form POST straight to the stub server, as another user of it would make. */
	protected static void post(String path, HashMap<String, String> param) throws Exception {
		StringBuilder body = new StringBuilder();
		for (String k : param.keySet()) {
			body.append(body.length() == 0 ? "" : "&").append(k).append('=').append(URLEncoder.encode(param.get(k), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ghospital.host") + "phyy/service/" + path)
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that from started last, opened with the intent it was started with. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return open(screen, started);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static int drawn(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** The row view that list shows at position. */
	protected static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
