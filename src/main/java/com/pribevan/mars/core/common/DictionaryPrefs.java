/*
 * A BasePrefs dictionary under the fixed name "Mars_Prefs_Dictionary", reached through a lazily
 * created singleton. It adds a bulk blanking of bound-platform profile fields and the two required
 * clear operations.
 */
package com.pribevan.mars.core.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.prefs.BasePrefs;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryPrefs extends BasePrefs
{
	private static DictionaryPrefs instance = null;

	public DictionaryPrefs(Context context)
	{
		super(context);
		// This is the same dictionary name SettingsPrefs opens, so both read and write one stored
		// entry, each through its own in-memory cache.
		super.openDictionary("Mars_Prefs_Dictionary");
	}
	
	public static DictionaryPrefs getInstance()
	{
		if (instance == null)
		{
			UjLog.LogDebug("create new prefs");
			instance = new DictionaryPrefs(MarsMain.Instance().GetContext());
		}
		
		return instance;
	}

	/**
	 * Blanks the bound platforms' data that the user centre shows: the local twins of the SYS_*
	 * keys that a logout clears. An empty bind list reads as absent.
	 */
	public void clearUserCenterData()
	{
		// The bind list is stored as an empty object rather than removed.
		setJson("BindPlatformList", new JSONObject());
		String[] keys = { "Facebook_Display_Name", "Facebook_Photo_Uri",
				"Google_Display_Name", "Google_Email", "Google_Photo_Uri", "Google_Type", "Google_Uid",
				"Twitter_Uid", "Twitter_Display_Name", "Twitter_Photo_Url", "Twitter_Access_Token", "Twitter_Access_Token_Secret",
				"Apple_Uid", "Apple_Display_Name", "GameCenter_Uid", "GameCenter_Display_Name" };
		// Each key is set to "" rather than removed, so hasValue reports false for it afterwards.
		for (String key : keys)
		{
			setString(key, "");
		}
	}

    @Override
    public void clearStorage()
    {
        // Clearing wipes the whole default preferences file, including other dictionaries and
        // values written by the Forever setters. The reload then leaves an empty cache.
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
    		// Reads the persisted dictionary rather than the cache, so only keys written through
    		// the dictionary setters are removed. Forever-set entries survive.
    		String sData = prefs.getString(getDictionaryKey(), new JSONObject().toString());
    		JSONObject joData;
    		
    		joData = new JSONObject(sData);
    		Iterator<String> iKeys = joData.keys();
    		
    		while (iKeys.hasNext())
    		{
    			String tSdkKey = iKeys.next();
    			prefs.edit().remove(tSdkKey).apply();
    		}
    		
    		// The dictionary entry is removed last, and the reload then rebuilds an empty cache
    		// from the missing entry.
    		prefs.edit().remove(getDictionaryKey()).apply();
            loadDictionary();
    	}
    	catch (JSONException e)
    	{
    		// If the stored text does not parse, nothing is removed and the cache is left as it
    		// was.
    		UjLog.LogErr(e.getMessage());
    	}
    }
}
