/*
 * Connects the game to the DMM app store: it records store settings and billing ids, sends order
 * and order-list requests, starts login, and turns results into messages that are handed to a
 * static Callback. Calls must follow an order: InitDmmGameStore sets the flag that login and order
 * creation require, and InitDmmBilling stores the character, session and changed-character ids
 * that order requests and the order list check and send. Results are sent through MarsMain under
 * platform 26 with one of three message ids; ProcessMessage maps each id to a reflected
 * MsgProcess* handler, which forwards to Callback.
 */
package com.pribevan.mars.platform.external;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.platform.BasePlatform;
import com.pribevan.mars.platform.PlatformMgr;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DmmAppStorePlatform extends BasePlatform {
    /**
     * Message ids used both when sending results through MarsMain and as keys into
     * messageHandlers.
     */
    public static String DMM_APP_STORE_PLATFORM_INIT_MSG = "1";
    public static String DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG = "2";
    public static String DMM_APP_STORE_PLATFORM_GET_UJ_ORDER_LIST = "3";

    private String appId = "";
    /**
     * Keeps the item id of the latest CreateUJOrder so a 67041 create-order result can report
     * which item it concerned.
     */
    private String pendingOrderId = "";
    /**
     * Set once by InitDmmGameStore and not cleared anywhere in this class; checked by is_isInit.
     */
    private boolean gameStoreInitialized = false;
    private boolean isAdult;
    /**
     * Set by InitDmmBilling; checkBillingParams rejects every request until then.
     */
    private boolean billingInitialized = false;
    private String characterId;
    private String billingSessionId;
    private String changedCharacterId;

    private static DmmAppStorePlatform instance = null;
    public static DmmAppStorePlatform Instance(){
        if(instance == null)
            instance = new DmmAppStorePlatform();
        return instance;
    }

    public DmmAppStorePlatform() {
        super(26);  // Set the platform ID

        // Register the message handlers
        messageHandlers = Collections.synchronizedMap(new HashMap<>());
        try {
            // Handlers take (int, String[]) to match the argument order built in
            // ProcessMessage, and they must stay public for getMethod.
            messageHandlers.put(DMM_APP_STORE_PLATFORM_INIT_MSG,
                    getClass().getMethod("MsgProcessInitResult", new Class[] { int.class, String[].class}));
            messageHandlers.put(DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG,
                    getClass().getMethod("MsgProcessCreateOrder", new Class[] { int.class, String[].class}));
            messageHandlers.put(DMM_APP_STORE_PLATFORM_GET_UJ_ORDER_LIST,
                    getClass().getMethod("MsgProcessUJOrderListCount", new Class[] { int.class, String[].class }));

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Registers this object under platform 26 so LoginByDmmAppStore can reach it through
        // PlatformMgr.Get(26).
        PlatformMgr.Instance().Set(26, this);
    }

    /**
     * Turns a create-order outcome into a create-order message: a nonzero code i carries only the
     * code, while 0 also carries s. Code 67005 is additionally logged as an error, and every
     * nonzero code except 67041 shows a toast with the code appended to the failure text.
     */
    @Override
    protected void V_OnCreateUjOrder(int i, String s, String[] params) {
        UjLog.LogDebug("V_OnCreateUjOrder: " + i + ", " + s);
        
        if(i != 0){
            if(i == 67005){
                UjLog.LogErr("STATUS_CREATE_UJ_ORDER_FAIL (code = " + i + ")");
            }
            
            if(i != 67041){
                UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + i);
            }

            MarsMain.Instance().SendMessageWithPlatformId(
                    26,
                    DmmAppStorePlatform.DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG,
                    new String[] { String.valueOf(i) });
        }else{
            MarsMain.Instance().SendMessageWithPlatformId(
                    26,
                    DmmAppStorePlatform.DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG,
                    new String[] { String.valueOf(i), s });
        }
    }

    /**
     * Sets the DMM game store parameters once and reports the init result.
     */
    public int InitDmmGameStore(String appId, boolean isAdult) {
        int flag = 0;
        // Later calls return 0 without changing appId or isAdult and without sending another init
        // message.
        if (gameStoreInitialized) return flag;

        UjLog.LogDebug("Init DmmGameStore.");
        this.appId = appId;
        this.isAdult = isAdult;
        gameStoreInitialized = true;

        // The init message reports "0"; the method returns 0 on every call.
        MarsMain.Instance().SendMessageWithPlatformId(26,
                DmmAppStorePlatform.DMM_APP_STORE_PLATFORM_INIT_MSG,
                new String[] { "0" });

        return flag;
    }

    public String get_dmmAppId() {
        return appId;
    }

    /**
     * Stores the ids without checking them; checkBillingParams applies the all-or-none rule when
     * an order or order list is requested. Returns 0 on every call.
     */
    public int InitDmmBilling(String characterId, String billingSessionId, String changedCharacterId){
        UjLog.LogDebug("Init DmmBilling.");

        this.characterId = characterId;
        this.billingSessionId = billingSessionId;
        this.changedCharacterId = changedCharacterId;
        this.billingInitialized = true;

        return 0;
    }

    //------------------------------------------------------

    /**
     * Create a new uj order.
     */
    public int CreateUJOrder(String paymentId, String itemId, int quantity, int credit, String extraData) {
        // The item id is recorded before the request so MsgProcessCreateOrder can hand it to
        // doEventHandleLostGold if the result is 67041.
        this.pendingOrderId = itemId;
        int result = requestUJOrder(paymentId, itemId, quantity, credit, extraData);

        // A nonzero code from requestUJOrder (67001, 67026 or 67005) is also sent as a
        // create-order message.
        if(result != 0){
            MarsMain.Instance().SendMessageWithPlatformId(
                    26,
                    DmmAppStorePlatform.DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG,
                    new String[] { String.valueOf(result) });
        }

        return result;
    }

    /**
     * Returns 67001 without game store init, 67026 when billing params fail, 0 when the send is
     * accepted, and 67005 when the send returns -1 or building the JSON throws. The extraData of
     * CreateUJOrder arrives here as chargeId.
     */
    private int requestUJOrder(String paymentId, String itemId, int quantity, int credit, String chargeId){
        // Check if the DMM parameters are set
        if (!is_isInit()) {
            return 67001;
        }else if(!checkBillingParams(characterId, billingSessionId, changedCharacterId)){
            return 67026;
        }else {
            UjLog.LogInfo("[DMM] request uj order id");
            try {
                JSONObject item = new JSONObject();
                item.put("id", itemId);
                // Quantity and unit price are sent as strings, e.g. quantity 2 and credit 500
                // become "2" and "500", while isAdult stays a JSON boolean.
                item.put("quantity", String.valueOf(quantity));
                item.put("unit_price", String.valueOf(credit));

                JSONObject platform = new JSONObject();
                platform.put("app_id", appId);
                platform.put("paymentId", paymentId);
                platform.put("isAdult", isAdult);
                platform.put("item", item);

                // The adult flag from InitDmmGameStore selects mode 13, otherwise 11.
                int mode = isAdult ? 13 : 11;
                if(SendOrderRequest(itemId, mode,
                        characterId, billingSessionId, changedCharacterId, chargeId, platform) == -1){
                    MarsMain.Instance().SendMessageWithPlatformId(
                            26,
                            DmmAppStorePlatform.DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG,
                            new String[] { "1" });

                    return 67005;
                }else
                    return 0;

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (RuntimeException e){
                e.printStackTrace();
            }
        }

        return 67005;
    }

    /**
     * Fails until InitDmmBilling has run; after that the three ids must all be empty or all be
     * non-empty, so ("c1", "sess", "") is rejected with a warning.
     */
    private boolean checkBillingParams(String CharacterID, String ServerName, String ChangedCharacterName){
        if(!is_isInitBilling()){
            return false;
        }else{
            boolean bSuccess = true;

            if(CharacterID.equals("") && ServerName.equals("") && ChangedCharacterName.equals("")){

            }
            else if(!CharacterID.equals("") && !ServerName.equals("") && !ChangedCharacterName.equals("")){

            }
            else
                bSuccess = false;

            if(!bSuccess)
                UjLog.LogWarn("miss some character info");

            return bSuccess;
        }
    }

    /**
     * Requires InitDmmGameStore; switches LoginMgr off the UJ login UI with request mode 0, then
     * starts login on the platform registered as 26 and returns 0 without waiting for the login
     * result.
     */
    public int LoginByDmmAppStore(String doEnable){
        // Check if the DMM parameters are set
        if (!is_isInit()) {
            return 67001;
        } else {
            LoginMgr.Instance().SetIsUJLoginUI(false);
            LoginMgr.Instance().SetRequestMode(0);
            
            PlatformMgr.Instance().Get(26).Login(new String[]{doEnable});
        }

        return 0;
    }
    @Override
    protected boolean DoLogin(Object[] data) {
        // Login fails at once without network or when no argument is passed; the first argument
        // must be a String.
        if(!NetworkAgentManager.getInstance().checkNetwork())
            return false;
        
        if(data.length < 1)
            return false;
        
        UjLog.LogInfo("DmmAppStorePlatform : do login");
        final String doEnable = (String)data[0];

        LoginMgr.Instance().RequestDispatcherSns(26, doEnable);
        return true;
    }

    @Override
    protected boolean DoInitialize(Object[] data) {
        UjLog.LogInfo("DmmAppStorePlatform : do init");
        return true;
    }

    // Check if the DMM game store is initialized
    public boolean is_isInit(){
        if (!gameStoreInitialized) {
            UjLog.LogWarn("Lost dmm parameters, please set first. !!!");
        }
        return gameStoreInitialized;
    }

    public boolean is_isInitBilling(){
        return billingInitialized;
    }

    /**
     * Boxes the result code and data into an Object[] matching the (int, String[]) handler
     * signature; an unknown id gives a null method whose exception is caught and printed.
     */
    @Override
    protected void ProcessMessage(String rMsgid, int rMsgResult, String[] rMsgData) {
        try {
            Object[] arg = new Object[] { rMsgResult, rMsgData };
            messageHandlers.get(rMsgid).invoke(this, arg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The Callback for the DMM platform results.
    public static MessageProcess Callback = null;
    /**
     * Implemented by the caller and assigned to Callback; each method receives the status and data
     * from the matching MsgProcess* handler.
     */
    public interface MessageProcess{
        public void doEvenCreateOrder(int status, String[] data);
        public void doEventInitResult(int status, String[] data);
        public void doEventRequestGold(int status, String[] data);
        public void doEventHandleLostGold(int status, String[] data);

    }
    public void MsgProcessInitResult(int status, String[] data){
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for DmmAppStorePlatform.Callback doEventInitResult");
        else
            Callback.doEventInitResult(status, data);
    }

    /**
     * Status 67041 goes to doEventHandleLostGold with the pending item id in place of data; every
     * other status goes to doEvenCreateOrder unchanged.
     */
    public void MsgProcessCreateOrder(int status, String[] data){
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for DmmAppStorePlatform.Callback doEvenCreateOrder");
        else if(status == 67041){
            Callback.doEventHandleLostGold(status, new String[]{ pendingOrderId });
        }else
            Callback.doEvenCreateOrder(status, data);
    }

    /**
     * Forwards the order-list result to doEventRequestGold whatever its contents, without reading
     * a count from data.
     */
    public void MsgProcessUJOrderListCount(int status, String[] data){
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for DmmAppStorePlatform.Callback doEvenCreateOrder");
        else
            Callback.doEventRequestGold(status, data);
    }


    //------------------------------------------------------UJ Order------------------------------------------------------

    /**
     * Request Pribevan order id list.
     */
    public int RequestUJOrderList(){
        // Returns 67026 when billing params fail; otherwise sends request 12 with the billing
        // session id in the second slot and returns the raw sendRequest value.
        int iResult = 0;
        if(!checkBillingParams(characterId, billingSessionId, changedCharacterId)){
            iResult = 67026;
        }else{
            UjLog.LogDebug("DmmAppStorePlatform-doRequestUJOrderList");
            iResult = NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 
                                         12,
                                         new String[] { characterId, billingSessionId, changedCharacterId });
        }

        return iResult;
    }
}
