/*
 * Defines integer id sets for payment sources, login platforms, user-menu entries and fan-page
 * sites. It also holds static lists of enabled, blocked and priority platforms and a map of
 * fan-page URLs, which all start empty. loadClientSettings fills those collections and several
 * MarsDefine fields from the JSON objects SettingsPrefs returns. The getters and is-checks then
 * read the same shared state.
 */
package com.pribevan.mars;

import com.pribevan.mars.core.FanPageMgr.FanPageMgr;
import com.pribevan.mars.core.common.prefs.SettingsPrefs;
import com.pribevan.mars.core.common.utils.UjTools;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;

public class MarsDefines {

	/**
	 * Constants of an annotation interface are implicitly public static final, so callers use them
	 * as plain ints, such as PaySource.STEAM.
	 */
	public @interface PaySource {
		int UNKNOWN = 0;
		int ANDROID = 1;
		int IOS = 2;
		int WINDOWS = 3;
		int MAC = 4;
		int STEAM = 5;
		int ONESTORE = 6;
		int BOT = 7;
		int DMM_PC = 8;
		int UBITUS_SWITCH = 9;
		int UJ_PLATFORM = 10;
		int DMM_GAME_STORE = 11;
		int DMM_PC_R18 = 12;
		int DMM_GAME_STORE_R18 = 13;
		int EROLABS = 14;
	}
 
	/**
	 * SOURCE retention drops the annotation from compiled classes, leaving only its int constants
	 * in use.
	 */
	@Retention(RetentionPolicy.SOURCE)
    public @interface Platform {
        int TESTER = 0;//測試帳號
        int FACEBOOK = 1;//Facebook帳號
        int YAHOO = 2;//Yahoo帳號
        int GOOGLE = 3;//Google帳號
        int GAMEBASE = 4;//遊戲基地平台
        int BAHAMUT = 5;//巴哈姆特平台
        int TWITTER = 6;//推特帳號
        int PLURK = 7;//噗浪帳號
        int MSN = 8;//微軟帳號
        int ONECLICK = 9;//一鍵註冊
        int PRIBEVAN = 10;//自家平台
        int UJACCOUNT = 11;//自家帳號
        int XIAOMI = 12;//小米平台
        int MARS = 13;//Mars平台
        int LINE = 14;//Line平台
        int BELUGA = 15;// Beluga平台
        int USERJOYBYFACEBOOK = 16;// 透過Facebook登入自家平台
        int USERJOYBYGOOGLE = 17;// 透過Google登入自家平台
        int TELEPHONEVERIFY = 18; //手機認證
        int MOBLIEMAIL = 19; // 手機信箱
        int UBITUSNS = 20; // Ubitus Switch帳號登入
        int GAMECENTER = 21; //iOS GameCenter登入
        int DMM = 22; // DMM帳號
        int APPLE = 23; // iOS AppleID帳號
        int ONE_STORE = 24; // OneStore帳號
        int DmmGamePlayer = 25; // DmmGamePlayer帳號
        int DmmAppStoreMobile = 26; // Dmm AppStore Mobile帳號
        int Steam = 27; // Steam帳號
        int PGS = 28; // GooglePlay Game Service
        /**
         * Erolabs = 29 is the highest id, so MAX_PLATFORM_NUM below is 29 + 1 = 30, which fits an
         * array indexed by platform id; a new platform must raise it too.
         */
        int Erolabs = 29;
		
		// 平台最大數量 ( 總數量 + 1 )
        int MAX_PLATFORM_NUM = 30;

        // 非平台登入時使用的特殊情況
        int SPECIALCASE = -1;
        // 測試用平台
        int TEST_ONE = -126;
	}

	public static class OS {
		public static final int OS_ANDROID = 1;
		public static final int OS_IOS = 2;
	}

	/**
	 * 【BEGIN】玩家【登入】後可以執行的平台管理功能
	 * */
	public static class UserMenu {

		/**
		 * 後台設定顯示類型
		 * */
		public static final int ACCOUNT_BINDING = 0; // 1.綁定管理
		public static final int ACCOUNT_MANAGEMENT = 1; // 2.帳號管理
		public static final int UJ_PLATFORM_NEWS = 2; // 3.平台消息
		public static final int FAN_PAGE = 3; // 4.官方粉絲團
		public static final int CUSTOM_SERVICE = 4; // 5.客服中心
		public static final int FAQ_SERVICE = 5; // 6.常見問題(FAQ)
		public static final int Privacy_Policy = 6; // 7.隱私權政策
		public static final int TermsOfServices = 7; // 8.使用者條款

		/**
		 * 動態顯示類型
		 * */
		public static final int CHANGE_PASSWORD = 8; // 9.更改密碼
		public static final int CHANGE_ACCOUNT = 9; // 10.更改帳號
		public static final int MOBILE_PHONE_VERTIFY = 10; // 11.手機驗證
		public static final int EMAIL_VERIFY = 11; // 12.電子信箱驗證
		public static final int MOJOY_EMAIL_VERIFY = 12; // 13.另一種電子信箱驗證
		/**
		 * MAX_USER_MENU_NUM below is this highest id 13 plus one.
		 */
		public static final int DELETE_ACCOUNT = 13; // 14.刪除帳號
		
		// 最大使用者功能選單數量
		public static final int MAX_USER_MENU_NUM = 14;
	}
	/**
	 * 【END】玩家【登入】後可以執行的平台管理功能
	 * */

	/**
	 * 【BEGIN】粉絲專門頁面支援平台
	 * */
	public static class FANS_PAGE_PLATFORM {

		/**
		 * 官方粉絲頁面後台設定類型
		 * */
		public static final int NAVERCAFE = 0; // 1.NAVER咖啡館
		public static final int TWITTER = 1; // 2.推特
		public static final int FACEBOOK = 2; // 3.FACEBOOK

		// 最大官方頁面支援數目
		public static final int MAX_FANPAGE_NUM = 3;
	}
	/**
	 * 【END】粉絲專門頁面支援平台
	 * */

	// 啟用的平台
	private static ArrayList<Integer> enabledPlatforms = new ArrayList<Integer>();
	/**
	 * Returns the live list, not a copy, so caller edits change what loadClientSettings and
	 * isBlockedPlatform see; the other getters behave the same way.
	 */
	public static ArrayList<Integer> getBlockedPlatforms() { return blockedPlatforms; }
	public static boolean isBlockedPlatform(int platId) { return blockedPlatforms.contains(platId); }
	public static HashMap<Integer, String> getFanPageUrls() {
		return fanPageUrls;
	}
	
	public static ArrayList<Integer> getEnabledPlatforms() {
		return enabledPlatforms;
	}

	public static boolean isEnabledPlatform(int platId) { return enabledPlatforms.contains(platId); }

	/**
	 * Copies stored client settings into MarsDefine fields and the platform collections in a fixed
	 * order: general settings, platform order, fan-page links, blocked platforms, then enabled
	 * platforms. The enabled and priority lists are rebuilt on each call. Blocked platforms and
	 * fan-page URLs are only added to, so entries from an earlier call remain.
	 */
	public static void loadClientSettings() {

		try { // 取出 App 設定的 JSONObject
			 
			Iterator keys = SettingsPrefs.getInstance().getSettingData().keys();
			while (keys.hasNext()) {
				String key = (String)keys.next();
				// Keys not listed are skipped; integer values set MarsDefine flags and counts, and
				// string values set URLs.
				switch (key) {
					case "TermsOfServices": {
						MarsDefine.ENABLE_ASK_USERRULE = SettingsPrefs.getInstance().getSettingData().getInt(key);
					} break;
					
					case "PrivacyPolicy": {
						MarsDefine.ENABLE_ASK_PRIVACY = SettingsPrefs.getInstance().getSettingData().getInt(key);
					} break;
					
					case "AgreementCountDown": {
						MarsDefine.AGREEMENT_COUNTDOWN = SettingsPrefs.getInstance().getSettingData().getInt(key);
					} break;					

			    	case "FanPageURL": {
			    		MarsDefine.FAN_PAGE_URL = SettingsPrefs.getInstance().getSettingData().getString(key);
			    	} break;
			    	
			    	case "NewsURL": {
			    		MarsDefine.NEWS_URL = SettingsPrefs.getInstance().getSettingData().getString(key);
			    	} break;
			    	
			    	case "FaqURL": {
			    		MarsDefine.FAQ_URL = SettingsPrefs.getInstance().getSettingData().getString(key);
			    	} break;
			    	
			    	case "MailVerifyCodeReSendTime" : {
			    		MarsDefine.MAIL_VERIFYCODE_RESEND_TIME = SettingsPrefs.getInstance().getSettingData().getInt(key);
			    	} break;
				}
			}
			
			 
			// 取出 App 帳號管理設定的 JSONObject
			Iterator keysOfManagement = SettingsPrefs.getInstance().getPlatformOrder().keys();
			// Splitting and then concatenating keeps each group's iteration order: ids 5, 3, 14
			// with only 3 high priority end as 3, 5, 14.
			ArrayList<Integer> highPriority = new ArrayList<Integer>();
			ArrayList<Integer> lowPriority = new ArrayList<Integer>();
			while (keysOfManagement.hasNext()) {
		    	String key = (String)keysOfManagement.next();
		    	int platformId = UjTools.UISwitchStringToInt(SettingsPrefs.getInstance().getPlatformOrder().getString(key));
		    	if(UjTools.IsHighPriorityPlatform(platformId)) {
		    		highPriority.add(platformId);
		    	} else { 
		    		lowPriority.add(platformId);
		    	}
			}

			// 優先順序較低的放後面
			priorityPlatforms.clear();
			// The list was cleared just above, so repeated loads do not pile up ids.
			priorityPlatforms.addAll(highPriority);
			priorityPlatforms.addAll(lowPriority);
			
			// Runs after the priority order is built and before the fan-page loop below.
			FanPageMgr.getInstance().loadLinks();
			
			// 取出 官方粉絲專門頁面設定的 JSONObject
			Iterator keysOfGeneric = SettingsPrefs.getInstance().getFanPages().keys();
			while (keysOfGeneric.hasNext()) {
				String key = (String) keysOfGeneric.next();
				// Keys match by substring and Facebook is checked first, so a key containing both
				// Facebook and Twitter maps to FACEBOOK. Empty values add nothing, and a later key
				// of the same kind replaces the earlier URL.
				if (key.contains("Facebook") && !SettingsPrefs.getInstance().getFanPages().getString(key).isEmpty()) {
					getFanPageUrls().put(MarsDefines.FANS_PAGE_PLATFORM.FACEBOOK, SettingsPrefs.getInstance().getFanPages().getString(key));
				} else if (key.contains("NaverCafe") && !SettingsPrefs.getInstance().getFanPages().getString(key).isEmpty()) {
					getFanPageUrls().put(MarsDefines.FANS_PAGE_PLATFORM.NAVERCAFE, SettingsPrefs.getInstance().getFanPages().getString(key));
				} else if (key.contains("Twitter") && !SettingsPrefs.getInstance().getFanPages().getString(key).isEmpty()) {
					getFanPageUrls().put(MarsDefines.FANS_PAGE_PLATFORM.TWITTER, SettingsPrefs.getInstance().getFanPages().getString(key));
				}
			} // 取出 官方粉絲專門頁面設定的 JSONObject
			
			// With exactly one fan page, its URL overrides any FanPageURL value set in the switch
			// above; with zero or several pages, FAN_PAGE_URL keeps its value.
			if (fanPageUrls.size()==1)//若只有一個粉絲頁則設為 FAN_PAGE_URL
				MarsDefine.FAN_PAGE_URL=fanPageUrls.entrySet().iterator().next().getValue();

			 
			// 取出 封鎖平台設定的 JSONObject
			Iterator keysOfBlackList = SettingsPrefs.getInstance().getManagement().keys();
			while (keysOfBlackList.hasNext()) {
		    	String key = (String)keysOfBlackList.next();

				// Duplicates are skipped, but the list is not cleared here, so a platform blocked
				// once stays blocked after later loads.
				if (!getBlockedPlatforms().contains(UjTools.UISwitchStringToInt(SettingsPrefs.getInstance().getManagement().getString(key))))
					getBlockedPlatforms().add(UjTools.UISwitchStringToInt(SettingsPrefs.getInstance().getManagement().getString(key)));
			} // 取出 封鎖平台設定的 JSONObject
				
			
			// 取出 啟用平台設定的 JSONObject
			Iterator Menukeys = SettingsPrefs.getInstance().getMenu().keys();
			
			// 先把資料清空
			getEnabledPlatforms().clear();
			
			// The enabled list was emptied just before this loop, so it reflects only the current
			// menu settings, with each id once.
			while (Menukeys.hasNext()) {
		    	String key = (String)Menukeys.next();

				if (!getEnabledPlatforms().contains(UjTools.UISwitchStringToInt(SettingsPrefs.getInstance().getMenu().getString(key))))
					getEnabledPlatforms().add(UjTools.UISwitchStringToInt(SettingsPrefs.getInstance().getMenu().getString(key)));
			} // 取出 啟用平台設定的 JSONObject
			
		} catch (JSONException e) {
			// A JSONException skips every later step; fields and lists updated before it keep
			// their new values.
			e.printStackTrace();
		}
	}
	 
	// 平台優先度或顯示順序
	private static ArrayList<Integer> priorityPlatforms = new ArrayList<Integer>();
	/**
	 * Holds high-priority ids first, then the rest, in the order loadClientSettings built.
	 */
	public static ArrayList<Integer> getPriorityPlatforms() {
		return priorityPlatforms;
	}
	public static boolean isPriorityPlatform(int platId) { return priorityPlatforms.contains(platId); }
	 
	/**
	 * Declared after loadClientSettings yet initialized at class load, before any static method
	 * runs.
	 */
	private static ArrayList<Integer> blockedPlatforms = new ArrayList<Integer>();
	 
	/**
	 * Keyed by FANS_PAGE_PLATFORM ids; HashMap keeps no insertion order.
	 */
	private static HashMap<Integer, String> fanPageUrls = new HashMap<Integer, String>();
}
