/*
 * Fetches a web billing URL (command 86, reply 87), then either opens it in an in-app frame or
 * hands it to the platform, depending on the web type passed in. buildRequestBody copies the
 * caller's nickname, set id, character id, redirect number and web type into static fields that
 * handleReply reads later, so a reply is handled with whatever the most recently built request
 * stored. The reply is acted on only when its status is "0" and its reply id, game id and player
 * id match the current login.
 */
package com.pribevan.mars.net.marsagent.commerce.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.FrameViewFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBillingTokenRequest extends ServerReplyHandler {
    /**
     * Static rather than per-instance: written in buildRequestBody and read in handleReply, so two
     * overlapping requests both see the later one's values.
     */
    private static String nickname = "";
    private static String setId = "";
    private static String characterId = "";
    private static String redirectNo = "";
    /**
     * Zero until a request is built; 0 opens the web frame, 1 forwards the URL, and any other
     * value does nothing.
     */
    private static int ujWebType;

    public WebBillingTokenRequest(int requestId) {
        super(requestId);
        this.cmdId = 86;
        this.replyId = 87;
    }

    public void handleReply() {
        try {
            String status = this.lastReply.getString("status");
            if(!status.equals("0")) {
                // A failed status logs the server's errmsg when present and shows a localized
                // toast; no frame is opened.
                UjLog.LogErr("status = " + status + ", errMsg : " + (this.lastReply.has("errmsg")?this.lastReply.getString("errmsg"):""));

                String errMsg = UjTools.GetStringResource("ujwebconfirmerror");
                UjTools.SafeToast(errMsg);
            } else {
                int major = this.lastReply.getInt("reply");
                String gameId = this.lastReply.getString("gameid");
                String playerId = this.lastReply.getString("playerid");
                String url = this.lastReply.getString("url");

                url = url + "&showtype=1";

                if(major != 87) {
                    UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY ID not match.");
                } else if(gameId.compareTo(LoginMgr.Instance().GetGameID()) != 0) {
                    UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY GameID not match." + "ID1 = " + gameId + ", ID2 = " + LoginMgr.Instance().GetGameID());
                } else if(playerId.compareTo(LoginMgr.Instance().GetPlayerID()) != 0) {
                    UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY PlayerID not match. reply playerID = " + playerId + ", current playerID : " + LoginMgr.Instance().GetPlayerID());
                } else {

                    switch(ujWebType) {
                        case 0:
                            // The extra identity is passed when either set id or character id is
                            // non-empty; otherwise all three slots are blank, even if a nickname
                            // was given.
                            if(!setId.equals("") || !characterId.equals("")) {
                                FrameViewFactory.getInstance().switchToFrameWithArgs(4, new Object[]{url, redirectNo, setId, characterId, nickname});
                            } else {
                                FrameViewFactory.getInstance().switchToFrameWithArgs(4, new Object[]{url, redirectNo, "", "", ""});
                            }
                            break;
                        case 1:
                            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_GET_UJ_WEB_URL, new String[] {url});
                    }
                }
            }
        } catch(JSONException e) {
            UjLog.LogErr(WebBillingTokenRequest.class.getSimpleName(), e);
        }

    }

    @Override
    public void onSuccess() {
        this.handleReply();
    }

    @Override
    public String buildRequestBody() {
        JSONObject send = new JSONObject();

        try {
            // The first eight args are required; a shorter array throws inside the try, which logs
            // it and returns the body built so far, here empty.
            String nicknameArg = this.args[0];
            String deviceType = this.args[1];
            String setIdArg = this.args[2];
            String lan = this.args[3];
            String ctype = this.args[4];
            String redirectNoArg = this.args[5];
            String characterIdArg = this.args[6];
            String ujwebtype = this.args[7];
            String itemid = "";
            String itemtype = "";
            // Optional tail: item id and type are read only when there are at least 10 args,
            // country code at 11, payment channel at 12. Example: with 9 args, args[8] is ignored
            // and both item fields stay empty.
            if(this.args.length >= 10) {
                itemid = this.args[8];
                itemtype = this.args[9];
            }

            String countrycode = "";
            if(this.args.length >= 11) {
                countrycode = this.args[10];
            }

            String paymentChannel = "";
            if(this.args.length >= 12) {
                paymentChannel = this.args[11];
            }

            // The static fields are stored before the web type is parsed, so a non-numeric type
            // still overwrites them; the parse then throws and nothing is put into the body.
            redirectNo = redirectNoArg;
            setId = setIdArg;
            characterId = characterIdArg;
            nickname = nicknameArg;
            ujWebType = Integer.parseInt(ujwebtype);

            send.put("cmd", this.cmdId);
            send.put("session", LoginMgr.Instance().GetLoginSession());
            send.put("keys", LoginMgr.Instance().GetPassKey());
            send.put("gameid", LoginMgr.Instance().GetGameID());
            send.put("playerid", LoginMgr.Instance().GetPlayerID());
            send.put("nickname", nickname);
            send.put("devicetype", deviceType);
            send.put("setid", setId);
            send.put("lan", lan);
            send.put("ctype", ctype);
            send.put("redirectno", redirectNo);
            send.put("characterID", characterId);
            send.put("itemid", itemid);
            send.put("itemtype", itemtype);
            send.put("countrycode", countrycode);
            send.put("paymentChannel", paymentChannel);

        } catch (Exception e) {
            UjLog.LogErr(WebBillingTokenRequest.class.getSimpleName(), e);
        }

        return this.getTransmitData(send);
    }

    @Override
    public void onResponse(String errorType) {
    }

    @Override
    public void onHttpError(String responseContent, int errorCode) {
    }
}
