/*
 * Holds process-wide mutable static settings that any code can read or change at runtime.
 */
package com.pribevan.mars.core;

public class MarsConfig
{
    public static boolean ToastSwitch = true;

    public static int SwitchController = 0;

    public static boolean UNITY_VIEW = false;

    public static boolean Debug_SendErrToServer = true;

    public static int Debug_Threshold = 2;
}
