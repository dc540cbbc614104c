/*
 * Connects billing to the rest of the app in two directions: result handlers turn outcomes into
 * MarsMain.SendExtendMessage calls with "105" as first argument and an array that starts with an
 * ErolabsPlatform event constant followed by stringified values, and request methods hand string
 * arrays to NetworkAgentManager for MarsAgent with numeric request ids 115 to 118. Numbers become
 * strings by concatenation with an empty string. The class holds no state beyond its lazily
 * created instance, so its methods can be called in any order.
 */
package com.pribevan.mars.billing;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.platform.external.ErolabsPlatform;

public class BillingHandler {
    private static BillingHandler instance = null;

    public static BillingHandler getInstance() {
        if(instance == null)
            instance = new BillingHandler();
        return instance;
    }

    /**
     * The index is the lone argument of the order-list event.
     */
    public void queryOrderList(int iIndex)
    {
        MarsMain.Instance().SendExtendMessage(
                "105",
                new String[]{ErolabsPlatform.EROLABS_PLATFORM_GET_ORDER_LIST, "" + iIndex});
    }

    public void updateEcoinResult(int errorCode, String msg, int iEcoinAmount)
    {
        // Zero means success and sends only the amount; any other code sends the code and the
        // message.
        if(0 == errorCode)
            MarsMain.Instance().SendExtendMessage(
                    "105",
                    new String[]{ErolabsPlatform.EROLABS_PLATFORM_UPDATE_ECOIN_SUCCEEDED, "" + iEcoinAmount});
        else
            MarsMain.Instance().SendExtendMessage(
                    "105",
                    new String[]{ErolabsPlatform.EROLABS_PLATFORM_UPDATE_ECOIN_FAILED, "" + errorCode, msg});
    }

    public void checkEcoinEnough(int errorCode, String msg, int iEcoinAmount, String strItemName, int iNeedAmount)
    {
        // The first else pairs with the inner if, the last with the outer one. With errorCode 0,
        // amount 50 and need 80 the not-enough event goes out; amount 80 and need 80 counts as
        // enough, since the test is strictly less. A nonzero code reports the same failed event as
        // updateEcoinResult.
        if(0 == errorCode)
            if(iEcoinAmount < iNeedAmount)
                MarsMain.Instance().SendExtendMessage(
                        "105",
                        new String[]{ErolabsPlatform.EROLABS_PLATFORM_CHECK_ECOIN_NOT_ENOUGH, "" + iEcoinAmount, strItemName, "" + iNeedAmount});
            else
                MarsMain.Instance().SendExtendMessage(
                        "105",
                        new String[]{ErolabsPlatform.EROLABS_PLATFORM_CHECK_ECOIN_ENOUGH, "" + iEcoinAmount, strItemName, "" + iNeedAmount});
        else
            MarsMain.Instance().SendExtendMessage(
                    "105",
                    new String[]{ErolabsPlatform.EROLABS_PLATFORM_UPDATE_ECOIN_FAILED, "" + errorCode, msg});
    }

    public void purchaseResult(int errorCode, String resultCode, String msg, int iEcoinAmount)
    {
        // A zero errorCode still needs resultCode "0000" for success, which sends the order-list
        // event with the coin amount as its argument.
        if(errorCode == 0) {
            if(resultCode.equals("0000"))
                MarsMain.Instance().SendExtendMessage("105",
                        new String[]{ErolabsPlatform.EROLABS_PLATFORM_GET_ORDER_LIST, "" + iEcoinAmount});
            else{
                // Joins both codes, e.g. errorCode 0 and resultCode "1234" give "0_1234", shown in
                // a toast after the PurchaseFail text and sent with the failed event.
                String errorMessage = errorCode + "_" + resultCode;
                UjTools.SafeToast(UjTools.GetStringResource("PurchaseFail") + errorMessage);
                MarsMain.Instance().SendExtendMessage(
                        "105",
                        new String[]{ErolabsPlatform.EROLABS_PLATFORM_PURCHASE_FAILED, "" + errorMessage});
            }
        } else if(errorCode ==67041) {
            // This code skips the toast and forwards msg with the lost-gold event instead.
            MarsMain.Instance().SendExtendMessage("105",
                    new String[]{ErolabsPlatform.EROLABS_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT, msg});
        }else {
            // Here only the error code is shown and sent, e.g. errorCode 12 gives "12".
            String errorMessage = "" + errorCode;
            UjTools.SafeToast(UjTools.GetStringResource("PurchaseFail") + errorMessage);
            MarsMain.Instance().SendExtendMessage("105",
                    new String[]{ErolabsPlatform.EROLABS_PLATFORM_PURCHASE_FAILED, "" + errorMessage});
        }
    }

    /**
     * Shares request id 117 with requestUpdateAndPurchase; the second element, Update or
     * Update_And_Purchase, tells the two apart.
     */
    public void requestOrderUpdate(String orderID){
        NetworkAgentManager.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent,
                117,
                new String[]{orderID, "Update"});
    }

    public void requestUpdateAndPurchase(String orderID,  String googleOrderID, String signature) {
        NetworkAgentManager.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent,
                117,
                new String[]{orderID, "Update_And_Purchase", googleOrderID, signature});
    }

    public void requestPurchase(String diamond, String msg, String voucher, String orderID){
        // The order id goes first in the array, ahead of the parameter order.
        NetworkAgentManager.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent,
                118,
                new String[]{orderID, diamond, msg, voucher});
    }

    public void requestBuy(String googleOrderID, String sku, String msg, String voucher, String diamond, String signedData){
        // The array order differs from the parameter order: googleOrderID, diamond, sku, msg,
        // voucher, signedData. This is the only request here whose send result is checked.
        int operateResult = NetworkAgentManager.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent,
                115,
                new String[]{googleOrderID, diamond, sku, msg, voucher, signedData});

        // the request could not be sent
        if(operateResult == -1)
            MarsMain.Instance().SendExtendMessage("105",
                    new String[]{ErolabsPlatform.EROLABS_PLATFORM_PURCHASE_FAILED, "" + operateResult});
    }

    public void initBilling(){
        // Reports success every time, without checking any billing service.
        MarsMain.Instance().SendExtendMessage("105",
                new String[]{ErolabsPlatform.EROLABS_PLATFORM_BILLING_INIT_MSG, ErolabsPlatform.EROLABS_PLATFORM_STATUS_SUCCESS});
    }

    public void requestConsume(String purchaseToken, String orderID, String productID){
        NetworkAgentManager.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent,
                116,
                new String[]{purchaseToken, orderID, productID});
    }
}
