package com.bm.ghospital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.ghospital.activity.MainActivity;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.UserInfo;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.MD5Tools;
import com.bm.ghospital.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * Test helper: a seeded user logged in through the server's login call, as LoginActivity does; a tab of
 * the app started from its launcher; a pull up at the end of a paged list; the stub server on a
 * changed copy of its seed.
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

	/** Starts the app as the launcher does and opens the tab with this tag; returns the tab's view. */
	public static View tab(String tag) {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		TestServer.await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** The "me" tab of the app started from its launcher. */
	public static View meTab() {
		return tab("my");
	}

	/** The screen that the tab's activity started last, opened with the intent it was started with. */
	public static <T extends Activity> T next(View tab, Class<T> screen) {
		Intent started = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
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

	/**
	 * Resets the stub server to a copy of its seed that change alters (through the system property
	 * stubserver.seed); call clearSeed() after the test.
	 */
	public static void seed(Consumer<JsonObject> change) throws IOException {
		JsonObject seed = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
				StandardCharsets.UTF_8), JsonObject.class);
		change.accept(seed);
		Path file = Files.createTempFile("seed", ".json");
		file.toFile().deleteOnExit();
		Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("stubserver.seed", file.toString());
		TestServer.start();
	}

	public static void clearSeed() {
		System.clearProperty("stubserver.seed");
	}

	/** The seeded user with this mobile. */
	public static JsonObject user(JsonObject seed, String mobile) {
		for (com.google.gson.JsonElement u : seed.getAsJsonArray("users")) {
			if (mobile.equals(u.getAsJsonObject().get("mobile").getAsString())) {
				return u.getAsJsonObject();
			}
		}
		throw new AssertionError("no seeded user " + mobile);
	}
}
