package com.bm.ghospital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Instant;

/**
 * The start command's host (README, "Start"), not a test: starts the stub server, launches the app from its
 * launcher entry as the system would, and prints what the screen shows, its visible texts; then taps each
 * further tab of the launcher screen and prints that one too.
 * Surefire's default includes leave it out of {@code mvn test}; run it with {@code mvn -B -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = {StartApp.PlatformTabHost.class, StartApp.PlatformTabSpec.class})
public class StartApp {

	/** The tab bar as the platform itself builds it: Robolectric's own shadows of TabHost keep no tab views. */
	@Implements(TabHost.class)
	public static class PlatformTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PlatformTabSpec {
	}

	@Test
	public void start() throws Exception {
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		View root = activity.getWindow().getDecorView();
		show(root, "launcher");
		TabHost tabs = findTabHost(root);
		for (int i = 1; tabs != null && i < tabs.getTabWidget().getTabCount(); i++) {
			tabs.getTabWidget().getChildTabViewAt(i).performClick();
			show(root, tabs.getCurrentTabTag());
		}
	}

	/** Lets the app's pending work finish (server answers, the location) until the texts hold still for 1 s, then prints. */
	private static void show(View root, String name) {
		Instant end = Instant.now().plusSeconds(15);
		String texts = "";
		Instant still = Instant.now();
		while (Instant.now().isBefore(end) && Instant.now().isBefore(still.plusSeconds(1))) {
			shadowOf(Looper.getMainLooper()).idle();
			StringBuilder now = new StringBuilder();
			texts(root, now);
			if (!now.toString().equals(texts)) {
				texts = now.toString();
				still = Instant.now();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		System.out.println("== " + name + "\n" + texts);
	}

	private static void texts(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.toString().trim().length() > 0) {
				out.append(s.toString().trim()).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static TabHost findTabHost(View v) {
		if (v instanceof TabHost) {
			return (TabHost) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TabHost t = findTabHost(((ViewGroup) v).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
