/*
 * Each of the four request methods sends one Mars-agent protocol through NetworkAgentManager and
 * returns sendRequest's int. The four Pass...Result methods take the replies back and forward them
 * to the game. The msg strings tie each reply to its request, and passResult puts msg and status
 * in front of the reply data.
 */
package com.pribevan.mars.OneStore;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.net.NetworkDefine;

/**
 * The OneStore orders. There is no OneStore device SDK in this code: the game hands in the store's
 * purchase data, the orders go through the Mars service (protocols 41 to 44, sent only from
 * here), and each result reaches the game on extended level "101" as {msg, status, data...}.
 */
public class UJOneStoreInterface {
    /**
     * First element of the level-101 array, telling the game which of the four requests the result
     * answers.
     */
    public static String ONESTORE_CREATE_ORDER_MSG = "1";
    public static String ONESTORE_VERIFY_ORDER_MSG = "2";
    public static String ONESTORE_GET_UJ_ORDER_LIST_MSG = "3";
    public static String ONESTORE_GET_ALL_PRODUCT_ID_MSG = "4";

    private static UJOneStoreInterface instance = null;

    public static UJOneStoreInterface Instance() {
        if (instance == null)
            instance = new UJOneStoreInterface();
        return instance;
    }

    /**
     * The arguments go into the protocol's array in exactly this order.
     */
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

    /**
     * Takes no arguments, so an empty array is sent rather than null.
     */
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

    /**
     * Example: msg "1", status 0 and data {"a","b"} give {"1","0","a","b"}. An empty data gives
     * just {msg, status}. data must not be null, since its length is read.
     */
    private void passResult(String msg, int status, String[] data) {
        String[] args = new String[data.length + 2];
        args[0] = msg;
        args[1] = String.valueOf(status);
        System.arraycopy(data, 0, args, 2, data.length);
        MarsMain.Instance().SendExtendMessage("101", args);
    }
}
