/*
 * Holds the service and upload URLs that the rest of the code reads, keeping each one in
 * SettingsPrefs so it persists across runs. setServiceUrl also derives an in-memory environment
 * tag ("dev" or "prod") from the URL text. BasePrefs and SystemSetting read that tag when they are
 * constructed to build their key prefixes, so the service URL must be set before those objects
 * first exist.
 */
package com.pribevan.mars.core.common;

import com.pribevan.mars.core.common.prefs.SettingsPrefs;
import com.pribevan.mars.core.common.utils.UjLog;

public class ConfigData
{
	private static ConfigData instance = null;
	/**
	 * Starts empty and lives only in memory; setServiceUrl is the only place it changes, so after
	 * a restart it stays empty until setServiceUrl runs again.
	 */
	private String environment;
	
	public ConfigData()
	{
		environment = "";
	}
	
	/**
	 * Lazily creates one shared instance on the first call; the constructor stays public, so other
	 * instances are possible.
	 */
	public static ConfigData getInstance()
	{
		if (instance == null)
		{
			UjLog.LogDebug("create ConfigData instance");
			instance = new ConfigData();
		}
		return instance;
	}

	// Takes the service URL the host passes when the plugin starts.
	public void init(String serviceUrl)
	{
		setServiceUrl(serviceUrl);
	}

	public String getServiceUrl()
	{
		// Every URL getter and setter goes through SettingsPrefs, so an unset URL reads as "".
		return SettingsPrefs.getInstance().getString("Mars_Service_Url", "");
	}
	
	public String getDssDownloadUrl()
	{
		return SettingsPrefs.getInstance().getString("Mars_DSS_Download_Url", "");
	}

	public void setDssDownloadUrl(String value)
	{
		SettingsPrefs.getInstance().setString("Mars_DSS_Download_Url", value);
	}

	public String getImageMessageUploadUrl()
	{
		return SettingsPrefs.getInstance().getString("Mars_ImageMessage_Upload_Url", "");
	}

	public void setImagePersonalUploadUrl(String value)
	{
		SettingsPrefs.getInstance().setString("Mars_ImagePersonal_Upload_Url", value);
	}

	public String getEnvironment()
	{
		return this.environment;
	}

	public void setImageMessageUploadUrl(String value)
	{
		SettingsPrefs.getInstance().setString("Mars_ImageMessage_Upload_Url", value);
	}

	public String getImagePersonalUploadUrl()
	{
		return SettingsPrefs.getInstance().getString("Mars_ImagePersonal_Upload_Url", "");
	}

	public void setServiceUrl(String value)
	{
		// "trunk" URLs count as prod only when they also contain the second host marker; other
		// URLs count as dev only when they contain "test". For example, a trunk URL without the
		// marker gives "dev", and a URL with neither "trunk" nor "test" gives "prod". A null value
		// throws here.
		if (value.contains("trunk"))
        {
            if (value.contains("vendor.example"))
            {
            	this.environment = "prod";
            }
            else
            {
            	this.environment = "dev";
            }
        }
        else
        {
            if (value.contains("test"))
            {
            	this.environment = "dev";
            }
            else
            {
            	this.environment = "prod";
            }
        }
		
		// The environment is assigned before this call, so if SettingsPrefs is first created here,
		// its key prefix already uses the new environment.
		SettingsPrefs.getInstance().setString("Mars_Service_Url", value);
	}

	public String getDssUploadUrl()
	{
		return SettingsPrefs.getInstance().getString("Mars_DSS_Upload_Url", "");
	}

	public void setDssUploadUrl(String value)
	{
		SettingsPrefs.getInstance().setString("Mars_DSS_Upload_Url", value);
	}
}
