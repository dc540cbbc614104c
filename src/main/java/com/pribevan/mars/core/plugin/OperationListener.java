package com.pribevan.mars.core.plugin;

/**
 * Receives what an operation delivers to a host that handles messages itself (Unreal's natives),
 * and what no platform class takes in a native Android game.
 */
public interface OperationListener {
	void OnOperationSendMessage(String gameObjectName, String functionName, String[] args);
	void OnOperationSendMessageWithPlatformId(int platform, String functionName, String[] args);
}
