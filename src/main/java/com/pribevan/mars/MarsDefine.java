/*
 * Holds app-wide settings as mutable public static fields, some seeded at class load from string
 * and integer resources through UjTools. MarsDefines.loadClientSettings later overwrites the
 * agreement, URL and mail-resend fields, so reads made before that call see resource or built-in
 * defaults.
 */
package com.pribevan.mars;

import android.Manifest;

import com.pribevan.mars.core.MarsDefineBase;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjTools;

public class MarsDefine extends MarsDefineBase {

	/**
	 * The patch part is appended only when it is non-empty: version 2.1 with patch 3 gives 2.1.3,
	 * and with an empty patch it stays 2.1.
	 */
	public static String VERSION = UjTools.GetStringResource("MarsVersion")
			+ (!UjTools.GetStringResource("MarsPatchVersion").equals("") ? "."
			+ UjTools.GetStringResource("MarsPatchVersion")
			: "");

	public static boolean SendMessages = true;
	 
	public static int ENABLE_ASK_USERRULE = UjTools.GetIntResource("EnableAskUserRule");
	
	public static int ENABLE_ASK_PRIVACY = 0;
	
	public static int AGREEMENT_COUNTDOWN = 5;
	 
	public static boolean USE_SYSTEM_DATA = false;
	 
	public static boolean USE_PRIBEVAN_FACEBOOK = false;
	 
	/**
	 * Starts equal to CLIENT_SETTING_STATUS_NONE; the three constants below name the values it can
	 * hold.
	 */
	public static int CLIENT_SETTING_STATUS = 0;
	 
	public static int CLIENT_SETTING_STATUS_NONE = 0;
	public static int CLIENT_SETTING_STATUS_REQUESTING = 1;
	public static int CLIENT_SETTING_STATUS_REPLYED = 2;
	 
	public static int FLAG_SET_NICKNAME = 1;
	 
	public static boolean ENABLE_ANOTHER_PROMO_REVIEW_RULE = true;
	 
	public static int USER_RULE_AUTO_UPDATE_TIME = 600;
	 
	public static String FAN_PAGE_URL = "";
	 
	public static String NEWS_URL = "";
	 
	public static String FAQ_URL = "";
	 
	public static int MAIL_VERIFYCODE_RESEND_TIME = 30;
	 
	public static boolean ENABLE_DEPRECATED_SERIAL_HANDLER = true;
	public static boolean ENABLE_UNIQUE_DEVICEID = true;
	 
	public static int CLIENT_UI_TYPE = 0;
	 
	public static boolean ENABLE_PERMISSION_FROM_MANIFEST = (UjTools.GetIntResource("EnableManifestPermission")>0?true:false);
	 
	/**
	 * Must stay below ENABLE_PERMISSION_FROM_MANIFEST because static fields initialize in order.
	 * The && stops before the PermissionManager lookups when that flag is off, and both storage
	 * permissions must be in the manifest for true.
	 */
	public static boolean ENABLE_EXTERNAL_STORAGES = ENABLE_PERMISSION_FROM_MANIFEST && PermissionManager.Instance().PermissionInManifest(Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionManager.Instance().PermissionInManifest(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	 
	public static boolean DISABLE_SCREENSHOOT = true;
	 
    public static int DEFAULT_ENVIRONMENT_DPI = 320;
}
