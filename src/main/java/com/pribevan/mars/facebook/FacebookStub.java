package com.pribevan.mars.facebook;

/**
 * One app request of FacebookPlatform's request list: its id, receiver, sender and creation time.
 */
public class FacebookStub
{
	public String id, toId, toName, fromId, fromName, create_time;
}
