/*
 * Forwards plugin messages, addressed either by agent ID or by platform ID, to the
 * OperationListener given at construction. While MarsDefine.SendMessages is false, both methods
 * return before the listener is reached, so every message is dropped.
 */
package com.pribevan.mars.unreal;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.OperationListener;

/**
 * Hands each message to the listener: Unreal's natives.
 */
public class UnrealOperation extends OperationBase {
  private final OperationListener listener;

  public UnrealOperation(OperationListener listener) {
    this.listener = listener;
  }

  @Override
  public void SendMessage(String agentID, String request_name, String[] argument) {
    if (!MarsDefine.SendMessages) return;
    listener.OnOperationSendMessage(agentID, request_name, argument);
  }

  @Override
  public void SendMessageWithPlatformId(int platformId, String request_name, String[] argument) {
    if (!MarsDefine.SendMessages) return;
    listener.OnOperationSendMessageWithPlatformId(platformId, request_name, argument);
  }
}
