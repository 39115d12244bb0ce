package com.veldania.mobile_ticket;

import com.veldania.config.UrlConfig;
import com.veldania.stub.server.StubServer;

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
}
