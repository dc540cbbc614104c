/*
 * Maps request IDs to reply handlers for the queue built on the given URL. Only ID 999 with a
 * command yields a handler: a ServerBatchReplyHandler with request ID 1002.
 */
package com.pribevan.mars.net.api;

import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkRequestQueue;
import com.pribevan.mars.net.api.reply.ServerBatchReplyHandler;

public class ApiRequestQueue extends NetworkRequestQueue
{
	public ApiRequestQueue(String _url) {
		super(_url);
	}
	
	@Override
    public NetTaskHandlerBase createRequest(int requestID)
	{
		// The one-argument overload returns null for every ID, so a command is needed to get a
		// handler.
		return null;
	}
	
	@Override
	public NetTaskHandlerBase createRequest(int requestID, int _cmd) 
	{
		NetTaskHandlerBase request = null;

		// Any ID other than 999 leaves request null, and null is returned to the caller.
		switch(requestID)
		{
			case 999: 
				request = new ServerBatchReplyHandler(1002, _cmd);
				break;
		}
		return request;
	}
	
}
