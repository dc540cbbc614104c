/*
 * Routes Google sign-in and Google Play billing for the app. Static helpers read and write Google
 * account fields, start GoogleLoginProxyActivity with an action extra, and read product prices
 * from BillingManager; instance methods initialise billing, start purchases and query inventory.
 * Account getters read DictionaryPrefs, but a non-empty SystemSetting SYS_ value wins when
 * MarsDefine.USE_SYSTEM_DATA is set. Failures found locally are sent with MarsMain.SendMessage on
 * channel "2" using the message ids below. DoMessageProcess looks an id up in methodMap, which the
 * constructor fills by reflection, and invokes the matching MsgProcess handler on the singleton.
 * Each handler passes its String[] to the static Callback, or logs an error when Callback is null,
 * so Callback must be set before results arrive.
 */
package com.pribevan.mars.platform;

import android.content.Intent;

import com.android.billingclient.api.ProductDetails;
import com.pribevan.mars.GooglePlay.GoogleLoginProxyActivity;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.CountryCodeMapper;
import com.pribevan.mars.googlebilling.data.UJBillingProduct;
import com.pribevan.mars.googlebilling.BillingManager;
import com.pribevan.mars.googlebilling.PurchaseManager;
import com.pribevan.mars.net.NetworkAgentManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * <pre><b>GooglePlatform 為登入及付費流程之分配主要方法。</b>
 * </pre>
 * */
public class GooglePlatform extends BasePlatform
{
   // **************************************************
   // variable static
   // **************************************************
   private static GooglePlatform instance = null;

   /**
    * Message ids are String keys into methodMap and are matched as strings. The constructor copies
    * these values into the map, so reassigning one of these fields after the singleton exists
    * leaves DoMessageProcess looking up a key that is no longer present.
    */
   public static String GOOGLE_PLATFORM_INIT_FINISHED_MSG = "1"; // argv[0]: isSuccess (boolean)- mInitializationResultCode (int)
   public static String GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG = "2";
   public static String GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG = "3";
   public static String GOOGLE_PLATFORM_PURCHASE_FAIL_MSG = "4"; // argv[0]: mErrorCode (int)
   public static String GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG = "5";
   public static String GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG = "6";
   public static String GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH = "7";
   public static String GOOGLE_PLATFORM_VERIFY_FAIL_MSG = "9";
   public static String GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST = "10";
   public static String GOOGLE_PLATFORM_GOOGLE_PLAY_API_INIT_RESULT_MSG = "11"; // 0 failed / 1 success - Connncted
   public static String GOOGLE_LOGIN_SUCCESS_MSG = "12";
   public static String GOOGLE_LOGIN_FAIL_MSG = "13";
   public static String GOOGLE_LOGIN_CANCEL_MSG = "14";
   public static String GOOGLE_REVOKE_ACCESS_MSG = "15";
   /**
    * Sent by queryInventoryInApp with arg[0] as a result code and arg[1] as a product count;
    * MsgProcessQueryInventory reads products from arg[2] onward.
    */
   public static String GOOGLE_PLATFORM_QUERY_INVENTORY_MSG = "16";
   public static String GOOGLE_PLATFORM_GPP_SEND_ORDER_INFO = "17";
   public static String GOOGLE_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT = "18";
   public static String GOOGLE_PLATFORM_PURCHASE_UPDATED_MSG = "19";
   public static String GOOGLE_PLATFORM_PURCHASE_PENDING_MSG = "20";
   public static String GOOGLE_PLATFORM_PLAY_STORE_NEED_UPGRATE_MSG = "21";
   public static String GOOGLE_PLATFORM_REQUEST_GOLD = "22";

   // message id -> handler method
   private Map<String, Method> methodMap = Collections.synchronizedMap(new HashMap<>());
   // **************************************************
   // function static
   // **************************************************

   /**
    * <pre><b>取得 Google Play 帳號資訊單例。</b>
    * .
    * .
    * </pre>
    * @return GooglePlatform 物件。
    * */
   public static GooglePlatform Instance()
   {
      // Creates the singleton lazily on first use. DoMessageProcess also goes through this method,
      // so handlers always run on this one object even when another GooglePlatform was constructed
      // directly.
      if (instance == null)
      {
         instance = new GooglePlatform();
      }
      return instance;
   }
   /**
    * <pre><b>Deprecated : Don't call this function anymore!!</b>
    * .
    * </pre>
    */
   @Deprecated
   public static void InitGoogleIAB(String devId)
   {
      // Only logs a warning. Billing setup is done by the instance InitGoogleIAB overloads, which
      // take keys and a region.
      UjLog.LogWarn("This method is deprecated.");
   }

   public static boolean IsBindGoogle()
   {
      // A missing "_GO_" or a value of "{}" or "" counts as unbound, as in GetBindGoogleUID.
      String bindData = LoginMgr.Instance().GetBindPlatformList().optString("_GO_", "");
      // Unlike GetBindGoogleUID, this never consults the system bind list, so it can return false
      // while GetBindGoogleUID returns a system value. For example, "_GO_" = "{}" gives false, and
      // any other non-empty string gives true.
      return !(bindData.equals((new JSONObject()).toString()) || bindData.equals(""));
   }

   public static void BindByGoogle()
   {
      // Platform id 3 is the same id the constructor passes to BasePlatform and the id
      // UnBindByGoogle and LoginByGoogle pass to LoginMgr.
      LoginMgr.Instance().BindBySNS(3, 0);
   }

   public static void UnBindByGoogle()
   {
      LoginMgr.Instance().UnBindSNS(3, null);
   }

   public static String GetBindGoogleUID()
   {
      String bindData = "";
      try
      {
         JSONObject bindPlatformList = LoginMgr.Instance().GetBindPlatformList();
         // A missing local "_GO_" reads as "". If the system lookup below fails, getString throws
         // JSONException, which is printed, and the method returns the empty local value.
         bindData = bindPlatformList.optString("_GO_", "");

         // The system list is read only when the local entry is empty and CheckUseSysAccount is
         // true; otherwise the local value is returned as it is.
         if (bindData.equals((new JSONObject()).toString()) || bindData.equals(""))
         {
            if (LoginMgr.Instance().CheckUseSysAccount())
            {
               bindPlatformList = LoginMgr.Instance().GetSysBindPlatformList();
               bindData = bindPlatformList.getString("_GO_");
            }
         }
      }
      catch (JSONException e)
      {
         e.printStackTrace();
      }
      return bindData;
   }

   public static void LoginByGoogle()
   {
      LoginMgr.Instance().LoginBySNS(3, true);
   }

   public static void SetGoogleAccountEmail(String value)
   {
      DictionaryPrefs.getInstance().setString("Google_Email", value);
   }

   /**
    * When USE_SYSTEM_DATA is set, a non-empty value in SystemSetting overrides the local
    * preference, and the local value is only the fallback. SetGoogleAccountEmail writes only the
    * local preference, so while a system value exists its writes do not show here.
    */
   public static String GetGoogleAccountEmail()
   {
      String googleEmail = DictionaryPrefs.getInstance().getString("Google_Email", "");

      // For example, local A with an empty system value gives A, and local A with system B gives
      // B. When USE_SYSTEM_DATA is false, A is returned whatever the system holds.
      if (MarsDefine.USE_SYSTEM_DATA && (!GetSysGoogleAccountEmail().equals("")))
      {
         googleEmail = GetSysGoogleAccountEmail();
      }
      return googleEmail;
   }

   public static void SetGoogleAccountDisplayName(String value)
   {
      DictionaryPrefs.getInstance().setString("Google_Display_Name", value);
   }

   public static String GetGoogleAccountDisplayName()
   {
      String displayName = DictionaryPrefs.getInstance().getString("Google_Display_Name", "");

      // Same precedence as the email getter: a non-empty SYS_Google_Display_Name replaces the
      // local name only while USE_SYSTEM_DATA is set.
      if (MarsDefine.USE_SYSTEM_DATA && (!GetSysGoogleAccountDisplayName().equals("")))
      {
         displayName = GetSysGoogleAccountDisplayName();
      }
      return displayName;
   }

   public static void SetGoogleAccountUID(String value)
   {
      DictionaryPrefs.getInstance().setString("Google_Uid", value);
   }

   public static String GetGoogleAccountUID()
   {
      String uid = DictionaryPrefs.getInstance().getString("Google_Uid", "");

      // Same precedence rule for the UID. This is separate from GetBindGoogleUID, which reads the
      // "_GO_" entry of LoginMgr's bind list instead of these preference keys.
      if (MarsDefine.USE_SYSTEM_DATA && (!GetSysGoogleAccountUID().equals("")))
      {
         uid = GetSysGoogleAccountUID();
      }

      return uid;
   }

   /**
    * <pre><b>設定是否開啟 Google In App Billing 除錯模式。</b>
    * .
    * </pre>
    * @param enable 是否啟用?
    * */
   public static void EnableBillingDebug(boolean enable)
   {
      // The debug flag is held by BillingManager, and IsBillingDebugEnabled reads the same flag
      // back, so this class keeps no copy of it.
      BillingManager.getInstance().setDebugMode(enable);
   }

   /**
    * <pre><b>取得是否開啟 Google In App Billing 除錯模式。</b>
    * .回傳 In App Billing 除錯模式是否開啟。
    * .
    * </pre>
    *
    * @return 是否已開啟 IAB 除錯模式?
    */
   public static boolean IsBillingDebugEnabled()
   {
      return BillingManager.getInstance().isDebugMode();
   }

   public static String GetGoogleAccountPhotoUri()
   {
      String photoUri = DictionaryPrefs.getInstance().getString("Google_Photo_Uri", "");

      // Same override rule as the other account getters, applied to the SYS_Google_Photo_Uri
      // value.
      if (MarsDefine.USE_SYSTEM_DATA && (!GetSysGoogleAccountPhotoUri().equals("")))
      {
         photoUri = GetSysGoogleAccountPhotoUri();
      }
      return photoUri;
   }

   public static String GetGoogleAccountType()
   {
      String accountType = DictionaryPrefs.getInstance().getString("Google_Type", "");

      // Same override rule, applied to the SYS_Google_Type value.
      if (MarsDefine.USE_SYSTEM_DATA && (!GetSysGoogleAccountType().equals("")))
      {
         accountType = GetSysGoogleAccountType();
      }
      return accountType;
   }

   public static void SetGoogleAccountPhotoUri(String value)
   {
      DictionaryPrefs.getInstance().setString("Google_Photo_Uri", value);
   }

   public static void SetGoogleAccountType(String value)
   {
      DictionaryPrefs.getInstance().setString("Google_Type", value);
   }

   /**
    * The SYS_ keys live in SystemSetting, separate from the DictionaryPrefs keys that the plain
    * setters write.
    */
   public static void SetSysGoogleAccountUID(String value)
   {
      SystemSetting.getInstance().setValue("SYS_Google_Uid", value);
   }

   public static String GetSysGoogleAccountUID()
   {
      return SystemSetting.getInstance().getValue("SYS_Google_Uid");
   }

   public static void SetSysGoogleAccountEmail(String value)
   {
      SystemSetting.getInstance().setValue("SYS_Google_Email", value);
   }

   public static String GetSysGoogleAccountEmail()
   {
      return SystemSetting.getInstance().getValue("SYS_Google_Email");
   }

   public static void SetSysGoogleAccountDisplayName(String value)
   {
      SystemSetting.getInstance().setValue("SYS_Google_Display_Name", value);
   }

   public static String GetSysGoogleAccountDisplayName()
   {
      return SystemSetting.getInstance().getValue("SYS_Google_Display_Name");
   }

   public static void SetSysGoogleAccountPhotoUri(String value)
   {
      SystemSetting.getInstance().setValue("SYS_Google_Photo_Uri", value);
   }

   public static String GetSysGoogleAccountPhotoUri()
   {
      return SystemSetting.getInstance().getValue("SYS_Google_Photo_Uri");
   }

   public static void SetSysGoogleAccountType(String value)
   {
      SystemSetting.getInstance().setValue("SYS_Google_Type", value);
   }

   public static String GetSysGoogleAccountType()
   {
      return SystemSetting.getInstance().getValue("SYS_Google_Type");
   }

   public static void LoginGooglePlay()
   {
      // The intent is built against the app Context but started from the current Activity. The
      // "action" extra, one of Login, Logout or RevokeAccess, is the only thing that differs
      // between these three launchers.
      Intent intent = new Intent(MarsMain.Instance().GetContext(), GoogleLoginProxyActivity.class);
      intent.putExtra("action", "Login");
      MarsMain.Instance().GetActivity().startActivity(intent);
   }

   public static void SignOut()
   {
      UjLog.LogErr("Googleplay SignOut");
      Intent intent = new Intent(MarsMain.Instance().GetContext(), GoogleLoginProxyActivity.class);
      intent.putExtra("action", "Logout");
      MarsMain.Instance().GetActivity().startActivity(intent);
   }

   public static void RevokeAccess()
   {
      UjLog.LogErr("Googleplay RevokeAccess");
      Intent intent = new Intent(MarsMain.Instance().GetContext(), GoogleLoginProxyActivity.class);
      intent.putExtra("action", "RevokeAccess");
      MarsMain.Instance().GetActivity().startActivity(intent);
   }

   public static void InitGooglePlayApi()
   {
   }

   public static void UnlockAchievement(String achievementId, boolean verifyLogin)
   {
   }

   public static void IncrementAchievements(String achievementId, int step)
   {
   }

   public static void ShowArchievemet()
   {
   }

   public static void ConsumeAllForTest()
   {
   }

   public static String GetSkuPrice(String sku)
   {
      // Returns "-1" when BillingManager has no details for the sku or the product has no one-time
      // offer, as with a subscription. Otherwise the micros are divided by 1,000,000 as a float,
      // so 13000000 gives "13.0" and 1990000 gives "1.99".
      String result = "-1";
      ProductDetails iabSkuDetails = BillingManager.getInstance().getProductDetails(sku);

      if ((iabSkuDetails != null) && (iabSkuDetails.getOneTimePurchaseOfferDetails() != null))
      {
         result = String.valueOf((float) iabSkuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000);
      }
      return result;
   }

   public static String GetSkuFormatPrice(String sku)
   {
      // Returns the store's already formatted price text, or "-1" under the same conditions as
      // GetSkuPrice. Callers therefore cannot tell a missing product from any price through the
      // currency or amount alone.
      String result = "-1";
      ProductDetails iabSkuDetails = BillingManager.getInstance().getProductDetails(sku);
      if ((iabSkuDetails != null) && (iabSkuDetails.getOneTimePurchaseOfferDetails() != null))
      {
         result = iabSkuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
      }
      return result;
   }

   /**
    * <pre><b>取得商品單位幣別：舉例：TWD</b>
    * .
    * .
    * </pre>
    * */
   public static String GetSkuCurrency(String sku)
   {
      String result = "-1";
      ProductDetails iabSkuDetails = BillingManager.getInstance().getProductDetails(sku);

      if ((iabSkuDetails != null) && (iabSkuDetails.getOneTimePurchaseOfferDetails() != null))
      {
         result = iabSkuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
      }
      return result;
   }

   /**
    * <pre><b>GetSkuPriceAmountMicros 取得 Google SKU 價格 (原始資料，單位為 micros)</b>
    * . e.g. 資料：13000000，sku 價格為 13.00
    * -> 13000000 / 1000000 = 13
    * .
    * </pre>
    * */
   public static long GetSkuPriceAmountMicros(String sku)
   {
      // Gives the raw long micros, or -1L for a missing product or offer. There is no float step
      // here, so this is the value to use for exact comparison or arithmetic.
      long result = -1L;
      ProductDetails iabSkuDetails = BillingManager.getInstance().getProductDetails(sku);

      if ((iabSkuDetails != null) && (iabSkuDetails.getOneTimePurchaseOfferDetails() != null))
      {
         result = iabSkuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
      }
      return result;
   }

   public static void GPPClaimOrder(String[] claimData)
   {
      // Passes the claim data to PurchaseManager.queueConsume unchanged. GPPClaimAllOrder
      // separately calls startConsuming on the same manager.
      PurchaseManager.getInstance().queueConsume(claimData);
   }

   public static void GPPClaimAllOrder()
   {
      PurchaseManager.getInstance().startConsuming();
   }

   @Deprecated
   public void RecheckProductList()
   {
      UjLog.LogWarn("This method is deprecated.");
   }

   public int RequestUJOrderList()
   {
      // Returns BillingManager's result code unchanged. The order-list count handled by
      // MsgProcessUJOrderListCount is not produced in this method.
      return BillingManager.getInstance().requestUJOrderList();
   }

   @Deprecated
   public void RequestUJOrderList(String itemId, String priceTWD, String orderName)
   {
      UjLog.LogWarn("This method is deprecated.");
   }

   // **************************************************
   // function
   // **************************************************
   /**
    * <pre><b>GooglePlatform 建構子</b>
    * .指定平台 Id 為 3，並註冊各訊息代碼對應的處理方法。
    * .
    * </pre>
    * */
   public GooglePlatform()
   {
      // Platform id 3 goes to BasePlatform. The reflective lookups below run on every construction
      // and fill this object's own methodMap.
      super(3);

      try
      {
         // Each lookup asks for exactly one String[] parameter, matching every MsgProcess
         // signature. All puts share one try, so a NoSuchMethodException from any lookup skips
         // every later put. Those ids are then absent from the map, and DoMessageProcess treats
         // them like unknown ids.
         this.methodMap.put(GOOGLE_PLATFORM_INIT_FINISHED_MSG, this.getClass().getMethod("MsgProcessInitFinished", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, this.getClass().getMethod("MsgProcessPurchaseFinished", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, this.getClass().getMethod("MsgProcessCancelPurchase", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, this.getClass().getMethod("MsgProcessPurchaseFail", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG, this.getClass().getMethod("MsgProcessDeviceNotSupportGooglePlayService", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, this.getClass().getMethod("MsgProcessMissGoogleAccount", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, this.getClass().getMethod("MsgProcessRSAKeyNotMatch", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_PLATFORM_VERIFY_FAIL_MSG, this.getClass().getMethod("MsgProcessVerifyFail", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, this.getClass().getMethod("MsgProcessUJOrderListCount", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_PLATFORM_GOOGLE_PLAY_API_INIT_RESULT_MSG, this.getClass().getMethod("MsgProcessGooglePlayApiInitResult", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_LOGIN_SUCCESS_MSG, this.getClass().getMethod("MsgProcessLoginSuccess", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_LOGIN_FAIL_MSG, this.getClass().getMethod("MsgProcessLoginFail", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_LOGIN_CANCEL_MSG, this.getClass().getMethod("MsgProcessLoginCancel", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_REVOKE_ACCESS_MSG, this.getClass().getMethod("MsgProcessRevokeAccess", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_PLATFORM_QUERY_INVENTORY_MSG, this.getClass().getMethod("MsgProcessQueryInventory", new Class[]
         { String[].class }));

         // From here getDeclaredMethod is used, which searches only the runtime class's own
         // declarations, while getMethod above also finds inherited public methods. These six ids
         // therefore resolve only when their handlers are declared in the class of the constructed
         // object.
         this.methodMap.put(GOOGLE_PLATFORM_GPP_SEND_ORDER_INFO, this.getClass().getDeclaredMethod("MsgProcessSendGPPOrderInfo", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT, this.getClass().getDeclaredMethod("MsgProcessCreateHandleLostGoldEvent", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_PLATFORM_PURCHASE_UPDATED_MSG, this.getClass().getDeclaredMethod("MsgProcessPurchaseUpdated", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_PLATFORM_PURCHASE_PENDING_MSG, this.getClass().getDeclaredMethod("MsgProcessPurchasePending", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_PLATFORM_PLAY_STORE_NEED_UPGRATE_MSG, this.getClass().getDeclaredMethod("MsgProcessPlayStoreNeedUpgrate", new Class[]
         { String[].class }));
         this.methodMap.put(GOOGLE_PLATFORM_REQUEST_GOLD, this.getClass().getDeclaredMethod("MsgProcessRequestGold", new Class[]
         { String[].class }));
      }
      catch (NoSuchMethodException e)
      {
         e.printStackTrace();
      }

   }

   /**
    * <pre><b>執行初始化設定，僅提供子類呼叫及覆寫用。</b>
    * .
    * </pre>
    * @param args 傳遞參數陣列，依據不同平台有所不同
    * @return 是否初始化成功?
    * */
   @Override
   protected boolean DoInitialize(Object[] args)
   {
      // Does no billing or sign-in work; billing is set up separately through InitGoogleIAB.
      UjLog.LogInfo("GooglePlatform : do init");

      return true;
   }

   /**
    * <pre><b>執行登入動作，僅提供子類呼叫及覆寫用。</b>
    * .網路檢查通過後，開啟 Google Play 登入流程。
    * .
    * </pre>
    * @param args 傳遞參數陣列，依據不同平台有所不同
    * @return 是否執行成功?
    */
   @Override
   protected boolean DoLogin(Object[] args)
   {
      UjLog.LogInfo("GooglePlatform : do init");

      // Without a network, login is not started and false is returned. Otherwise true means only
      // that the proxy activity was launched, not that sign-in succeeded; the outcome arrives
      // through the login message handlers.
      if (false == NetworkAgentManager.getInstance().checkNetwork())
      {
         return false;
      }

      LoginGooglePlay();
      return true;
   }

   /**
    * <pre><b>MessageProcess</b>
    * .
    * .
    * </pre>
    */
   public interface MessageProcess
   {
      /**
       * doEventInitSucceeded
       * <br/>
       * Google Play In App Billing 初始化完成。
       */
      public void doEventInitSucceeded(String[] args);

      /**
       * doEventInitFailed
       * <br/>
       * Google Play In App Billing 初始化失敗。
       */
      public void doEventInitFailed(String[] args);

      /**
       * doEventPurchaseSucceeded
       * <br/>
       * Google Play In App Billing 購買成功。
       * <br/>
       * @param args 回傳的參數，航客不需了解，僅供顯示訊息使用，若有需要處理以下相關訊息，再進行取出內容使用。
       */
      public void doEventPurchaseSucceeded(String[] args);

      /**
       * doEventUserCanceled
       * <br/>
       * Google Play In App Billing 使用者取消購買。
       * <br/>
       * @param args 回傳的參數，航客不需了解，僅供顯示訊息使用，若有需要處理以下相關訊息，再進行取出內容使用。
       */
      public void doEventUserCanceled(String[] args);

      /**
       * doEventPurchaseFailed
       * <br/>
       * Google Play In App Billing 購買失敗。
       * <br/>
       * @param args 回傳的參數，航客不需了解，僅供顯示訊息使用，若有需要處理以下相關訊息，再進行取出內容使用。
       */
      public void doEventPurchaseFailed(String[] args);

      /**
       * doEventDeviceNotSupportGooglePlayService
       * <br/>
       * 裝置不支援 Google Play 服務。
       * <br/>
       * @param args 回傳的參數，航客不需了解，僅供顯示訊息使用，若有需要處理以下相關訊息，再進行取出內容使用。
       */
      public void doEventDeviceNotSupportGooglePlayService(String[] args);

      /**
       * doEventMissGoogleAccount
       * <br/>
       * 裝置缺少 Google 帳號。
       * <br/>
       * @param args 回傳的參數，航客不需了解，僅供顯示訊息使用，若有需要處理以下相關訊息，再進行取出內容使用。
       */
      public void doEventMissGoogleAccount(String[] args);

      /**
       * doEventRSAKeyNotMatch
       * <br/>
       * Google RSA Key 不符合。
       * <br/>
       * @param args 回傳的參數，航客不需了解，僅供顯示訊息使用，若有需要處理以下相關訊息，再進行取出內容使用。
       */
      public void doEventRSAKeyNotMatch(String[] args);

      /**
       * doEventQueryInventory
       * <br/>
       * 已取得販售商品庫存。
       * <br/>
       * @param resultMsg 查詢結果訊息
       * @param iprocuct 可售商品列表
       */
      public void doEventQueryInventory(String resultMsg, UJBillingProduct[] iprocuct);

      /**
       * Called by MsgProcessVerifyFail with the message arguments unchanged.
       */
      public void doEventVerifyFail(String[] args);

      /**
       * Called by MsgProcessUJOrderListCount for message id "10", with the arguments unchanged.
       */
      public void doEventUJOrderListCount(String[] args);

      /**
       * doEventGooglePlayApiConnected: Google Play Game API 初始化完成<br/>
       *
       * @param args 返回參數<br/>
       * <font color="red">注意!! 此資料為 Http 返回參數，不建議使用此內容來做任何判斷</font>
       */
      public void doEventGooglePlayApiConnected(String[] args);

      /**
       * doEventGooglePlayApiConnectionSuspended: Google Play Game API 初始化失敗<br/>
       *
       * @param args 返回參數<br/>
       * <font color="red">注意!! 此資料為 Http 返回參數，不建議使用此內容來做任何判斷</font>
       */
      public void doEventGooglePlayApiConnectionSuspended(String[] args);

      /**
       * doEventGooglePlayLoginCancel: Google Play 登入取消<br/>
       *
       * @param args 返回參數<br/>
       * <font color="red">注意!! 此資料為 Http 返回參數，不建議使用此內容來做任何判斷</font>
       */
      public void doEventGooglePlayLoginCancel(String[] args);

      /**
       * doEventGooglePlayLoginFail: Google Play 登入失敗<br/>
       *
       * @param args 返回參數<br/>
       * <font color="red">注意!! 此資料為 Http 返回參數，不建議使用此內容來做任何判斷</font>
       */
      public void doEventGooglePlayLoginFail(String[] args);

      /**
       * doEventGooglePlayLoginSuccess: Google Play 登入成功<br/>
       *
       * @param args 返回參數<br/>
       * <font color="red">注意!! 此資料為 Http 返回參數，不建議使用此內容來做任何判斷</font>
       */
      public void doEventGooglePlayLoginSuccess(String[] args);

      /**
       * doEventGooglePlayRevokeAccess: Google Play 撤銷授權<br/>
       *
       * @param args 返回參數<br/>
       * <font color="red">注意!! 此資料為 Http 返回參數，不建議使用此內容來做任何判斷</font>
       */
      public void doEventGooglePlayRevokeAccess(String[] args);

      /**
       * doEventGotGPPOrderInfo: 取得 GPP 訂單資料<br/>
       *
       * @param args 返回參數<br/>
       * <font color="red">注意!! 此資料為 Http 返回參數，不建議使用此內容來做任何判斷</font>
       */
      public void doEventGotGPPOrderInfo(String[] args);

      /**
       * doEventHandleLostGold: 建立遺失物品事件<br/>
       *
       * @param args 返回參數<br/>
       * <font color="red">注意!! 此資料為 Http 返回參數，不建議使用此內容來做任何判斷</font>
       */
      public void doEventHandleLostGold(String[] args);

      /**
       * doEventPurchaseUpdated: 訂單發生更新<br/>
       *
       * @param msgs 返回參數<br/>
       * <font color="red">注意!! 此資料為 Http 返回參數，不建議使用此內容來做任何判斷</font>
       */
      public void doEventPurchaseUpdated(String[] msgs);

      /**
       * doEventPurchasePending: 訂單進入待處理狀態<br/>
       *
       * @param msgs 返回參數<br/>
       * <font color="red">注意!! 此資料為 Http 返回參數，不建議使用此內容來做任何判斷</font>
       */
      public void doEventPurchasePending(String[] msgs);

      /**
       * doEventPlayStoreNeedUpgrate: Play Store 版本需更新<br/>
       *
       * @param msgs 返回參數<br/>
       * <font color="red">注意!! 此資料為 Http 返回參數，不建議使用此內容來做任何判斷</font>
       */
      public void doEventPlayStoreNeedUpgrate(String[] msgs);

      /**
       * doEventRequestGold: GPP 允許發放商品<br/>
       *
       * @param msgs 返回參數<br/>
       * <font color="red">注意!! 此資料為 Http 返回參數，不建議使用此內容來做任何判斷</font>
       */
      public void doEventRequestGold(String[] msgs);
   }

   // **************************************************
   // function
   // **************************************************

   public int InitGoogleIAB(String remoteGooglePlayPublicKey, String localAppRMS, String serverRSA, String moreSkus)
   {
      // Delegates with region id 0, the default noted on the five-argument overload.
      return InitGoogleIAB(remoteGooglePlayPublicKey, localAppRMS, serverRSA, moreSkus, 0);
   }

   public int InitGoogleIABWithCountryCode(String remoteGooglePlayPublicKey, String localAppRMS, String serverRSA, String moreSkus, String countryCode)
   {
      try
      {
         int ret = 0;
         BillingManager billclient = BillingManager.getInstance();
         // CountryCodeMapper turns the country code into the region id before
         // BillingManager.initialize runs; the rest of the flow matches InitGoogleIAB.
         ret = billclient.initialize(remoteGooglePlayPublicKey, localAppRMS, serverRSA, moreSkus, CountryCodeMapper.toId(countryCode));
         //只有在沒問題與帶入 41009 情況下，才算初始化成功。
         if ((ret == 0) || (ret == 41009))
         {}
         else
         {
            // %S upper-cases the whole formatted text, including the resource string, so a
            // resource text and code 5 show as "TEXT - [5]". Only failure is reported here, as
            // message "1" with arg[0] "0"; this method sends nothing on success.
            UjTools.SafeToast(String.format("%S - [%S]", UjTools.GetStringResource("InitializeIAPFail"), String.valueOf(ret)));
            MarsMain.Instance().SendMessage("2", GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]
            { "0" });
         }
         return ret;
      }
      catch (Exception e)
      {
         // Exceptions from the mapper or initialize end here. The toast carries no code, the same
         // init-failed message is sent, and 67001 is returned after the try.
         UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
         UjLog.LogWarn(e.getMessage());

         MarsMain.Instance().SendMessage("2", GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]
         { "0" });
      }
      return 67001;
   }

   /**
    *
    * <pre>
    *  <b>InitGoogleIAB</b>
    *  .
    *  .
    * </pre>
    *
    * @param remoteGooglePlayPublicKey remoteGooglePlayPublicKey
    * @param localAppRMS localAppRMS
    * @param serverRSA serverRSA
    * @param moreSkus moreSkus
    * @param regionId 地區代碼，預設為 0
    * @return 執行結果
    * */
   public int InitGoogleIAB(String remoteGooglePlayPublicKey, String localAppRMS, String serverRSA, String moreSkus, int regionId)
   {
      try
      {
         int ret = 0;
         BillingManager billclient = BillingManager.getInstance();
         // Same flow as InitGoogleIABWithCountryCode, except that regionId is passed through as
         // given.
         ret = billclient.initialize(remoteGooglePlayPublicKey, localAppRMS, serverRSA, moreSkus, regionId);
         //只有在沒問題與帶入 41009 情況下，才算初始化成功。
         if ((ret == 0) || (ret == 41009))
         {}
         else
         {
            UjTools.SafeToast(String.format("%S - [%S]", UjTools.GetStringResource("InitializeIAPFail"), String.valueOf(ret)));
            MarsMain.Instance().SendMessage("2", GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]
            { "0" });
         }
         return ret;
      }
      catch (Exception e)
      {
         UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
         UjLog.LogWarn(e.getMessage());

         // The exception path sends the same "0" init result as a bad return code, so
         // MsgProcessInitFinished routes both to doEventInitFailed.
         MarsMain.Instance().SendMessage("2", GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]
         { "0" });
      }
      return 67001;
   }

   /**
    * @deprecated item price name
    */
   @Deprecated
   public void DoPurchase(String itemName, String price, String productID, String extraData, String orderID)
   {
      UjLog.LogWarn("This method is deprecated.");
   }

   /**
    * 購買商品，不使用延遲驗證發貨。
    */
   public int DoPurchaseWithoutDelay(String orderid, String productID)
   {
      UjLog.LogInfo("request uj order id");

      BillingManager clnt = BillingManager.getInstance();

      int ret = 0;
      // false selects the non-delayed path in BillingManager.purchase. A non-zero result is shown
      // in a toast and also sent as message "4" with the code in arg[0], which
      // MsgProcessPurchaseFail parses as an int.
      ret = clnt.purchase(orderid, productID, false);
      if (ret != 0)
      {
         UjTools.SafeToast(String.format("%S%S", UjTools.GetStringResource("PurchaseFail"), String.valueOf(ret)));
         MarsMain.Instance().SendMessage("2", GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]
         { String.valueOf(ret) });
      }
      return ret;
   }

   /**
    * <pre><b>DoPurchase</b>
    * .<br/>
    * orderID : order id from the UJ server                                         <br/>
    * productID : product id from IAB            <br/>
    * </pre>
    */
   public int DoPurchase(String orderID, String productID)
   {

      UjLog.LogInfo("request uj order id");

      int ret = 0;
      BillingManager clnt = BillingManager.getInstance();
      // Identical to DoPurchaseWithoutDelay except that purchase receives true. The returned code
      // is the caller's only immediate result.
      ret = clnt.purchase(orderID, productID, true);
      if (ret != 0)
      {
         UjTools.SafeToast(String.format("%S%S", UjTools.GetStringResource("PurchaseFail"), String.valueOf(ret)));
         MarsMain.Instance().SendMessage("2", GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]
         { String.valueOf(ret) });
      }
      return ret;
   }

   public void MsgProcessInitFinished(String[] arg)
   {
      // arg[0] must parse as an int. "1" selects doEventInitSucceeded, and any other number, such
      // as the "0" sent by InitGoogleIAB, selects doEventInitFailed. A missing or non-numeric
      // arg[0] throws before any callback runs. Both callbacks receive the whole array.
      if (Integer.parseInt(arg[0]) == 1)
      {
         if (GooglePlatform.Callback == null)
         {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventInitSucceeded");
         }
         else
         {
            GooglePlatform.Callback.doEventInitSucceeded(arg);
         }
      }
      else
      {
         if (GooglePlatform.Callback == null)
         {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventInitFailed");
         }
         else
         {
            GooglePlatform.Callback.doEventInitFailed(arg);
         }
      }
   }

   public void MsgProcessPurchaseFinished(String[] arg)
   {
      // Forwards arg unchanged and reads no element, so any length, including empty, reaches
      // doEventPurchaseSucceeded.
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchaseSucceeded");
      }
      else
      {
         GooglePlatform.Callback.doEventPurchaseSucceeded(arg);
      }
   }

   public void MsgProcessCancelPurchase(String[] arg)
   {
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventUserCanceled");
      }
      else
      {
         GooglePlatform.Callback.doEventUserCanceled(arg);
      }
   }

   public void MsgProcessPurchaseFail(String[] arg)
   {
      // arg[0] is parsed before the Callback check, so a non-numeric code such as "" throws
      // NumberFormatException and no callback runs. The callback still receives the original
      // strings, not the parsed int.
      int msgCode = Integer.parseInt(arg[0]);

      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchaseFailed");
      }
      else
      {
         GooglePlatform.Callback.doEventPurchaseFailed(arg);
      }

   }

   public void MsgProcessDeviceNotSupportGooglePlayService(String[] arg)
   {
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventDeviceNotSupportGooglePlayService");
      }
      else
      {
         GooglePlatform.Callback.doEventDeviceNotSupportGooglePlayService(arg);
      }
   }

   public void MsgProcessMissGoogleAccount(String[] arg)
   {
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventMissGoogleAccount");
      }
      else
      {
         GooglePlatform.Callback.doEventMissGoogleAccount(arg);
      }

   }

   public void MsgProcessRSAKeyNotMatch(String[] arg)
   {
      // This error is logged whether or not a Callback is set, so the mismatch appears in the logs
      // either way.
      UjLog.LogErr("Google RSA Key is not match between server and client.");

      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventRSAKeyNotMatch");
      }
      else
      {
         GooglePlatform.Callback.doEventRSAKeyNotMatch(arg);
      }

   }

   public void MsgProcessVerifyFail(String[] arg)
   {
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventVerifyFail");
      }
      else
      {
         GooglePlatform.Callback.doEventVerifyFail(arg);
      }

   }

   public void MsgProcessUJOrderListCount(String[] arg)
   {
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventUJOrderListCount");
      }
      else
      {
         GooglePlatform.Callback.doEventUJOrderListCount(arg);
      }

   }

   public void MsgProcessSendGPPOrderInfo(String[] arg)
   {
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGotGPPOrderInfo");
      }
      else
      {
         GooglePlatform.Callback.doEventGotGPPOrderInfo(arg);
      }
   }

   public void MsgProcessCreateHandleLostGoldEvent(String[] arg)
   {
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventHandleLostGold");
         // Only this handler also shows a toast when Callback is null, appending 67041 to the
         // CreateOrderFail text; the other handlers only log.
         UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + "67041");
      }
      else
      {
         GooglePlatform.Callback.doEventHandleLostGold(arg);
      }
   }

   public void MsgProcessGooglePlayApiInitResult(String[] arg)
   {
      // Same split as MsgProcessInitFinished: 1 gives doEventGooglePlayApiConnected, and any other
      // int gives doEventGooglePlayApiConnectionSuspended.
      if (Integer.parseInt(arg[0]) == 1)
      {
         if (GooglePlatform.Callback == null)
         {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayApiConnected");
         }
         else
         {
            GooglePlatform.Callback.doEventGooglePlayApiConnected(arg);
         }
      }
      else
      {
         if (GooglePlatform.Callback == null)
         {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayApiConnectionSuspended");
         }
         else
         {
            GooglePlatform.Callback.doEventGooglePlayApiConnectionSuspended(arg);
         }
      }
   }

   /**
    * The three login handlers and the revoke handler follow the same null check, each reaching a
    * different callback method for its own message id.
    */
   public void MsgProcessLoginSuccess(String[] arg)
   {
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginSuccess");
      }
      else
      {
         GooglePlatform.Callback.doEventGooglePlayLoginSuccess(arg);
      }
   }

   public void MsgProcessLoginCancel(String[] arg)
   {
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginCancel");
      }
      else
      {
         GooglePlatform.Callback.doEventGooglePlayLoginCancel(arg);
      }
   }

   public void MsgProcessLoginFail(String[] arg)
   {
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginFail");
      }
      else
      {
         GooglePlatform.Callback.doEventGooglePlayLoginFail(arg);
      }
   }

   public void MsgProcessRevokeAccess(String[] arg)
   {
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayRevokeAccess");
      }
      else
      {
         GooglePlatform.Callback.doEventGooglePlayRevokeAccess(arg);
      }
   }

   public void MsgProcessQueryInventory(String[] arg)
   {
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback MsgProcessQueryInventory");
      }
      else
      {
         try
         {
            List<UJBillingProduct> products = new ArrayList<UJBillingProduct>();

            String resultMsg = arg[0];
            // Products are parsed only when arg[0] is "0". Any other code, such as the 67039 sent
            // by queryInventoryInApp, reaches the callback with an empty array.
            if (Integer.parseInt(resultMsg) == 0)
            {
               if (arg.length > 1)
               {
                  // arg[1] holds the product count, products start at arg[2]
                  int prodCount = Integer.parseInt(arg[1]);
                  // Example: {"0","2","A","B"} gives start 2 and end 4, so products come from A
                  // and B. {"0","3"} has nothing after the count, so start and end are both 0 and
                  // the list stays empty. If the count is larger than the entries present, arg[i]
                  // throws, the catch prints it, and the callback is not called.
                  int start = (arg.length > 2) ? 2 : 0;
                  int end = (start > 0) ? start + prodCount : 0;
                  for (int i = start; i < end; i++)
                  {
                     products.add(new UJBillingProduct(arg[i]));
                  }
               }

            }

            // toArray always returns an array, so the callback gets an empty array rather than
            // null when nothing was parsed.
            GooglePlatform.Callback.doEventQueryInventory(resultMsg, products.toArray(new UJBillingProduct[]
            {}));
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
   }

   /**
    * Forwards msgs unchanged like the pending, Play Store and gold handlers below. None of them
    * reads an element, so they accept arrays of any length.
    */
   public void MsgProcessPurchaseUpdated(String[] msgs)
   {
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchaseUpdated");
      }
      else
      {
         GooglePlatform.Callback.doEventPurchaseUpdated(msgs);
      }
   }

   public void MsgProcessPurchasePending(String[] msgs)
   {
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchasePending");
      }
      else
      {
         GooglePlatform.Callback.doEventPurchasePending(msgs);
      }
   }

   public void MsgProcessPlayStoreNeedUpgrate(String[] msgs)
   {
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPlayStoreNeedUpgrate");
      }
      else
      {
         GooglePlatform.Callback.doEventPlayStoreNeedUpgrate(msgs);
      }
   }

   public void MsgProcessRequestGold(String[] msgs)
   {
      if (GooglePlatform.Callback == null)
      {
         UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventRequestGold");
      }
      else
      {
         GooglePlatform.Callback.doEventRequestGold(msgs);
      }
   }

   /**
    * <pre><b>執行回覆訊息的相關邏輯區塊。</b>
    * .
    * .
    * </pre>
    * @param strMsg 回覆的動作
    * @param args 回覆的參數
    * */
   public void DoMessageProcess(String strMsg, String[] args)
   {
      try
      {
         // An id with no entry gives null here, and the invoke below then throws
         // NullPointerException, which the catch prints; nothing is dispatched.
         Method m = this.methodMap.get(strMsg);
         // args is wrapped so that invoke's varargs see a single argument. Passing the String[]
         // directly would spread it, so {"1","x"} would become two arguments and fail to match the
         // one-parameter handler.
         Object[] arglist = new Object[]
            { args };
         // Invokes on the singleton from Instance, not on this. Exceptions thrown inside a handler
         // arrive wrapped in InvocationTargetException and are printed by the same catch, so
         // callers of DoMessageProcess never see them.
         m.invoke(Instance(), arglist);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public void queryInventoryInApp()
   {
      // When billing is not connected, a "16" message with result code 67039 and count "0" is
      // sent, so the inventory handler can still report a result instead of the caller waiting.
      if (!BillingManager.getInstance().isConnected())
      {
         // Integer.valueOf boxes the billing state for %S; queryPurchases passes the int directly,
         // and autoboxing produces the same text.
         UjTools.SafeToast(String.format("%S [%S]", UjTools.GetStringResource("InitializeIAPBlock2"), Integer.valueOf(BillingManager.getInstance().getBillingState())));
         MarsMain.Instance().SendMessage("2", GOOGLE_PLATFORM_QUERY_INVENTORY_MSG, new String[]
         { String.valueOf(67039), "0" });
         return;
      }

      BillingManager.getInstance().queryInventory();
   }

   public void queryPurchases()
   {
      // Unlike queryInventoryInApp, a not-ready state here only shows a toast and returns. No
      // message is sent, so no callback reports this case.
      if (!BillingManager.getInstance().isReadyForNextPurchase())
      {
         UjTools.SafeToast(String.format("%S [%S]", UjTools.GetStringResource("InitializeIAPBlock2"), BillingManager.getInstance().getBillingState()));
         return;
      }

      BillingManager.getInstance().queryPurchases();
   }

   /**
    * One static listener shared by all instances, read by every MsgProcess handler at call time.
    * While it is null, each event is logged and then dropped, so it must be assigned before
    * billing or login results are dispatched.
    */
   public static MessageProcess Callback;
}
