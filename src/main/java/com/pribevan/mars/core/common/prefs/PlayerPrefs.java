/*
 * A BasePrefs dictionary scoped to one player: its name is "<playerId>-Mars_Prefs_Dictionary"
 * under the environment prefix. forPlayer keeps one instance and replaces it when a different
 * player ID is requested. The two update times are stored with Forever setters under keys built
 * from the dictionary key, so they survive removeMarsKeys. The linked UID goes through the
 * dictionary.
 */
package com.pribevan.mars.core.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerPrefs extends BasePrefs
{
	private static PlayerPrefs instance = null;
	/**
	 * Stays "" when construction is given an empty or null ID.
	 */
	private String playerId;

	public PlayerPrefs(Context context, String playerId)
	{
		super(context);
		this.playerId = "";
        try
        {
        	// An empty ID throws, and a null ID throws from equals; both are caught, so the
        	// dictionary is never opened and its key is just the environment prefix.
        	if (playerId.equals(""))
        	{
        		throw new Exception("PlayerId Is Null");
        	}
        	
        	this.playerId = playerId;
			UjLog.LogDebug("Load player data: " + playerId);
            // For example, prefix "dev-" and player "p1" give "dev-p1-Mars_Prefs_Dictionary".
            super.openDictionary(this.playerId + "-Mars_Prefs_Dictionary");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	
	public static PlayerPrefs forPlayer(String playerId)
	{
        // Only one player's prefs are held at a time. With an instance already present, a null
        // playerId throws inside the condition, which is caught, and the existing instance is
        // returned unchanged.
        try
        {
        	// null == playerId 無法用!! null.equals(playerId)
			if (instance == null || !playerId.equals(instance.getPlayerId()))
	        {
				UjLog.LogDebug("create new prefs_account");
				instance = new PlayerPrefs(MarsMain.Instance().GetContext(), playerId);
	        }
        }
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return instance;
	}

    private String playerKey(String tKey)
    {
        // For example, "dev-p1-Mars_Prefs_Dictionary-UserRuleUpdateTime", which keeps one player's
        // times apart from another's in the shared file.
        return getDictionaryKey() + "-" + tKey;
    }

	public void setUserRuleUpdateTime(Long value)
    {
        super.setLongForever(this.playerKey("UserRuleUpdateTime"), value);
    }

    public Long getUserRuleUpdateTime(Long value)
    {
        return super.getLong(this.playerKey("UserRuleUpdateTime"), value);
    }

    public void setPrivacyUpdateTime(Long value)
    {
        super.setLongForever(this.playerKey("PrivacyUpdateTime"), value);
    }

    public Long getPrivacyUpdateTime(Long value)
    {
        return super.getLong(this.playerKey("PrivacyUpdateTime"), value);
    }

    public void setLinkedUid(String value)
    {
        // The plain entry "PGS_UID_LINKED" carries no player part, though the copy in this
        // player's dictionary does; removeMarsKeys removes both.
        super.setString("PGS_UID_LINKED", value);
    }

    public String getLinkedUid(String value)
    {
    	return super.getString("PGS_UID_LINKED", value);
    }

    @Override
    public void clearStorage()
    {
        // Clears the whole default preferences file, not just this player's entries.
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
        loadDictionary();
    }

	@Override
	public void removeMarsKeys()
	{
		try
        {
            // Works from the saved dictionary, so the Forever-set update times are kept.
            String cacheString = prefs.getString(getDictionaryKey(), new JSONObject().toString());
            JSONObject cache = new JSONObject(cacheString);
            Iterator<String> i_keys = cache.keys();
            while (i_keys.hasNext())
            {
                String key = i_keys.next();
                prefs.edit().remove(key).apply();
            }

            prefs.edit().remove(getDictionaryKey()).apply();
            loadDictionary();
		}
		catch(JSONException e)
		{
			UjLog.LogErr(e.getMessage());
		}
	}

	public String getPlayerId()
	{
		return playerId;
	}
}
