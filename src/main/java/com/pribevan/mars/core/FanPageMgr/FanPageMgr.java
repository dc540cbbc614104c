/*
 * Keeps a list of social links, filled either from a JSON object by saveLinks, which also stores
 * the list as Gson JSON in SettingsPrefs, or from that stored string by loadLinks. getLink finds
 * an entry by platform name, and open launches a VIEW intent for it, preferring the app-scheme URL
 * from SocialLink.buildUrl over the plain web URL. One shared instance is created on the first
 * getInstance call.
 */
package com.pribevan.mars.core.FanPageMgr;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.prefs.SettingsPrefs;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FanPageMgr {
    private ArrayList<SocialLink> links = new ArrayList<SocialLink>() {
    };
    private static FanPageMgr instance;

    /**
     * When buildUrl yields an empty string, the plain url is opened. If building or starting the
     * app-scheme intent throws, for example when no installed app handles that scheme, the catch
     * opens the plain url instead.
     */
    public static void open(SocialLink link) {
        try {
            String url = "";
            url = link.buildUrl();
            Uri uri = Uri.parse(url.equals("") ? link.url : url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            MarsMain.Instance().GetActivity().startActivity(intent);
        } catch (Exception ex) {
            Uri uri = Uri.parse(link.url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            MarsMain.Instance().GetActivity().startActivity(intent);
        }
    }

    public static FanPageMgr getInstance() {
        if (instance == null) {
            instance = new FanPageMgr();
        }
        return instance;
    }

    /**
     * Returns the first link whose platform equals the argument exactly, or null when none does.
     */
    public SocialLink getLink(String platform){

        SocialLink link = null;
        for (SocialLink link1 : links){
            if(link1.platform.equals(platform)){
                link = link1;
                break;
            }
        }
        return link;
    }

    public ArrayList<SocialLink> getLinks() {
        return links;
    }

    public void saveLinks(JSONObject jsonObject) {
        try {
            // The list is replaced before parsing. If a key's value is not a JSON object, the
            // rethrown JSONException leaves only the links read so far, and nothing is written to
            // prefs.
            links = new ArrayList<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                SocialLink link = new SocialLink(jsonObject.getJSONObject(key).optString("Name"), jsonObject.getJSONObject(key).optString("ID"), jsonObject.getJSONObject(key).optString("URL"));
                links.add(link);
            }

            Gson gson = new Gson();
            String linkDatas = gson.toJson(links);
            SettingsPrefs.getInstance().setSocialMedia(linkDatas);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public void loadLinks() {
        String linkData = SettingsPrefs.getInstance().getSocialMedia();
        links = new ArrayList<>();
        Gson gson = new Gson();
        links = gson.fromJson(linkData, new TypeToken<ArrayList<SocialLink>>() {
        }.getType());
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
