package com.veldania.mobile_ticket;

import com.veldania.config.UrlConfig;
import com.veldania.stub.host.AppDriver;
import com.veldania.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tests run the app in Robolectric against the server stand-in, fresh from its seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Before
	public void startServer() {
		StubServer.ensureStarted(UrlConfig.SERVER);
		StubServer.reset();
	}

	/** Answers still on their way belong to this test's screens: let them arrive before the next test. */
	@After
	public void letAnswersArrive() throws Exception {
		AppDriver.waitFor(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().startsWith("aquery") && t.getState() == Thread.State.RUNNABLE) {
					return false;
				}
			}
			return true;
		}, 10000);
		AppDriver.waitFor(() -> true, 0);
	}
}
