/*
 * Binds a third-party platform account to the logged-in player (command 36) and applies the reply.
 * On status 0 the handler checks the returned account and player IDs against LoginMgr and shows a
 * toast. It then replaces the stored bind list in both normal and Sys form, notifies the platform
 * layer with the player ID and platform ID, and refreshes the frames on the login UI. A non-zero
 * status goes to ErrorReplyHandler instead.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.net.marsagent.ErrorReplyHandler;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.FrameViewFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformBind extends ServerReplyHandler {

    public PlatformBind(int nodeId)
    {
        super(nodeId);
        cmdId = 36;
        replyId = 37;
    }

    private void clearPlatformState(int platformId){

    }

    public void onBindReply(){
        try {
            final JSONObject reply = lastReply;
            int status = Integer.parseInt(reply.getString("status"));
            if (status != 0) {
                ErrorReplyHandler.handleError(reply);
            } else {
                // A mismatch is only logged. The bind is still applied, and the success message
                // carries LoginMgr's IDs rather than the reply's.
                if(LoginMgr.Instance().GetAccountID().equals(reply.getString("0")) == false){
                    UjLog.LogErr("AccountId not match");
                }
                if(LoginMgr.Instance().GetPlayerID().equals(reply.getString("1")) == false){
                    UjLog.LogErr("PlayerId not match");
                }

                // The toast comes before fields "2", "3" and "5" are read. A reply missing one of
                // them still shows it and then stops at the JSONException.
                UjTools.SafeToast(UjTools.GetStringResource("BindSuccess"));
                final int platformId = reply.getInt("2");
                // This value is only logged at the end; nothing here acts on it.
                final int restartInternal = reply.getInt("3");

                clearPlatformState(platformId);

                JSONObject bindList;
                // isNull is true for a missing key as well as for JSON null, so either gives an
                // empty bind list. Otherwise "5" holds a JSON object encoded as a string.
                if(reply.isNull("5")) {
                    bindList = new JSONObject();
                }
                else
                {
                    final String strBindPlatformList = reply.getString("5");
                    // A malformed string throws here, before either setter runs, so the stored
                    // list keeps its old value.
                    bindList = new JSONObject(strBindPlatformList);
                }
                LoginMgr.Instance().SetBindPlatformList(bindList);
                LoginMgr.Instance().SetSysBindPlatformList(bindList);

                // For example, player "p1" binding platform 3 sends {"p1","3"}.
                MarsMain.Instance().SendMessage("1",
                        MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS,
                        new String[]{LoginMgr.Instance().GetPlayerID(),Integer.toString(platformId)});

                // The open frames are refreshed (message 1) only when the login UI is active.
                if(LoginMgr.Instance().IsLoginUI()){
                    FrameViewFactory.getInstance().postMessage(1, null);
                }

                UjLog.LogInfo("Platform " + platformId + " Is Bind, need restart? " +restartInternal );
            }
        }
        catch(JSONException ex){
            UjLog.LogErr(PlatformBind.class.getSimpleName(), ex);
        }
    }

    @Override
    public void onSuccess() {
        onBindReply();
    }

    @Override
    public String buildRequestBody() {
        // requestArgs order is device ID, platform type, bind mode, platform user ID. They are joined
        // with commas, e.g. "d,3,1,u", so a comma inside one value would shift the fields after it.
        final String deviceId = requestArgs[0];
        final String platformType = requestArgs[1];
        final String bindMode = requestArgs[2];
        final String platformUserId = requestArgs[3];
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", cmdId);
            // The session comes from LoginMgr; requestArgs only feed the "data" field.
            obj.put("session", LoginMgr.Instance().GetLoginSession());
            obj.put("data", deviceId + "," + platformType + "," + bindMode + "," + platformUserId);
        } catch (JSONException e) {
            UjLog.LogErr(PlatformBind.class.getSimpleName(), e);
        }
        return getTransmitData(obj);
    }

    @Override
    public void onResponse(String message) {
    }

    @Override
    public void onHttpError(String message, int code) {
    }
}
