/*
 * Base class for tests that run app screens in Robolectric against StubServer. Before each test,
 * the server is started if needed and reset to its seed data. After each test, the base waits up
 * to 10 seconds for busy aquery threads, so that late answers do not reach the next test's
 * screens. get and registerNotJoined call server addresses directly, outside the app's own
 * screens.
 */
package com.veldania.mobile_ticket;

import com.veldania.config.UrlConfig;
import com.veldania.stub.host.AppDriver;
import com.veldania.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Tests run the app in Robolectric against the server stand-in, fresh from its seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Before
	public void startServer() {
		// Starting comes before reset, so reset always has a running server to act on.
		StubServer.ensureStarted(UrlConfig.SERVER);
		StubServer.reset();
	}

	/** Answers still on their way belong to this test's screens: let them arrive before the next test. */
	@After
	public void letAnswersArrive() throws Exception {
		AppDriver.waitFor(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// A thread named with the aquery prefix and in the RUNNABLE state counts as a
				// request still in flight.
				if (t.getName().startsWith("aquery") && t.getState() == Thread.State.RUNNABLE) {
					return false;
				}
			}
			return true;
		}, 10000);
		AppDriver.waitFor(() -> true, 0);
	}

	/** GETs a server address directly, as another device of the user would; the answer as text. */
	public static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token. An empty body would make next() throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** Registers a company with the code the SMS stand-in holds; it has not joined the app. */
	public static void registerNotJoined(String phone, String nick, String pwd) throws Exception {
		get(UrlConfig.REGISTER_VALIDTOR + phone);
		get(UrlConfig.REGISTER_URL + "phonenum=" + phone + "&nick=" + URLEncoder.encode(nick, "UTF-8")
				+ "&pwd=" + pwd + "&verifycode=" + StubServer.lastCode(phone));
	}
}
