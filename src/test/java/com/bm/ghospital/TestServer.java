package com.bm.ghospital;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.bm.ghospital.http.RequestManager;

import java.io.UncheckedIOException;
import java.time.Instant;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stub server (stubs/server) for the tests that run the app against it.
 */
public final class TestServer {
	private static StubServer server;
	private static RequestQueue queue;

	private TestServer() {
	}

	/**
	 * Starts the stub server once per JVM on a free port (the one the build put in ghospital.host, when
	 * it did), points ghospital.host, ghospital.baidu and ghospital.weixin at it (call it before the
	 * app's Urls class is first loaded, e.g. in @Before), and resets its state to the seed.
	 */
	public static synchronized StubServer start() {
		if (server == null) {
			// the port that the build reserved and set in ghospital.host (pom.xml), else a free one
			String host = System.getProperty("ghospital.host", "");
			int port = host.matches("http://127\\.0\\.0\\.1:\\d+/") ? Integer.parseInt(host.substring(17, host.length() - 1)) : 0;
			try {
				server = StubServer.start(port);
			} catch (UncheckedIOException e) {
				server = StubServer.start(0);
			}
			String base = "http://127.0.0.1:" + server.port() + "/";
			System.setProperty("ghospital.host", base);
			System.setProperty("ghospital.baidu", base);
			System.setProperty("ghospital.weixin", base);
		}
		server.reset();
		// each test has a new application with a new request queue: the last one's unanswered requests
		// are dropped, so that no late answer reaches this test's screens
		if (queue != null && queue != RequestManager.getRequestQueue()) {
			queue.cancelAll(request -> true);
			queue.stop();
		}
		queue = RequestManager.getRequestQueue();
		return server;
	}

	/** Stops the stub server, so that the app's calls fail as with no network; the next start() brings it back. */
	public static synchronized void down() {
		server.stop();
		server = null;
	}

	/** Idles the main looper until done holds, so that Volley's answers get delivered; fails after 10 s. */
	public static void await(BooleanSupplier done) {
		// java.time, not System.nanoTime: Robolectric puts its own clock behind the latter
		Instant end = Instant.now().plusSeconds(10);
		while (!done.getAsBoolean()) {
			if (Instant.now().isAfter(end)) {
				throw new AssertionError("not done within 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new AssertionError(e);
			}
		}
	}
}
