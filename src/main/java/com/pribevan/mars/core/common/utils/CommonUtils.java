package com.pribevan.mars.core.common.utils;

/**
 * Shared helper instance; the plugin creates it when it starts.
 */
public class CommonUtils
{
	private static CommonUtils instance;

	public static CommonUtils getInstance()
	{
		if (instance == null)
		{
			instance = new CommonUtils();
		}
		return instance;
	}
}
