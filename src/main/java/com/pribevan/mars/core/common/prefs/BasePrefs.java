/*
 * Base for preference stores backed by the default SharedPreferences. Each dictionary-backed
 * setter writes a value twice: into an in-memory JSONObject cache that is saved as one JSON string
 * under the dictionary key, and as its own plain entry. Getters check the cache first and fall
 * back to the plain entry. A subclass must call openDictionary in its constructor, or the
 * dictionary key is just the environment prefix. The Forever setters skip the cache and
 * dictionary, which is how values survive removeMarsKeys.
 */
package com.pribevan.mars.core.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.pribevan.mars.core.common.ConfigData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePrefs {

    public BasePrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String environment = ConfigData.getInstance().getEnvironment();
        // Read once, when the object is built: with environment "dev" the prefix is "dev-", and
        // with an empty or null environment there is none.
        keyPrefix = environment == null || environment.equals("") ? "" : environment + "-";
    }
	
	protected SharedPreferences prefs;
	/**
	 * Mirrors the saved dictionary. Its key set is what removeMarsKeys uses to find the plain
	 * entries to delete.
	 */
	protected JSONObject cache = new JSONObject();
	private String keyPrefix = "";
	private String dictionaryName = "";

    public abstract void clearStorage();
    public abstract void removeMarsKeys();

    protected boolean openDictionary(String dictionaryName)
    {
        this.dictionaryName = dictionaryName;
        return loadDictionary();
    }

    protected String getDictionaryKey()
    {
        // For example, prefix "dev-" with name "Mars_Prefs_Dictionary" gives
        // "dev-Mars_Prefs_Dictionary".
        return this.keyPrefix + this.dictionaryName;
    }

    protected boolean loadDictionary()
    {
        try
        {
            // A missing entry parses as an empty object. If the stored text does not parse, the
            // previous cache is kept, and the method still returns true.
            String cacheString = prefs.getString(getDictionaryKey(), new JSONObject().toString());
            this.cache = new JSONObject(cacheString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return true;
    }

    public int getInt(String key, int value)
    {
        try {
            // The cache wins over the plain entry. The plain entry and the caller's default are
            // used only when the dictionary lacks the key.
            if (this.cache.has(key)) {
                return this.cache.getInt(key);
            }
            return prefs.getInt(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any exception, such as a cache value that is not a number, this returns 0 rather than
        // the caller's default.
        return 0;
    }

    public Long getLong(String key, Long value)
    {
        try
        {
            if (this.cache.has(key))
            {
                return this.cache.getLong(key);
            }
            return prefs.getLong(key, value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return Long.valueOf("0");
    }

	public void setInt(String key, int value)
	{
        log("Pref - SetValue : " + key);
        try {
            this.cache.put(key, value);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // The full dictionary is rewritten on every set, so the cost grows with the number of
        // keys. The plain entry uses the key with no prefix.
        prefs.edit().putString(getDictionaryKey(), this.cache.toString()).apply();
        prefs.edit().putInt(key, value).apply();
    }

	public void setLong(String key,Long value)
    {
        log("Pref - SetValue : " + key);
        try
        {
            this.cache.put(key, value);
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }

        prefs.edit().putString(getDictionaryKey(), this.cache.toString()).apply();
        prefs.edit().putLong(key, value).apply();
    }

	public String getString(String key, String value)
    {
        try
        {
            if (this.cache.has(key))
            {
                return this.cache.getString(key);
            }
            return prefs.getString(key, value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "";
    }

	public void setString(String key, String value)
	{
        log("Pref - SetValue : " + key);
        try {
            this.cache.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        prefs.edit().putString(getDictionaryKey(), this.cache.toString()).apply();
        prefs.edit().putString(key, value).apply();
    }

	public JSONObject getJson(String key, JSONObject value)
	{
        try
        {
            if (this.cache.has(key))
            {
                // The cache can hold a JSONObject (from setJson) or its text. Both are reparsed
                // here, so the caller gets a separate object, and null on a parse failure.
                return new JSONObject(this.cache.getString(key));
            }
            return new JSONObject(prefs.getString(key, value.toString()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

	public void setJson(String key, JSONObject obj)
	{
        log("Pref - SetValue : " + key);
        try {
            this.cache.put(key, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        prefs.edit().putString(getDictionaryKey(), this.cache.toString()).apply();
        prefs.edit().putString(key, obj.toString()).apply();
    }

	public boolean getBoolean(String key, boolean value)
    {
        try
        {
            if (this.cache.has(key))
            {
                return this.cache.getBoolean(key);
            }
            return prefs.getBoolean(key, value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

	public void setBoolean(String key, boolean value)
	{
        log("Pref - SetValue : " + key);
        try {
            this.cache.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        prefs.edit().putString(getDictionaryKey(), this.cache.toString()).apply();
        prefs.edit().putBoolean(key, value).apply();
    }

	/**
	 * These bypass the cache and dictionary, so removeMarsKeys leaves them in place, while
	 * clearStorage still wipes them. A dictionary entry under the same key would still win on
	 * reads.
	 */
	public void setStringForever(String key, String value)
    {
        log("Pref - SetValueForever : " + key);
        prefs.edit().putString(key, value).apply();
    }

	public void setIntForever(String key, int value)
    {
        log("Pref - SetValueForever : " + key);
        prefs.edit().putInt(key, value).apply();
    }

	public void setLongForever(String key,Long value)
    {
        log("Pref - SetValueForever : " + key);
        prefs.edit().putLong(key, value).apply();
    }

    public void clearAll()
    {
        // The actual work is delegated to the subclass's clearStorage.
        log(getClass().getName() + " - clear all prefs...");
        clearStorage();
    }

    public void clearMarsKeys()
    {
        log(getClass().getName() + " - clear mars prefs...");
        removeMarsKeys();
    }

    public boolean hasValue(String key)
    {
        // Goes through getString, so both a missing key and a stored "" count as having no value.
        return !getString(key, "").equals("");
    }

    /**
     * Does nothing here; the setters' log calls only take effect if a subclass overrides this.
     */
    protected void log(String msg)
    {
    }
    
}
