/*
 * Holds one process-wide record of the current character's server id, character id and name, plus
 * a flag saying whether they were set. initCharacterData checks the three values and stores them,
 * isNewCharacter compares incoming values with the stored ones, and clearCharacterData empties
 * them and drops the flag.
 */
package com.pribevan.mars.player;

import com.pribevan.mars.core.common.utils.UjLog;

public class PlayerCharactor {

	private static final PlayerCharactor instance = new PlayerCharactor();
	private String characterId;
	private String serverId;
	private String characterName;
	private boolean initialized = false;

	public static PlayerCharactor getInstance() {
		return instance;
	}

	/**
	 * Accepts the values only when all three are empty or all three are non-empty. A mix such as
	 * ("s1", "", "Bob") logs a warning and returns false. Every argument must be non-null, because
	 * equals is called on each one.
	 */
	public boolean checkCharacterData(String characterServerId, String characterId, String characterName) {
		if ((characterServerId.equals("")) && (characterId.equals("")) && (characterName.equals(""))) {
			return true;
		} else if ((!characterServerId.equals("")) && (!characterId.equals("")) && (!characterName.equals(""))) {
			return true;
		} else {
			UjLog.LogWarn("miss some character info");
			return false;
		}
	}

	/**
	 * Fields are reset to empty strings rather than null, so the getters return "" after a clear.
	 */
	public void clearCharacterData() {
		this.characterId = "";
		this.serverId = "";
		this.characterName = "";
		this.initialized = false;
	}

	public String get_characterId() {
		return characterId;
	}

	public String get_characterName() {
		return characterName;
	}

	public String get_serverId() {
		return serverId;
	}

	/**
	 * All-empty input passes the check, so initializing with three empty strings still marks the
	 * record as set.
	 */
	public boolean initCharacterData(String serverId, String characterId, String characterName) {
		if (!checkCharacterData(serverId, characterId, characterName)) {
			return false;
		}

		this.characterId = characterId;
		this.serverId = serverId;
		this.characterName = characterName;
		this.initialized = true;
		return true;
	}

	/**
	 * Returns true when nothing is stored yet. Otherwise it returns false only when all three
	 * values match exactly, case included.
	 */
	public boolean isNewCharacter(String serverId, String characterId, String characterName) {
		if (!isSet()) {
			return true;
		}

		return !(this.serverId.equals(serverId) && this.characterId.equals(characterId) && this.characterName.equals(characterName));
	}

	public boolean isSet() {
		return this.initialized;
	}

	@Override
	public String toString() {
		return "PlayerCharactor{" +
				"characterId='" + characterId + '\'' +
				", characterServerId='" + serverId + '\'' +
				", characterName='" + characterName + '\'' +
				", isInit=" + initialized +
				'}';
	}
}
