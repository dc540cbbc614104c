/*
 * Sends platform requests for purchases, web pages and order lists through the shared network
 * agent, switches the frame view between login and account panels, and routes order-list replies
 * to a caller-supplied callback. The static Do*, StartUJWeb* and StartWebBilling methods each
 * build a positional string array, with device name, language and fixed flags in set slots, and
 * send it as request 15 on the MarsAgent agent. RequestUJOrderList checks its three ids and sends
 * request 12. Replies come back through DoMessageProcess, which looks up a reflected handler by
 * message id and invokes it on the singleton. That handler reports to the static Callback, which
 * must be set before replies arrive or they are only logged.
 */
package com.pribevan.mars.platform;

import android.os.Build;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.view.FrameViewFactory;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * For Pribevan self platform
 * 
 */
public class PribevanPlatform extends BasePlatform {
    /** Send uj order list **/
    public static String PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST       = "1";

    /**
     * Values for the Option argument of StartUJWebExtend, sent as text in slot 7 of its request
     * array.
     */
    public static final int OptionAutoOpenURL = 0;
    public static final int OptionPassURL = 1;
    
    /**
     * Return codes of RequestUJOrderList: 1 when the ids fail the all-or-none check, 2 when the
     * network agent returns -1 for the send.
     */
    public static final int STATUS_PRIBEVAN_PLATFORM_SUCCESS = 0;
    public static final int STATUS_PRIBEVAN_PLATFORM_MISS_SOME_CHARACTER_DATA = 1;
    public static final int STATUS_PRIBEVAN_PLATFORM_SEND_REQUEST_ERROR = 2;
    
    /**
     * Lazily created singleton; DoMessageProcess invokes handlers on this instance, so replies
     * reach the object built by the first Instance call.
     */
    private static PribevanPlatform instance = null;
    public static PribevanPlatform Instance(){
        if(instance == null){
            instance = new PribevanPlatform();
        }
        return instance;
    }

    /**
     * Maps a message id to the public handler method found by reflection in the constructor; the
     * only key registered is PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST.
     */
    private Map<String, Method> methodMap = 
            Collections.synchronizedMap(new HashMap<String, Method>());

    /**
     * Constructor for PribevanPlatform instance
     * 
     */
    public PribevanPlatform(){
        super(10);  // Set the platform ID

        // Register the message handlers
        try {
            // getMethod only finds public methods, so MsgProcessUJOrderListCount must stay public
            // with a single String[] parameter; if the lookup fails the trace is printed and the
            // map stays empty, leaving every message unhandled.
            methodMap.put(PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST, 
                    getClass().getMethod("MsgProcessUJOrderListCount", new Class[] { String[].class }));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a purchase as request 15 with a 10-slot array: extra data, device, gold amount,
     * language, an empty slot, "3", currency, "0", record id and player id. The two variants below
     * keep these slots and append more.
     */
    public static void DoPurchase(String gold_number, String currency, String extra_data, String RecordGuid, String player_id){
        // Device name is brand and model joined by an underscore, e.g. brand "Google" and model
        // "Pixel 7" give "Google_Pixel 7".
        String device = Build.BRAND+"_"+Build.MODEL;
        String language = UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage());
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 
                                  15, 
                                  new String[] {       extra_data,
                                                       device,
                                                       gold_number,
                                                       language,
                                                       "",
                                                       "3",
                                                       currency,
                                                       "0",
                                                       RecordGuid,
                                                       player_id});
    }
    /**
     * Same 10 slots as DoPurchase with the country code appended as slot 10.
     */
    public static void DoPurchaseWithCountryCode(String gold_number, String currency, String extra_data, String RecordGuid, String player_id, String CountryCode){
        String device = Build.BRAND+"_"+Build.MODEL;
        String language = UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage());
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 
                                  15, 
                                  new String[] {       extra_data,
                                                       device,
                                                       gold_number,
                                                       language,
                                                       "",
                                                       "3",
                                                       currency,
                                                       "0",
                                                       RecordGuid,
                                                       player_id,
                                                       CountryCode});
    }
    /**
     * Like DoPurchaseWithCountryCode, but slot 7 carries the chosen payment channel as text
     * instead of "0" (e.g. 2 becomes "2"), and LevelChargeID is appended as slot 11.
     */
    public static void DoPurchaseWithPaymentChannel(String gold_number, String currency, String extra_data, String RecordGuid, String player_id, int SelectPaymentChannel, String CountryCode, String LevelChargeID){
        String device = Build.BRAND+"_"+Build.MODEL;
        String language = UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage());
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 
                                  15, 
                                  new String[] {       extra_data,
                                                       device,
                                                       gold_number,
                                                       language,
                                                       "",
                                                       "3",
                                                       currency,
                                                       SelectPaymentChannel+"",
                                                       RecordGuid,
                                                       player_id,
                                                       CountryCode,
                                                       LevelChargeID});
    }
    /**
     * Posts frame message 0 with no payload to the frame view factory.
     */
    public static void CloseAllPanell(){
        // Close all panell ( stop web )
        FrameViewFactory.getInstance().postMessage(0, null);
    }
    /**
     * Each Open* method below only asks the frame view factory to switch to a fixed frame id; none
     * of them sends a network request.
     */
    public static void OpenLoginUJAccountPanel(){
        FrameViewFactory.getInstance().switchToFrame(102);
    }
    public static void OpenCreateUJAccountPanel(){
        FrameViewFactory.getInstance().switchToFrame(101);
    }
    public static void OpenForgotWebview(){
        FrameViewFactory.getInstance().switchToFrame(104);
    }
    /** Open modify user joy password's panel **/
    public static void OpenModifyUJPasswordPanel(){
        FrameViewFactory.getInstance().switchToFrame(105);
    }
    public static void OpenGetBackPanel(){
        FrameViewFactory.getInstance().switchToFrame(1);
    }  
    public static void OpenFirstLoginPanel(){
        FrameViewFactory.getInstance().switchToFrame(109);
    }
    public static void OpenDevLoginPanel(){
        FrameViewFactory.getInstance().switchToFrame(108);
    }
    /**
     * Returns a STATUS_PRIBEVAN_PLATFORM_* code; nothing is sent when the three ids fail
     * isOrderInfoValid.
     */
    public static int RequestUJOrderList(String CharacterID, String ServerID, String ChangedCharacterID){
        // Validation runs first so no request is sent when only some of the ids are filled.
        if(!isOrderInfoValid(CharacterID,ServerID,ChangedCharacterID)){
            return STATUS_PRIBEVAN_PLATFORM_MISS_SOME_CHARACTER_DATA;   
        }
        else{
            UjLog.LogDebug("RequestUJOrderList");
            // Only a -1 from sendRequest counts as failure; any other return value is reported as
            // success.
            if(NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 
                                         12,
                                         new String[] {       CharacterID,
                                                              ServerID,
                                                              ChangedCharacterID}) == -1)
                return STATUS_PRIBEVAN_PLATFORM_SEND_REQUEST_ERROR;
            else
                return STATUS_PRIBEVAN_PLATFORM_SUCCESS;
        }
    }
    // Open web view panell for url
    public static void StartUJWeb(String url, String UserID, String ServerInfo, String extra){
        // Passes empty language and app id, so the six-argument overload falls back to the SDK
        // language.
        StartUJWeb(url, UserID, ServerInfo, "", "", extra);
    }
    // Open web view panell for url
    public static void StartUJWeb(String url, String UserID, String ServerInfo, String strLanguage, String AppID){
        // Passes an empty extra value to the six-argument overload.
        StartUJWeb(url, UserID, ServerInfo, strLanguage, AppID, "");
    }
    // Open web view panell for url
    public static void StartUJWeb(String url, String UserID, String ServerInfo, String strLanguage, String AppID, String extra){
        String device = Build.BRAND+"_"+Build.MODEL;
        // A null or empty language is replaced by the converted SDK language, so callers may omit
        // it.
        if(strLanguage == null || strLanguage.equals("")){
            strLanguage = UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage());
        }
        
        String AppIDeviceInfo_strings[] = null;

        // Eight slots: url, device, user id, language, app id, server info, extra and a trailing
        // "0"; StartUJWebExtend and StartUJWebWithCountryCode extend this layout to eleven slots.
        AppIDeviceInfo_strings = new String[]{url,            //open url
                device,
                UserID,
                strLanguage,              //Language
                AppID,
                ServerInfo,
                extra,
                "0"
               };
    
        // Uses the same request number 15 as the purchase methods; only the slot contents differ.
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 
                15, 
                AppIDeviceInfo_strings);
    }
    /*** Open web view panell for url with switch option 
     * 
     * @param Option OptionAutoOpenURL or OptionPassURL
     */
    public static void StartUJWebExtend(String url, String UserID, String ServerInfo, String strLanguage, String AppID, String extra, int Option, String CountryCode){
        String device = Build.BRAND+"_"+Build.MODEL;        
        if(strLanguage == null || strLanguage.equals("")){
            strLanguage = UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage());
        }
        
        String AppIDeviceInfo_strings[] = null;

        // Slot 7 carries Option as text, "0" or "1" for the two option constants; slots 8 and 9
        // stay empty and slot 10 holds the country code.
        AppIDeviceInfo_strings = new String[]{url,            //open url
                device,
                UserID,
                strLanguage,              //Language
                AppID,
                ServerInfo,
                extra,
                Option+"",
                "",
                "",
                CountryCode
               };

        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 
                15, 
                AppIDeviceInfo_strings);
    }
    // Open web view panell for url
    public static void StartWebBilling(String AppIDeviceInfo_strings_url,
                                       String AppIDeviceInfo_strings_UserID,
                                       String AppIDeviceInfo_strings_ServerInfo,
                                       String AppIDeviceInfo_strings_appName){
        String device = Build.BRAND+"_"+Build.MODEL;
        String AppIDeviceInfo_strings[] = null;

        // Unlike StartUJWeb, no language is added: server info sits in slot 3 and the app name in
        // slot 4, followed by "3", an empty extra slot and "0".
        AppIDeviceInfo_strings = new String[]{AppIDeviceInfo_strings_url,
                device,
                AppIDeviceInfo_strings_UserID,
                AppIDeviceInfo_strings_ServerInfo,
                AppIDeviceInfo_strings_appName,
                "3",
                "",
                "0"
               };
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 
                                  15, 
                                  AppIDeviceInfo_strings);
    }
    /**
     * Same eleven-slot layout as StartUJWebExtend with the option slot fixed to "0"; the app name
     * takes the app id slot.
     */
    public static void StartUJWebWithCountryCode(String AppIDeviceInfo_strings_url,
            String AppIDeviceInfo_strings_UserID,
            String AppIDeviceInfo_strings_ServerInfo,
            String strLanguage,
            String AppIDeviceInfo_strings_appName,
            String AppIDeviceInfo_strings_extra,
            String CountryCode)
    {
        String device = Build.BRAND+"_"+Build.MODEL;
        if(strLanguage == null || strLanguage.equals("")){
            strLanguage = UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage());
        }

        String AppIDeviceInfo_strings[] ;

        AppIDeviceInfo_strings = new String[]{AppIDeviceInfo_strings_url,
                device,
                AppIDeviceInfo_strings_UserID,
                strLanguage,
                AppIDeviceInfo_strings_appName,
                AppIDeviceInfo_strings_ServerInfo,
                AppIDeviceInfo_strings_extra,
                "0",
                "",
                "",
                CountryCode};
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
                            15,
                            AppIDeviceInfo_strings);
    }
    /**
     * Accepts the three ids only when all are empty or all are non-empty; for example ("c1", "s1",
     * "") is rejected and logs a warning, while ("", "", "") passes.
     */
    private static boolean isOrderInfoValid(String CharacterID, String ServerID, String ChangedCharacterID){
        boolean bSuccess = true;
        if(CharacterID.equals("") && ServerID.equals("") && ChangedCharacterID.equals("")){
            
        }
        else if(!CharacterID.equals("") && !ServerID.equals("") && !ChangedCharacterID.equals("")){
            
        }
        else
            bSuccess = false;
        
        if(!bSuccess)
            UjLog.LogWarn("miss some character info");
        return bSuccess;        
    }
    
    /**
     * Initialization and login need no work for this platform; both only log and report success.
     */
    @Override
    protected boolean DoInitialize(Object[] params) {
        UjLog.LogInfo("PribevanPlatform : do init");
        
        return true;
    }

    @Override
    protected boolean DoLogin(Object[] params) {
        UjLog.LogInfo("PribevanPlatform : do login");

        return true;
    }
    public void DoMessageProcess(String rMsg, String[] param){
        try {
            // The array is wrapped in an Object[] so invoke passes it as the handler's single
            // String[] argument rather than spreading its elements as separate arguments.
            Object[] arg = new Object[] { param };
            // An unregistered message id yields a null method; the resulting exception, like any
            // thrown by the handler, is caught and printed, so no reply is delivered.
            methodMap.get(rMsg).invoke(Instance(), arg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The Callback for the uj order list result.
    public static MessageProcess Callback = null;
    /**
     * Handles the order-list reply: retData[0] is parsed as an integer count, the count event is
     * reported first, and a count above zero also triggers the gold request, e.g. "3" calls both
     * callbacks while "0" calls only the first. Without a Callback both events are logged as
     * errors and dropped.
     */
    public void MsgProcessUJOrderListCount(String retData[]){

        if(Callback == null){
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for PribevanPlatform.Callback doEventRequestGold");
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for PribevanPlatform.Callback doUJEventUJOrderListCount");
        }
        else{
            Callback.doUJEventUJOrderListCount(retData);
            // Action when has uj order
            if(Integer.parseInt(retData[0]) > 0)
                Callback.doUJEventRequestGold(retData);
        }
    }

    /**
     * Implemented by the caller and assigned to Callback to receive order-list replies.
     */
    public interface MessageProcess{
        public void doUJEventUJOrderListCount(String retData[]);
        
        public void doUJEventRequestGold(String retData[]);
    }
}
