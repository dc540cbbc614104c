package com.pribevan.mars.net.image;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkRequestQueue;
import com.pribevan.mars.net.image.request.ImageUploadRequest;

public class ImageUploadRequestQueue extends NetworkRequestQueue {
	public ImageUploadRequestQueue(String url) {
		super(url);
	}

	/**
	 * Only protocol 1 yields a request, built with token 1005. Every other protocol returns null, so
	 * callers must check for it.
	 */
	@Override
	public NetTaskHandlerBase createRequest(int protocol) {
		NetTaskHandlerBase request = null;
		switch (protocol) {
			case 1:
				request = new ImageUploadRequest(1005);
				request.setWaitingMessage(UjTools.GetStringResource("ImageUpload"));
				break;
			default:
				break;
		}
		return request;
	}

	@Override
	public NetTaskHandlerBase createRequest(int protocol, int param) {
		return null;
	}
}
