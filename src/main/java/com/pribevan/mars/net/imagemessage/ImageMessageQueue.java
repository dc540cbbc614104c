package com.pribevan.mars.net.imagemessage;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetworkRequest;
import com.pribevan.mars.core.net.NetworkRequestQueue;
import com.pribevan.mars.net.imagemessage.request.ImageUploadRequest;

public class ImageMessageQueue extends NetworkRequestQueue {
    public ImageMessageQueue(String name)
    {
        super(name);
    }
    @Override
    public NetworkRequest createRequest(int activity_id, int cmd) {
        switch(activity_id) {
            default:
                return null;
        }
    }

    @Override
    public NetworkRequest getRequest(int command) {
        NetworkRequest Request = null;
        switch(command) {
            case 1: {
                Request = new ImageUploadRequest(1006);
                Request.showProgress(UjTools.GetStringResource("ImageUpload"));
                break;
            }
            default: {
                break;
            }
        }

        return Request;
    }
}
