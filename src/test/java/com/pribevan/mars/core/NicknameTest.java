package com.pribevan.mars.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.MarsService.Account;

import org.junit.Test;

/** The nickname is set on the Mars service and read back from the game server. */
public class NicknameTest extends AccountGame {

	@Test
	public void nicknameIsSetAndReadBack() {
		Account account = logIn();
		LoginMgr.Instance().SetNickname("", "Kiwi");
		assertTrue(GameActivity.runUntil(() -> "Kiwi".equals(LoginMgr.Nickname), 10000));
		assertEquals("Kiwi", account.nickname);

		LoginMgr.Instance().GetNickname(account.playerId);
		assertTrue(awaitToast("LoadingNicknameFinish"));
		assertEquals("Kiwi", LoginMgr.Nickname);
	}
}
