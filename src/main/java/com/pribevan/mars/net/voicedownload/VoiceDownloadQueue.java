/*
 * Hands out download request handlers for a voice-download queue whose URL is given to the base
 * class. Only command 1 yields a handler: a VoiceDownloadRequest with request id 1004 and a
 * waiting message taken from the "VoiceDownload" string resource. Any other command, and every
 * call to the protocol-based createRequest, returns null.
 */
package com.pribevan.mars.net.voicedownload;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkRequestQueue;
import com.pribevan.mars.net.voicedownload.request.VoiceDownloadRequest;

public class VoiceDownloadQueue extends NetworkRequestQueue {
    public VoiceDownloadQueue(String url)
    {
        super(url);
    }
    @Override
    public NetTaskHandlerBase createRequest(int protocol, int cmd) {
        switch(protocol) {
            default:
                return null;
        }
    }

    @Override
    public NetTaskHandlerBase createRequest(int command) {
        NetTaskHandlerBase Request = null;
        switch(command) {
            case 1: {
                Request = new VoiceDownloadRequest(1004);
                Request.setWaitingMessage(UjTools.GetStringResource("VoiceDownload"));
                break;
            }
            default: {
                break;
            }
        }

        return Request;
    }
}
