/*
 * Creates voice upload requests: protocol 1 yields a VoiceUploadRequest with token 1003 and the
 * VoiceUpload waiting text. Any other protocol, and every call to the two-argument overload,
 * yields null, which callers must check for.
 */
package com.pribevan.mars.net.voice;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkRequestQueue;
import com.pribevan.mars.net.voice.request.VoiceUploadRequest;

public class VoiceUploadRequestQueue extends NetworkRequestQueue {
	public VoiceUploadRequestQueue(String url) {
		super(url);
	}

	@Override
	public NetTaskHandlerBase createRequest(int protocol) {
		NetTaskHandlerBase request = null;
		switch (protocol) {
			case 1:
				request = new VoiceUploadRequest(1003);
				request.setWaitingMessage(UjTools.GetStringResource("VoiceUpload"));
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
