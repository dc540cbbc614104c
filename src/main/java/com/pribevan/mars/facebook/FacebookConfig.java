/*
 * Holds static Facebook settings shared by the login, share and permission activities: two app ids
 * and the login status their callbacks set.
 */
package com.pribevan.mars.facebook;

import com.pribevan.mars.core.common.utils.UjTools;

public class FacebookConfig 
{
	public static String facebookAppId	= UjTools.GetStringResource ("facebook_app_id_gameapp");
	
	static
	{
		UjTools.GetStringResource ("facebook_app_name_gameapp");
	}
	
	public static String pribevanAppId	 = "YOUR_FACEBOOK_APP_ID";
	
	
	// 0 = default, 1 = success, 2 = error, 3 = canceled
	public static volatile int loginStatus = 0;
}
