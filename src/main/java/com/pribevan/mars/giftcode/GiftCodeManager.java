/*
 * Gift code entry points: each checks that a current character is set, then sends request 75
 * (redeem) or 76 (query gifts) through NetworkAgentManager, or opens frame 129. Methods return 0
 * on success or a numeric code: 67026 with no character, 61009 for an empty code, 41009 when
 * sendRequest returns -1, and 41005 when switching frames throws. handleRedeemResult and
 * notifyQueryGifts post "20" messages under the subscribe keys, and the constructor maps those
 * same keys to the MsgProcess methods by reflection.
 */
package com.pribevan.mars.giftcode;

import com.pribevan.mars.bridge.MarsGiftCodeBridge;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.MessageDispatchBase;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.player.PlayerCharactor;
import com.pribevan.mars.view.FrameViewFactory;

import java.util.Collections;
import java.util.HashMap;

public class GiftCodeManager extends MessageDispatchBase {

    // Subscribe keys
    public static String redeemResultKey = "1";
    /**
     * Each key is used both when posting messages and in the constructor's method map, so a
     * changed key applies to both sides.
     */
    public static String queryGiftsKey   = "2";
    public static String hasNewGiftKey   = "3";

    public static GiftCodeManager getInstance() {
        // Looks the instance up in MessageDispatchBase by class; the cast relies on it returning
        // this class's instance.
        return (GiftCodeManager) getInstance(GiftCodeManager.class);
    }

    public GiftCodeManager() {
        methods = Collections.synchronizedMap(new HashMap<>());
        setTarget(this);
        try {
        	// Methods are found by name with a single String[] parameter. A renamed MsgProcess
        	// method makes getMethod throw, which is only printed, and that key and any later ones
        	// stay unmapped.
        	methods.put(redeemResultKey, getClass().getMethod("MsgProcessRedeemResult", new Class[]{String[].class}));
        	methods.put(queryGiftsKey,   getClass().getMethod("MsgProcessQueryGiftsResult", new Class[]{String[].class}));
        	methods.put(hasNewGiftKey,   getClass().getMethod("MsgProcessHasNewGift", new Class[]{String[].class}));
        }
        catch(NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public int enterCurrentCharacter() {
        if(!PlayerCharactor.getInstance().isSet()) {
            UjTools.SafeToast(String.format("%s-%s", UjTools.GetStringResource("UnknowError"), 67026));
            return 67026;
        }

        // Re-runs enterCharacter with the stored character's own server id, character id and name,
        // so the data is checked again before frame 129 opens.
        return enterCharacter(
            PlayerCharactor.getInstance().get_serverId(),
            PlayerCharactor.getInstance().get_characterId(),
            PlayerCharactor.getInstance().get_characterName()
        );
    }

    /**
     * Opens the panel for the current character, handing it the title and the two button
     * settings. Returns 67026 when no character is set and 41005 on any exception.
     */
    public int openPanel(String title, String cancelJson, String okBtnJson) {
        if(!PlayerCharactor.getInstance().isSet()) {
            UjTools.SafeToast(String.format("%s-%s", UjTools.GetStringResource("UnknowError"), 67026));
            return 67026;
        }
        try {
            // The three strings become the frame's args array in this order.
            FrameViewFactory.getInstance().switchToFrameWithArgs(129, new Object[]{title, cancelJson, okBtnJson});
            return 0;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return 41005;
    }

    public int redeem(String code) {
        if(!PlayerCharactor.getInstance().isSet()) {
            UjTools.SafeToast(String.format("%s-%s", UjTools.GetStringResource("UnknowError"), 67026));
            return 67026;
        }
        // This is checked after the character check, so an empty code with no character set
        // returns 67026, not 61009.
        if(code.length() <= 0) {
            return 61009;
        }
        // The request carries the code, then the character's server id, character id and name; the
        // waiting dialog is shown only when sending succeeds, and handleRedeemResult dismisses it.
        if(NetworkAgentManager.getInstance().sendRequest(
            NetworkDefine.AgentID.MarsAgent,
            75,
            new String[]{
                code,
                PlayerCharactor.getInstance().get_serverId(),
                PlayerCharactor.getInstance().get_characterId(),
                PlayerCharactor.getInstance().get_characterName()
            }) != -1) {
            WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
        }
        else {
            return 41009;
        }

        return 0;
    }

    public int queryGifts() {
        // Unlike redeem, a missing character shows no toast here, and no waiting dialog is shown
        // after sending.
        if(!PlayerCharactor.getInstance().isSet()) {
            return 67026;
        }
        if(NetworkAgentManager.getInstance().sendRequest(
            NetworkDefine.AgentID.MarsAgent,
            76,
            new String[]{
                PlayerCharactor.getInstance().get_serverId(),
                PlayerCharactor.getInstance().get_characterId(),
                PlayerCharactor.getInstance().get_characterName()
            }) == -1) {
            return 41009;
        }

        return 0;
    }

    public int enterCharacter(String serverId, String characterID, String characterName)
    {
        try {
            // A false result from initCharacterData aborts with 67026; otherwise frame 129 opens
            // with an empty args array, unlike openPanel.
            if(!PlayerCharactor.getInstance().initCharacterData(serverId, characterID, characterName)) {
                UjLog.LogWarn("initCharacterData failed. Invalid character data format.");
                UjTools.SafeToast(String.format("%s-%s",
                    UjTools.GetStringResource("UnknowError"),
                    67026));
                return 67026;
            }

            FrameViewFactory.getInstance().switchToFrameWithArgs(129, new Object[0]);
            return 0;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return 41005;
    }
    public String getErrorText(int result)
    {
        String ret = "";
        // Known codes map to string resources; any other code gives the generic error text with
        // the code appended, so 70000 yields "<UnknowError text>-70000".
        switch(result) {
            case 61009:
                ret = UjTools.GetStringResource("giftcode_not_found"); break;
            case 61004:
                ret = UjTools.GetStringResource("giftcode_used"); break;
            case 61013:
                ret = UjTools.GetStringResource("giftcode_expired"); break;
            case 61010:
                ret = UjTools.GetStringResource("giftcode_not_enabled"); break;
            case 61005:
                ret = UjTools.GetStringResource("giftcode_char_reached_limit"); break;
            case 61014:
                ret = UjTools.GetStringResource("giftcode_not_eligible"); break;
            case 61015:
                ret = UjTools.GetStringResource("giftcode_exceeded_available_count"); break;
            case 61017:
                ret = UjTools.GetStringResource("giftcode_wrong_server"); break;
            case 61018:
                ret = UjTools.GetStringResource("giftcode_duplicate"); break;
            case 61007:
                ret = UjTools.GetStringResource("giftcode_cool_down"); break;
            default:
            	ret = String.format("%s-%s", UjTools.GetStringResource("UnknowError"), result);
            	break;
        }
        return ret;
    }

    public void handleRedeemResult(int result, String code, int updateGiftCount) {
        // Dismisses the waiting dialog shown by redeem, whatever the result.
        WaitProgressManager.Instance().Dismiss(0);
        if (result == 0) {
            UjTools.SafeToast(UjTools.GetStringResource("giftcode_redeem_success"));
        }
        else
        {
            UjTools.SafeToast(getErrorText(result));
        }

        // Posts [result, code] under redeemResultKey, for failures as well as success.
        MarsMain.Instance().SendMessage("20", redeemResultKey,
            new String[]{ String.valueOf(result), code });

        // A new-gift notice is posted only for a positive count; zero or a negative count sends
        // nothing.
        if (updateGiftCount > 0)
        {
            MarsMain.Instance().SendMessage("20", hasNewGiftKey,
                new String[]{ String.valueOf(updateGiftCount) });
        }
    }

    public void notifyQueryGifts(int statusCode, int giftCount) {
        // The status and the count are sent as strings, including zero.
        MarsMain.Instance().SendMessage("20", queryGiftsKey,
            new String[]{ String.valueOf(statusCode), String.valueOf(giftCount) });
    }

    // Handlers for dispatch: a native game hands the agent "20" messages here, and they reach
    // MarsGiftCodeBridge.Callback. args[0] is the result code.
    public void MsgProcessRedeemResult(String[] args) {
        // With no callback registered, the message is dropped after an error log.
        if (MarsGiftCodeBridge.Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsGiftCodeBridge.Callback doEventRedeemCodeResult");
            return;
        }
        // args[0] must be an integer string, as built by handleRedeemResult; the whole array,
        // args[0] included, is passed on.
        MarsGiftCodeBridge.Callback.doEventRedeemCodeResult(Integer.parseInt(args[0]), args);
    }

    public void MsgProcessQueryGiftsResult(String[] args) {
        if (MarsGiftCodeBridge.Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsGiftCodeBridge.Callback doEventQueryGiftsResult");
            return;
        }
        // args[0] is the status code and args[1] the gift count, as built by notifyQueryGifts.
        MarsGiftCodeBridge.Callback.doEventQueryGiftsResult(Integer.parseInt(args[0]), args);
    }

    public void MsgProcessHasNewGift(String[] args) {
        if (MarsGiftCodeBridge.Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsGiftCodeBridge.Callback doEventNewGiftIsComing");
            return;
        }
        // The raw array is forwarded unparsed; args[0] holds the new gift count as a string.
        MarsGiftCodeBridge.Callback.doEventNewGiftIsComing(args);
    }
}
