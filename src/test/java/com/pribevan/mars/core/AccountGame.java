package com.pribevan.mars.core;

import static org.junit.Assert.assertTrue;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.MarsService.Account;

import org.robolectric.shadows.ShadowToast;

/** A started game whose player logs in with an account of the stand-in's. */
public abstract class AccountGame extends StartedGame {

	/** Makes an account on the service and logs in to it with its player id and password. */
	protected Account logIn() {
		Account account = service.createAccount();
		int before = received("1", "1").size();
		LoginMgr.Instance().LoginByPlayerIDWithPassword(account.playerId, account.password);
		assertTrue(GameActivity.runUntil(() -> received("1", "1").size() > before, 10000));
		return account;
	}

	protected boolean awaitToast(String name) {
		String text = UjTools.GetStringResource(name);
		return GameActivity.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}
}
