/*
 * Stores Facebook access tokens as Gson JSON in the default shared preferences, under keys
 * prefixed with the configured environment and a dash. A JSON dictionary saved under its own key
 * records each stored key name, so reset can find and remove them. getInstance must run before
 * put, since it builds the shared dictionary and prefix that the other methods read.
 */
package com.pribevan.mars.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.ConfigData;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPrefs {

    private static FacebookPrefs instance;
    private static final String dicName = "Facebook_Prefs_Dictionary";
    private static String keyPrefix = "";
    /**
     * Key names only; the values are empty strings.
     */
    private static JSONObject dictionary;
    private static SharedPreferences prefs;

    public FacebookPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static FacebookPrefs getInstance() {
        if (instance == null) {
            instance = new FacebookPrefs(MarsMain.Instance().GetContext());
        }

        if (dictionary == null) {
            try {
                String environment = ConfigData.getInstance().getEnvironment();
                // Environment "dev" and key "token" give the stored key "dev-token". A null or
                // empty environment gives no prefix.
                keyPrefix = environment != null && !environment.equals("") ? environment + "-" : "";
                dictionary = new JSONObject(prefs.getString(dicName, new JSONObject().toString()));
            } catch (JSONException ex) {
                UjLog.LogErr(ex.getMessage());
            }
        }
        return instance;
    }

    public AccessToken getAccessToken(String key, String defValue) {
        String value = "";
        AccessToken result = null;
        Gson gson = new Gson();
        // Falls back to the unprefixed key when the prefixed one is absent. A key absent under
        // both reads as an empty string, for which Gson returns null.
        if(prefs.contains(keyPrefix + key)) {
            value = prefs.getString(keyPrefix + key, "");
        }
        else {
            value = prefs.getString(key, "");
        }

        result = gson.fromJson(value, AccessToken.class);

        return result;
    }

    public void reset() {
        try {
            dictionary = new JSONObject(prefs.getString(dicName, new JSONObject().toString()));
            for (Iterator<String> iter = dictionary.keys(); iter.hasNext();) {
                String key = iter.next();
                UjLog.LogDebug("[Facebook Prefs] Delete data:" + key);
                prefs.edit().remove(keyPrefix + key).apply();
            }

            prefs.edit().remove(dicName).apply();
            // Clearing both statics makes the next getInstance rebuild them and read the
            // environment again.
            instance = null;
            dictionary = null;
        }
        catch (JSONException ex) {
            UjLog.LogErr(ex.getMessage());
        }
    }

    public void put(String key, AccessToken value){
        try {
            // Recording the name lets reset delete the entry later; the dictionary itself is saved
            // right after the token.
            dictionary.put(key, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        String AccessTokenstring =  gson.toJson(value);
        prefs.edit().putString(keyPrefix + key, AccessTokenstring).apply();
        prefs.edit().putString(dicName, dictionary.toString()).apply();
    }
    public void clearAll() {
        // Wipes every entry of the default shared preferences, not only those written here.
        prefs.edit().clear().apply();
    }

}
