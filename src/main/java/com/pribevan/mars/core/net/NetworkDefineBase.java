package com.pribevan.mars.core.net;

public class NetworkDefineBase {
	// State of a queued request, kept per request id by NetworkRequestQueue
	public enum NetState {
		Idle,
		Doing,
		Done,
	}

	// Connect and read timeout of one HTTP connection, in ms
	public static final int NETWORK_ASYNC_TASK_TIMEOUT = 15000;
	// A request still running after this many ms is disconnected; also the longest wait dialog delay
	public static final int NETWORK_UJMSDK_REQUEST_TIMEOUT = 20000;
}
