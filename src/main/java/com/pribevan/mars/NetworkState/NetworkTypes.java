/*
 * String codes sent to the host for each network state, "1" to "5".
 */
package com.pribevan.mars.NetworkState;

public class NetworkTypes{
    public static String WIFI = "1";
    public static String CELLULAR = "4";
    public static String ETHERNET = "3";
    public static String LOST = "5";
    public static String BLUETOOTH = "2";
}
