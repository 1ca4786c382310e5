package support;

import org.junit.After;
import org.junit.Before;

import stubserver.TrackingServer;

/** A test with the stand-in service running: started before each test's own set-up, stopped after its own tear-down. */
public abstract class ServiceTest {
	/**
	 * A new server for each test, on its own port.
	 */
	protected TrackingServer server;

	@Before
	public void startService() throws Exception {
		server = Service.start();
	}

	@After
	public void stopService() {
		server.stop();
	}
}
