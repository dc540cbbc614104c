package com.pribevan.mars.net.voice;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetworkRequest;
import com.pribevan.mars.core.net.NetworkRequestQueue;
import com.pribevan.mars.net.voice.request.VoiceUploadRequest;

public class VoiceUploadRequestQueue extends NetworkRequestQueue {
	public VoiceUploadRequestQueue(String url) {
		super(url);
	}

	@Override
	public NetworkRequest getRequest(int token) {
		NetworkRequest request = null;
		switch (token) {
			case 1:
				request = new VoiceUploadRequest(1003);
				request.showProgress(UjTools.GetStringResource("VoiceUpload"));
				break;
			default:
				break;
		}
		return request;
	}

	@Override
	public NetworkRequest createRequest(int a, int b) {
		return null;
	}
}
