package com.pribevan.mars.OneStore;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.ExtendedPlatform;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The OneStore orders. There is no OneStore device SDK in this code: the game hands in the store's
 * purchase data, the orders go through the Mars service (protocols 41 to 44), and each result
 * reaches the game on extended level "101" as {msg, status, data...}.
 */
public class UJOneStoreInterface {
    public static String ONESTORE_CREATE_ORDER_MSG = "1";
    public static String ONESTORE_VERIFY_ORDER_MSG = "2";
    public static String ONESTORE_GET_UJ_ORDER_LIST_MSG = "3";
    public static String ONESTORE_GET_ALL_PRODUCT_ID_MSG = "4";

    public interface MessageProcess {
        void doOneStoreEventCreateOrder(int status, String[] data);
        void doOneStoreEventVerifyOrder(int status, String[] data);
        void doOneStoreEventRequestUJOrderList(int status, String[] data);
        void doOneStoreEventRequestAllProductID(int status, String[] data);
    }

    public static MessageProcess Callback = null;

    private static UJOneStoreInterface instance = null;
    private Map<String, Method> messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());

    public static UJOneStoreInterface Instance() {
        if (instance == null)
            instance = new UJOneStoreInterface();
        return instance;
    }

    /**
     * Creating the instance registers OneStore (platform 24) through ExtendedPlatform.OneStorePassMessage.
     */
    public UJOneStoreInterface() {
        try {
            messageHandlers.put(ONESTORE_CREATE_ORDER_MSG, getClass().getMethod("MsgProcessCreateOrder", int.class, String[].class));
            messageHandlers.put(ONESTORE_VERIFY_ORDER_MSG, getClass().getMethod("MsgProcessVerifyOrder", int.class, String[].class));
            messageHandlers.put(ONESTORE_GET_UJ_ORDER_LIST_MSG, getClass().getMethod("MsgProcessRequestUJOrderList", int.class, String[].class));
            messageHandlers.put(ONESTORE_GET_ALL_PRODUCT_ID_MSG, getClass().getMethod("MsgProcessRequestAllProductID", int.class, String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // params[0] is the status; the handler gets it parsed and the whole array.
        ExtendedPlatform.OneStorePassMessage = new ExtendedPlatform.PassMessage() {
            @Override
            public void DoPass(String msgcode, String[] params) {
                try {
                    messageHandlers.get(msgcode).invoke(UJOneStoreInterface.this, new Object[]{Integer.parseInt(params[0]), params});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public int CreateOrder(String productId, String serverId, String characterId, String characterName, String extraInfo) {
        return NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 41,
                new String[]{productId, serverId, characterId, characterName, extraInfo});
    }

    public int VerifyOrder(String signature, String originalJson) {
        return NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 42,
                new String[]{signature, originalJson});
    }

    public int RequestUJOrderList(String serverId, String characterId, String characterName) {
        return NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 43,
                new String[]{serverId, characterId, characterName});
    }

    public int RequestAllProductID() {
        return NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 44, new String[0]);
    }

    public void PassCreateOrderResult(int status, String[] data) {
        passResult(ONESTORE_CREATE_ORDER_MSG, status, data);
    }

    public void PassVerifyOrderResult(int status, String[] data) {
        passResult(ONESTORE_VERIFY_ORDER_MSG, status, data);
    }

    public void PassRequestUJOrderListResult(int status, String[] data) {
        passResult(ONESTORE_GET_UJ_ORDER_LIST_MSG, status, data);
    }

    public void PassRequestAllProductIDResult(int status, String[] data) {
        passResult(ONESTORE_GET_ALL_PRODUCT_ID_MSG, status, data);
    }

    private void passResult(String msg, int status, String[] data) {
        String[] args = new String[data.length + 2];
        args[0] = msg;
        args[1] = String.valueOf(status);
        System.arraycopy(data, 0, args, 2, data.length);
        MarsMain.Instance().SendExtendMessage("101", args);
    }

    public void MsgProcessCreateOrder(int status, String[] data) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for UJOneStoreInterface.Callback doOneStoreEventCreateOrder");
        else
            Callback.doOneStoreEventCreateOrder(status, data);
    }

    public void MsgProcessVerifyOrder(int status, String[] data) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for UJOneStoreInterface.Callback doOneStoreEventVerifyOrder");
        else
            Callback.doOneStoreEventVerifyOrder(status, data);
    }

    public void MsgProcessRequestUJOrderList(int status, String[] data) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for UJOneStoreInterface.Callback doOneStoreEventRequestUJOrderList");
        else
            Callback.doOneStoreEventRequestUJOrderList(status, data);
    }

    public void MsgProcessRequestAllProductID(int status, String[] data) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for UJOneStoreInterface.Callback doOneStoreEventRequestAllProductID");
        else
            Callback.doOneStoreEventRequestAllProductID(status, data);
    }
}
