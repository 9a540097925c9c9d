/*
 * Exercises HttpVolleyRequest.HttpVolleyRequestPost against the local TestServer. A successful
 * post should parse the result rows as the given child class and pass the whole BaseData to the
 * success listener. A post to a port nobody listens on should show the no-internet toast, clear
 * the progress dialog and pass the error to the error listener, leaving the success listener
 * uncalled. setUp starts the server, builds a bare activity and opens a progress dialog before
 * each test.
 */
package com.bm.ghospital.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.ghospital.R;
import com.bm.ghospital.TestServer;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.NewsitemBean;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.utils.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpVolleyRequestTest {
	private Activity activity;
	private BaseData got;

	@Before
	public void setUp() {
		TestServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// callers open the progress dialog and close it only on success
		DialogUtils.showProgressDialog("正在加载", activity);
	}

	/**
	 * Each answer is stored in got, so a test can wait for it. errors may be null, as in the first
	 * test.
	 */
	private void post(String url, HashMap<String, String> param, Class<?> child,
			Response.ErrorListener errors) {
		new HttpVolleyRequest<BaseData>(activity).HttpVolleyRequestPost(url, param, BaseData.class,
				child, response -> got = response, errors);
	}

	@Test
	public void resultRowsComeAsTheChildClassAndTheListenerGetsThem() {
		post(Urls.ALLNEWS, new HashMap<String, String>(), NewsitemBean.class, null);
		TestServer.await(() -> got != null);

		NewsitemBean first = (NewsitemBean) got.data.result.get(0);
		assertTrue(first.title.length() > 0);
		// The test expects the raw answer text, kept in GHApplication.json, to contain the parsed
		// title.
		assertTrue(GHApplication.json.contains(first.title));
	}

	@Test
	public void failedCallClosesTheDialogShowsTheErrorAndHandsItOn() throws Exception {
		// Binding port 0 makes the system pick a free port. Closing it straight away leaves a port
		// where the connection should be refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		// A one-element array lets the lambda write the error while the variable stays effectively
		// final.
		final VolleyError[] error = new VolleyError[1];
		post("http://127.0.0.1:" + port + "/phyy/service/news/getList", new HashMap<String, String>(),
				NewsitemBean.class, e -> error[0] = e);
		TestServer.await(() -> error[0] != null);

		assertEquals(activity.getString(R.string.general_no_internet), ShadowToast.getTextOfLatestToast());
		// After the failure the shared dialog field is expected to be null, not just hidden.
		assertNull(DialogUtils.mProgressDialog);
		assertNull(got);
	}
}
