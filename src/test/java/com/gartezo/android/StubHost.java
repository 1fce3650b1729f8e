package com.gartezo.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gartezo.stub.StubServer;

import java.net.URI;
import java.util.concurrent.Callable;

/**
 * Test support: starts the stub app server at the address HttpUtil.BASE_URL is set to
 * (system property gartezo.server) and waits for the app's asynchronous calls.
 */
public final class StubHost {

	static {
		StubServer.start(URI.create(System.getProperty("gartezo.server")).getPort());
	}

	private StubHost() {
	}

	public static void start() {
	}

	/** Runs the main looper until the condition holds, or fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
