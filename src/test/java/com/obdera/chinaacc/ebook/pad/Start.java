package com.obdera.chinaacc.ebook.pad;

import com.obdera.stub.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from the manifest's launcher under Robolectric and prints the screen that it reached.
 * mvn -q test -Dtest=Start            (no server reachable)
 * mvn -q test -Dtest=Start -Dserver   (with the school's server replacement in stubs/server)
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		SchoolServer server = System.getProperty("server") != null ? SchoolServer.start() : null;
		try {
			System.out.println(Screens.describe(Screens.launch()));
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}
}
