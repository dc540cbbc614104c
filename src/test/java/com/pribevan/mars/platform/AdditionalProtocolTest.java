package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.AccountGame;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.MarsService.Account;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The game's own commands, sent to the Mars service, the game server and the API server. */
public class AdditionalProtocolTest extends AccountGame {

	@Test
	public void additionalProtocolsReachTheGame() throws Exception {
		Account account = logIn();
		// The game's command 5001 (the three agents send it at once) on the service: it answers with the caller's player id and the data.
		service.addCommand(5001, (request, replies) -> replies.add(new JSONObject().put("reply", 5002).put("status", "0")
				.put("playerId", service.getAccountBySession(request.optString("session")).playerId)
				.put("data", request.optString("data"))));

		MarsPlatform.AdditionalMarsProtocol(5001, new String[] {"gold", "7"});
		MarsPlatform.AdditionalGameProtocol(5001, new String[] {"gold", "8"});
		MarsPlatform.AdditionalApiProtocol(5001, new String[] {"gold", "9"});
		assertTrue(GameActivity.runUntil(() -> received("1", "9").size() == 3, 10000));
		Set<String> data = new HashSet<>();
		for (String[] message : received("1", "9")) {
			JSONObject reply = new JSONObject(message[0]);
			assertEquals(account.playerId, reply.getString("playerId"));
			data.add(reply.getString("data"));
		}
		assertEquals(new HashSet<>(Arrays.asList("gold,7,", "gold,8,", "gold,9,")), data);
	}
}
