package com.obdera.chinaacc.ebook.pad;

import com.obdera.stub.server.SchoolServer;

import org.junit.rules.ExternalResource;

/** The server replacement, running for the length of each test of a class that holds this rule. */
public class ServerRule extends ExternalResource {

	private SchoolServer server;

	@Override
	protected void before() throws Exception {
		server = SchoolServer.start();
	}

	@Override
	protected void after() {
		server.stop();
	}

	public SchoolServer get() {
		return server;
	}
}
