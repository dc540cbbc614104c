/*
 * Lazily created singleton store for settings received by the SDK: the setting version and data,
 * platform order, management, fan pages, menu, social media, and per-region user-rule and
 * privacy-policy texts. JSON settings are kept as strings and parsed back on read, and any parse
 * failure or missing value yields an empty object. The rule and policy getters pick a region
 * suffix from the language and the SDK company or language, falling back to a bundled string
 * resource.
 */
package com.pribevan.mars.core.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPrefs extends BasePrefs
{
	private static SettingsPrefs instance = null;

	public SettingsPrefs(Context context)
	{
		super(context);
		
		try
		{
			// Same dictionary name as DictionaryPrefs, so both share one stored entry under the
			// same prefix.
			super.openDictionary("Mars_Prefs_Dictionary");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static SettingsPrefs getInstance()
	{
		try
		{
			if (instance == null)
	        {
				UjLog.LogDebug("create new prefs_settings");
				instance = new SettingsPrefs(MarsMain.Instance().GetContext());
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Returns null if creating the instance failed, because the exception is only printed.
		return instance;
	}

	public void setSettingVersion(long value)
    {
        super.setLong("Mars_SettingVersion", value);
    }

	public Long getSettingVersion()
    {
        return super.getLong("Mars_SettingVersion", Long.valueOf(0));
    }

	public void setSettingData(JSONObject value)
    {
        // Stored through setJson, so the cache holds the object itself; getSettingData reads it
        // back as text through getString and reparses it.
        super.setJson("Mars_SettingData", value);
    }

	public JSONObject getSettingData()
    {
    	String sData = super.getString("Mars_SettingData", "");
    	
    	try
    	{
    		// Never returns null: a missing value and unparsable text both give an empty object.
    		return sData.isEmpty() ? new JSONObject() : new JSONObject(sData);
    	}
    	catch (JSONException e)
    	{
    		e.printStackTrace();
    	}
    	
        return new JSONObject();
    }

	public void setPlatform(JSONObject value)
    {
        // Written under "Mars_Platform", the same key getPlatformOrder reads.
        super.setString("Mars_Platform", value.toString());
    }

	public JSONObject getPlatformOrder()
    {
    	String sData = super.getString("Mars_Platform", "");
    	
    	try
    	{
    		return sData.isEmpty() ? new JSONObject() : new JSONObject(sData);
    	}
    	catch (JSONException e)
    	{
    		e.printStackTrace();
    	}
    	
        return new JSONObject();
    }

	public void setManagement(JSONObject value)
    {
        super.setString("Mars_Management", value.toString());
    }

	public JSONObject getManagement()
    {
		String sData = super.getString("Mars_Management", "");
    	
    	try
    	{
    		return sData.isEmpty() ? new JSONObject() : new JSONObject(sData);
    	}
    	catch (JSONException e)
    	{
    		e.printStackTrace();
    	}
    	
        return new JSONObject();
    }

	public void setFanPage(JSONObject value)
    {
        super.setString("Mars_FanPage", value.toString());
    }

	public JSONObject getFanPages()
    {
		String sData = super.getString("Mars_FanPage", "");
    	
    	try
    	{
    		return sData.isEmpty() ? new JSONObject() : new JSONObject(sData);
    	}
    	catch (JSONException e)
    	{
    		e.printStackTrace();
    	}
    	
        return new JSONObject();
    }

	public void setMenu(JSONObject value)
    {
        super.setString("Mars_Menu", value.toString());
    }

	public JSONObject getMenu()
    {
		String sData = super.getString("Mars_Menu", "");
    	
    	try
    	{
    		return sData.isEmpty() ? new JSONObject() : new JSONObject(sData);
    	}
    	catch (JSONException e)
    	{
    		e.printStackTrace();
    	}
    	
        return new JSONObject();
    }

	public void setUserRule(String company, String value)
    {
		// The company text is appended unchanged. Reads find the value only if it matches one of
		// the suffixes the getter builds: "TW", "HK", "JP", "KOR", "EN" or "".
		super.setString("Mars_UserRule" + company, value);
    }

	public String getUserRule(int language)
    {
        String suffix = "";

        // The parameter only decides the Chinese branch. Otherwise the SDK language picks the
        // suffix. For example, Chinese with company "uj" reads "Mars_UserRuleTW", and Chinese with
        // any other company besides "up" leaves the suffix "" and reads "Mars_UserRule".
        if (language == UjTools.LANGUAGE_CHINESE_TRADITIONAL || language == UjTools.LANGUAGE_CHINESE || language == UjTools.LANGUAGE_CHINESE_SIMPLIFIED)
        {
            if (UjTools.GetSDKCompany().equals("uj"))
            {
                suffix = "TW";
            }
            else if (UjTools.GetSDKCompany().equals("up"))
            {
                suffix = "HK";
            }
        }
        else
        {
            if (UjTools.GetSDKLanguage() == UjTools.LANGUAGE_JAPANESE)
            {
                suffix = "JP";
            }
            else if (UjTools.GetSDKLanguage() == UjTools.LANGUAGE_KOREAN)
            {
                suffix = "KOR";
            }
            else
            {
                suffix = "EN";
            }
        }

        // The bundled resource "UserRule" plus the suffix is the default when nothing has been
        // stored.
        return super.getString("Mars_UserRule" + suffix, UjTools.GetStringResource("UserRule" + suffix));
    }
	
	public void setPrivacyPolicy(String company, String value)
    {
        super.setString("Mars_PrivacyPolicy" + company, value);
    }

	public String getPrivacyPolicy(int language)
    {
        String suffix = "";

        // Same suffix rules as getUserRule, applied to the "Mars_PrivacyPolicy" key and the
        // "PrivacyPolicy" resource.
        if (language == UjTools.LANGUAGE_CHINESE_TRADITIONAL || language == UjTools.LANGUAGE_CHINESE || language == UjTools.LANGUAGE_CHINESE_SIMPLIFIED)
        {
            if (UjTools.GetSDKCompany().equals("uj"))
            {
                suffix = "TW";
            }
            else if (UjTools.GetSDKCompany().equals("up"))
            {
                suffix = "HK";
            }
        }
        else
        {
            if (UjTools.GetSDKLanguage() == UjTools.LANGUAGE_JAPANESE)
            {
                suffix = "JP";
            }
            else if (UjTools.GetSDKLanguage() == UjTools.LANGUAGE_KOREAN)
            {
                suffix = "KOR";
            }
            else
            {
                suffix = "EN";
            }
        }

        return super.getString("Mars_PrivacyPolicy" + suffix, UjTools.GetStringResource("PrivacyPolicy" + suffix));
    }

	public void setSocialMedia(String value)
    {
        super.setString("Mars_SocialMedia", value);
    }

	public String getSocialMedia()
    {
        return super.getString("Mars_SocialMedia", "");
    }

	@Override
	public void clearStorage()
    {
        // Wipes the whole default preferences file, which includes the service URLs that
        // ConfigData keeps here.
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
            // Only keys that went through the dictionary setters are removed.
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
}
