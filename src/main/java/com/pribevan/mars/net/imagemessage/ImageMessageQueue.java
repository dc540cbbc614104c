/*
 * Hands out upload request handlers for an image-message queue whose URL is given to the base
 * class. Only command 1 yields a handler: an ImageUploadRequest with request id 1006 and a waiting
 * message taken from the "ImageUpload" string resource. Any other command, and every call to the
 * protocol-based createRequest, returns null.
 */
package com.pribevan.mars.net.imagemessage;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkRequestQueue;
import com.pribevan.mars.net.imagemessage.request.ImageUploadRequest;

public class ImageMessageQueue extends NetworkRequestQueue {
    public ImageMessageQueue(String url)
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
                Request = new ImageUploadRequest(1006);
                Request.setWaitingMessage(UjTools.GetStringResource("ImageUpload"));
                break;
            }
            default: {
                break;
            }
        }

        return Request;
    }
}
