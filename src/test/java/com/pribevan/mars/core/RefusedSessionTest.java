package com.pribevan.mars.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A session the service refuses (a login token sent to the game server a second time) gets the error reply. */
public class RefusedSessionTest extends AccountGame {

	@Test
	public void aSessionTheServiceRefusesGivesTheErrorReply() {
		logIn();
		LoginMgr.SendSessionToGameServer();
		LoginMgr.SendSessionToGameServer();
		assertTrue(awaitMessage("1", "2"));
		assertArrayEquals(new String[] {"5"}, received("1", "2").get(0));
	}
}
