/*
 * Gives callers synchronous entry points to a GiftCodeManager fetched once from
 * MessageDispatchBase when the bridge is built. Query and redeem return the manager's result code
 * and, when it is nonzero, also post it through MarsMain.SendMessage under "20" with the matching
 * GiftCodeManager key; an exception yields 41005 instead.
 */
package com.pribevan.mars.bridge;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.MessageDispatchBase;
import com.pribevan.mars.giftcode.GiftCodeManager;

public class MarsGiftCodeBridge {
    private static final MarsGiftCodeBridge instance = new MarsGiftCodeBridge();
    /**
     * Stays null if the lookup in the constructor throws, since that exception is only printed.
     */
    private GiftCodeManager giftCodeManager= null;

    public static IGiftCodeCallback Callback = null;

    /**
     * Event methods receive string arrays; the query and redeem results also carry an error code.
     */
    public interface IGiftCodeCallback {
        void doEventNewGiftIsComing(String[] value);
        void doEventQueryGiftsResult(int errorCode, String[] value);
        void doEventRedeemCodeResult(int errorCode, String[] value);
    }

    private MarsGiftCodeBridge() {
        try {
            giftCodeManager = (GiftCodeManager) MessageDispatchBase.getInstance(GiftCodeManager.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MarsGiftCodeBridge getInstance() {
        return instance;
    }

    public int OpenGiftCodePanel() {
        return this.giftCodeManager.enterCurrentCharacter();
    }

    public int OpenGiftCodePanel(String title, String cancelJson, String okBtnJson) {
        return this.giftCodeManager.openPanel(title, cancelJson, okBtnJson);
    }

    public int QueryGifts() {
        try {
            int operateResult = this.giftCodeManager.queryGifts();
            // E.g. queryGifts returning 3 sends {"3"} under queryGiftsKey and returns 3; a result
            // of 0 sends nothing.
            if (operateResult!=0) {
                MarsMain.Instance().SendMessage(
                        "20",
                        GiftCodeManager.queryGiftsKey,
                        new String[]{
                                String.valueOf(operateResult)});
            }
            return operateResult;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 41005;
    }

    public int redeemGiftCode(String code) {
        try {
            int operateResult = this.giftCodeManager.redeem(code);
            // Same pattern as QueryGifts, keyed by redeemResultKey.
            if (operateResult!=0) {
                MarsMain.Instance().SendMessage(
                        "20",
                        GiftCodeManager.redeemResultKey,
                        new String[]{
                                String.valueOf(operateResult)});
            }

            return operateResult;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 41005;
    }

}
