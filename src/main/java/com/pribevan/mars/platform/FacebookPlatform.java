/*
 * Wraps Facebook login, binding, sharing, friend lists, game requests and app events for the game.
 * The inherited Login calls DoLogin, which hands the permissions and platformId to
 * FacebookManager.forceLogin. SDK result messages "1", "2" and "3" are looked up in
 * facebookMessageHandlers and forwarded to the static Callback as success, cancel or error.
 * Profile values are written to DictionaryPrefs or, by the SetSys variants, to SystemSetting, and
 * read back with the system value taking precedence under USE_SYSTEM_DATA. Most static bind and
 * login helpers only delegate to LoginMgr.
 */
package com.pribevan.mars.platform;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.PackageHelper;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.facebook.FacebookConfig;
import com.pribevan.mars.facebook.FacebookStub;
import com.pribevan.mars.facebook.FacebookPrefs;
import com.pribevan.mars.facebook.FacebookManager;
import com.pribevan.mars.net.NetworkAgentManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlatform extends BasePlatform {
	/**
	 * Created lazily by Instance(); DoMessageProcess always invokes handlers on it.
	 */
	private static FacebookPlatform instance = null;

    public static String LOGIN_API =                  "Login";
	public static String SHAREPHOTO_API =             "SharePhoto";
	public static String SHARER_API =                 "Sharer";
	public static String DELETE_REQUEST_API =         "Delete_Request";
	public static String SEND_GAME_REQUEST_API =      "Send_Game_Request";
	public static String REQUEST_PERMISSION_API =     "Request_Pemissions";
	public static String SEND_REQUEST_DATA_API =      "Send_Request_Data";
	public static String FRIENDLIST_API =             "FriendList";

	public static String FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
	public static String FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG  = "2";
	public static String FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG   = "3";

    /**
     * Set by the game; while it is null, each callback message is only logged as an error.
     */
    public static MessageProcess Callback = null;

	public interface MessageProcess {
    	void doFacebookCallbackOnSuccess(String[] args);
    	void doFacebookCallbackOnCancel(String[] args);
    	void doFacebookCallbackOnError(String[] args);
    }

	/**
	 * Refilled by SetFacebookRequestDate; GetFacebookRequestDataList hands out this same list, so
	 * callers see later refills.
	 */
	private ArrayList<FacebookStub> requestDataList = new ArrayList<FacebookStub>();

    private Map<String, Method> facebookMessageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());

    public FacebookPlatform() {
        this(1);
    }

    public FacebookPlatform(int id) {
        // 1 (Facebook) or 16 (Pribevan-Facebook) is stored as platformId and passed on with the
        // login result.
        super(id);

        try {
			// getMethod sees only public methods, so the three MsgProcess handlers must stay
			// public with one String[] parameter.
			facebookMessageHandlers.put(FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, getClass().getMethod("MsgProcessOnSuccess", String[].class));
            facebookMessageHandlers.put(FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, getClass().getMethod("MsgProcessOnCancel", String[].class));
			facebookMessageHandlers.put(FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, getClass().getMethod("MsgProcessOnError", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a default instance with platform id 1 on the first call and returns it afterwards.
     */
    public static FacebookPlatform Instance() {
        if(instance == null)
            instance = new FacebookPlatform();

        return instance;
    }

    public ArrayList<FacebookStub> GetFacebookRequestDataList() {
        return requestDataList;
    }

    // MARK: - Algo
    public void DoMessageProcess(String strMsg, String[] args) {
        try {
            // Wrapping args in Object[] makes invoke pass it as one String[] argument; an unknown
            // strMsg gives a null lookup whose NullPointerException is caught and printed.
            facebookMessageHandlers.get(strMsg).invoke(Instance(), new Object[]{args});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the array exactly as it was passed to DoMessageProcess.
     */
    public void MsgProcessOnSuccess(String[] args) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnSuccess");
        } else {
        	Callback.doFacebookCallbackOnSuccess(args);
		}
    }

    public void MsgProcessOnCancel(String[] args) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnCancel");
        } else {
            Callback.doFacebookCallbackOnCancel(args);
        }
    }

    public void MsgProcessOnError(String[] args) {
        if (Callback == null) {
        	UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnError");
		} else {
			Callback.doFacebookCallbackOnError(args);
		}
    }

	@Override
	protected boolean DoInitialize(Object[] args) {
		UjLog.LogInfo("FacebookPlatform : do init");
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] args) {
        if (NetworkAgentManager.getInstance().checkNetwork() != true)
            return false;

		UjLog.LogInfo("FacebookPlatform : do login");
		// The cast needs an array whose runtime type is String[]; a plain Object[] throws
		// ClassCastException.
		String[] permission = (String[]) args;
		FacebookManager.getInstance().forceLogin(permission, platformId);
		// true means the login was handed to FacebookManager, not that it succeeded.
		return true;
	}

	public static String GetGameFBUserID() {
		AccessToken ret = FacebookPrefs.getInstance().getAccessToken("FB_Game_token", "");
     	// No stored game token gives an empty id rather than null.
     	if (ret == null) {
            return "";
        }
       
        return ret.getUserId();
	}

    //MARK : FACEBOOK SDK
    public static void SetFacebookUID(String uid) {
        DictionaryPrefs.getInstance().setString("Facebook_UID", uid);
    }

    public static void SetSysFacebookUID(String uid) {
        SystemSetting.getInstance().setValue("SYS_Facebook_UID", uid);
    }

    public static String GetFacebookUID() {
        String ret = DictionaryPrefs.getInstance().getString("Facebook_UID", "");
		// With USE_SYSTEM_DATA set, a non-empty system value wins: a stored "111" and a system
		// "222" return "222", while an empty system value keeps "111". The display name and photo
		// getters below follow the same rule.
		if (MarsDefine.USE_SYSTEM_DATA) {
			if (!GetSysFacebookUID().equals(""))
				ret = GetSysFacebookUID();
		}
        return ret;
    }

    public static String GetSysFacebookUID() {
        // Reads the system-level value that the merging getters prefer.
        return SystemSetting.getInstance().getValue("SYS_Facebook_UID");
    }

    public static String GetBindFacebookUID() {
        String uid = "";
        try {
            uid = LoginMgr.Instance().GetBindPlatformList().optString("_FB_", "");
            // A missing "_FB_", "{}" or "" counts as unbound. In that case, if the system account
            // is in use, the system bind list's "_FB_" is returned instead. If it is missing there,
            // getString throws JSONException, which is caught below, and the local "" is returned.
            if ((uid.equals(new JSONObject().toString()) || uid.equals("")) && LoginMgr.Instance().CheckUseSysAccount()) {
                return LoginMgr.Instance().GetSysBindPlatformList().getString("_FB_");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uid;
    }

    public static void SetFacebookDisplayName(String displayName) {
        DictionaryPrefs.getInstance().setString("Facebook_Display_Name", displayName);
    }

    public static void SetSysFacebookDisplayName(String displayName) {
        SystemSetting.getInstance().setValue("SYS_Facebook_Display_Name", displayName);
    }

    public static String GetFacebookDisplayName() {
        String ret = DictionaryPrefs.getInstance().getString("Facebook_Display_Name", "");
		if (MarsDefine.USE_SYSTEM_DATA) {
			if (!GetSysFacebookDisplayName().equals(""))
				ret = GetSysFacebookDisplayName();
		}
        return ret;
    }

    public static String GetSysFacebookDisplayName() {
        return SystemSetting.getInstance().getValue("SYS_Facebook_Display_Name");
    }

    public static void SetFacebookPhotoUri(String photoUri) {
        DictionaryPrefs.getInstance().setString("Facebook_Photo_Uri", photoUri);
    }

    public static void SetSysFacebookPhotoUri(String photoUri) {
        SystemSetting.getInstance().setValue("SYS_Facebook_Photo_Uri", photoUri);
    }

    public static String GetFacebookPhotoUri() {
        String ret = DictionaryPrefs.getInstance().getString("Facebook_Photo_Uri", "");

		if (MarsDefine.USE_SYSTEM_DATA)
		{
			if (!GetSysFacebookPhotoUri().equals(""))
				ret = GetSysFacebookPhotoUri();
		}
			

        return ret;
    }

    public static String GetSysFacebookPhotoUri() {
        return SystemSetting.getInstance().getValue("SYS_Facebook_Photo_Uri");
    }

    public static void SetGameFacebookAppId(String gameFacebookId) {
        // Writes the shared static field read through FacebookConfig; the id is not checked here.
        FacebookConfig.facebookAppId = gameFacebookId;
    }

    public static boolean IsBindFacebook() {
    	// The bind-list key depends on USE_PRIBEVAN_FACEBOOK: "_UJ_FB_" when set, "_FB_" otherwise.
    	if (MarsDefine.USE_PRIBEVAN_FACEBOOK)
			return LoginMgr.Instance().GetBindPlatformList().has("_UJ_FB_");
    	else
			return LoginMgr.Instance().GetBindPlatformList().has("_FB_");
    }

    public static boolean IsBindSysFacebook() {
    	// Reads only "_FB_", whatever USE_PRIBEVAN_FACEBOOK is.
    	return LoginMgr.Instance().GetSysBindPlatformList().has("_FB_");
    }

    public static void BindByFacebook(boolean forceBind) {
    	// Binds with the fixed "public_profile" permission, passing forceBind to LoginMgr.
    	LoginMgr.Instance().BindByFacebook(new String[]{"public_profile"}, forceBind);
    }
    
    public static void BindByFacebook(String[] permissions, boolean forceBind) {
        LoginMgr.Instance().BindBySNS(1, 0, permissions);
    }

    public static void BindByFacebook() {
        // Delegates to LoginMgr's own overload with forceBind false.
        LoginMgr.Instance().BindByFacebook(false);
    }

    /**
     * Two unbind paths: this one goes through LoginMgr.UnBindFacebook, and the next unbinds SNS
     * platform 1 with the given permissions.
     */
    public static void UnBindByFacebook() {
        LoginMgr.Instance().UnBindFacebook();
    }

    public static void UnBindByFacebook(String[] permissions) {
        LoginMgr.Instance().UnBindSNS(1, permissions);
    }

    /**
     * Of the login overloads, only the one taking permissions and forceLogin calls LoginBySNS,
     * with platform 1; the others go through LoginMgr.LoginByFacebook, and those without a flag
     * pass false.
     */
    public static void LoginByFacebook(boolean forceLogin) {
        LoginMgr.Instance().LoginByFacebook(new String[]{"public_profile"}, forceLogin);
    }

    public static void LoginByFacebook() {
        LoginMgr.Instance().LoginByFacebook(false);
    }

    public static void LoginByFacebook(String[] permissions, boolean forceLogin) {
        LoginMgr.Instance().LoginBySNS(1, forceLogin, permissions);
    }

    public static void LoginByFacebook(String[] permissions) {
        LoginMgr.Instance().LoginByFacebook(permissions, false);
    }

    public static void LogOut() {
        FacebookManager.getInstance().logOut2();
    }

    public void SetFacebookRequestDate(String requestData) {
        // The list is cleared first, so a failed parse leaves only the entries read before the
        // JSONException.
        requestDataList.clear();
		
		try
			{
				JSONObject requestObject = new JSONObject(requestData);
				
				// A missing or non-array "data" throws and leaves the list empty.
				JSONArray requestArray = requestObject.getJSONArray("data");
				
                    for (int i = 0; i < requestArray.length(); i++) {
                        JSONObject requestData2 = requestArray.getJSONObject(i);
						
						// Only requests with a "from" key are kept; a kept one missing "to", an
						// id, a name or "created_time" throws and stops the loop. For [{from, to,
						// ...}, {to, ...}] only the first becomes a FacebookStub.
						if (requestData2.has("from"))
						{
                            FacebookStub data = new FacebookStub();
							
							// Each field is read with getString, which throws on a missing key
							// rather than defaulting.
							data.id = requestData2.getString("id");
							
                            JSONObject to = requestData2.getJSONObject("to");
							data.toId = to.getString("id");
							data.toName = to.getString("name");
							
                            JSONObject from = requestData2.getJSONObject("from");
							data.fromId = from.getString("id");
							data.fromName = from.getString("name");
							
							data.create_time = requestData2.getString("created_time");
							
							requestDataList.add(data);
						}
                    }
				
			}
		catch (JSONException e)
        {
            UjLog.LogErr(FacebookPlatform.class.getSimpleName(), e);
        }
    }

    /**
     * These three have empty bodies; calls do nothing.
     */
    @Deprecated
    public static void DeleteGameRequest(String requestId) {}

    @Deprecated
    public static void SendGameRequest(String msg, String title, boolean allowMulti) {}

    @Deprecated
    public static void GetGameRequestList() {}

    /**
     * This and the next three only log an error naming the replacement method; nothing is posted
     * or shared.
     */
    public static void PostMessage(String message, String link, String linkName, String linkCaption, String linkDescription, String linkPicture) {
        UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.ShareLink(url) instead");
    }

    public static void PostPhoto(String albumPath, byte[] image, String message) {
        UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.SharePhoto(imageData) instead");
    }

    public static void Sharer(String url) {
        UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.ShareLink(url) instead");
    }

    public static void Sharer(String url, boolean forceAppSheetStyle) {
        UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.ShareLink(url) instead");
    }

    public static void ShareLink(String url) {
        // Without a network the call returns silently.
        if (NetworkAgentManager.getInstance().checkNetwork() != true)
            return;

        // When the Facebook app is not installed, its store page opens and the link is not shared.
        if (!PackageHelper.isInstalled("com.facebook.katana")) {
            PackageHelper.openStore("com.facebook.katana");
            return;
        }
        else {
            FacebookManager.getInstance().shareLink(url);
        }
    }

    public static void SharePhoto(byte[] imageData) {
        if (NetworkAgentManager.getInstance().checkNetwork() != true)
            return;
        // Same checks as ShareLink: without a network it returns silently, and a missing app opens
        // the store instead of sharing.
        if (!PackageHelper.isInstalled("com.facebook.katana")) {
            PackageHelper.openStore("com.facebook.katana");
            return;
        }
        else {
            FacebookManager.getInstance().sharePhoto(imageData);
        }
    }

    public static void RequestFriendList() {
        // GetFriendList and GetFriendName read FacebookFriendList directly and do not call this.
        FacebookManager.getInstance().requestFriends();
    }

    public static Object[] GetFriendList() {
        return FacebookFriendList.GetFriendList().toArray();
    }

    public static String GetFriendName(String uId) {
        return FacebookFriendList.GetFriendName(uId);
    }

    public static void InitAppEventLogger() {
        FacebookManager.getInstance().initEventLogger();
    }

    /**
     * ValueToSum and AttrData must be non-null, and an empty string means absent. A non-empty
     * ValueToSum must parse as a double, or NumberFormatException escapes this method.
     */
    public static void LogEvent(String EventName, String ValueToSum, String AttrData) {
        // hasDouble and hasAttrData decide which logEvent overload runs and whether a bundle is
        // built; a null argument throws here.
        boolean  hasDouble      = ValueToSum.length() > 0;
        boolean  hasAttrData    = AttrData.length() > 0;
        Bundle 	 bundle   = null;

        if ( hasAttrData ) {
            bundle   = new Bundle();
            try {
                JSONObject   mJson                  = new JSONObject(AttrData);
                Iterator<String>  itr               = mJson.keys();

                while (itr.hasNext()) {
                    String  key     = itr.next();
                    Object  value   = mJson.get(key);

                    // Only Integer values keep their type; every other value, doubles and booleans
                    // included, is stored as its string, so {"level":5,"ratio":1.5} gives an int
                    // level 5 and a string ratio "1.5".
                    if ( value instanceof Integer ) {
                        bundle.putInt(key, (Integer)value);
                    }
                    else
                    {
                        bundle.putString(key, value.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed AttrData drops the whole event; nothing is sent to FacebookManager.
                return;
            }
        }

        // With ValueToSum "12.5" the event is logged with 12.5 as its value; with "" the
        // value-less overload runs. bundle is still null when AttrData was empty.
        if(hasDouble)
        {
            double      valueToSum = Double.valueOf(ValueToSum);
            FacebookManager.getInstance().logEvent(EventName, valueToSum, bundle);
        }
        else
        {
            FacebookManager.getInstance().logEvent(EventName, bundle);
        }
    }
}
