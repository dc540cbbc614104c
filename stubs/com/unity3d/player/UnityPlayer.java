package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer (the engine itself is not rebuilt here). It holds the
 * members the SDK calls: the host activity, and UnitySendMessage, which prints each message and
 * keeps it, as "object/method/payload", for the caller to read.
 */
public class UnityPlayer
{
    public static Activity currentActivity;

    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        synchronized (messages)
        {
            messages.add(gameObject + "/" + method + "/" + message);
        }
        System.out.println("[UnityPlayer] " + gameObject + "." + method + "(" + message + ")");
    }
}
