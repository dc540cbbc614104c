/*
 * Packs an outgoing call into one delimited string and hands it to Unity's UnitySendMessage,
 * always addressed to the MarsObject scene object; both senders share buildMessage and do nothing
 * while MarsDefine.SendMessages is false.
 */
package com.pribevan.mars.unity;

import com.unity3d.player.UnityPlayer;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.plugin.OperationBase;

class UnityOperation extends  OperationBase {
    /**
     * Arguments are joined by OperationBase.nullPlaceholder, not by separator: for {"a","b"} the
     * tail is "a", the placeholder, then "b"; null or empty args leave the tail empty.
     */
    private String buildMessage(String target, String method, String[] args){
        String message = "";
        if(args != null){
            for(int i = 0;i < args.length;i++){
                if(i == 0){
                    message += args[i];
                }
                else{
                    message += OperationBase.nullPlaceholder + args[i];
                }
            }
        }
        message = target + this.separator + method + this.separator + message;

        return message;
    }
    @Override
    public void SendMessage(String target, String method, String[] args) {
        if(!MarsDefine.SendMessages) return;

        String message = buildMessage(target, method, args);
        //Do Unity SendMessage.
        UnityPlayer.UnitySendMessage("MarsObject", "MsgReceiver", message);
    }

    @Override
    public void SendMessageWithPlatformId(int platform, String method, String[] args) {
        if(!MarsDefine.SendMessages) return;

        // The platform number becomes the target text, e.g. 3 gives "3".
        String target = String.valueOf(platform);
        String message = buildMessage(target, method, args);
        UnityPlayer.UnitySendMessage("MarsObject", "RecvMsgWithPlatformId", message);
    }
}
