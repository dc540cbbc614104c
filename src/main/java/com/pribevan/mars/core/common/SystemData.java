/*
 * A serializable key/value map stamped with an encoded copy of the device serial. Reads check that
 * stamp against the current device serial and return null on a mismatch, so data restored on
 * another device reads as empty.
 */
package com.pribevan.mars.core.common;

import android.os.Build;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.ChecksumCodec;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.Serializable;
import java.util.HashMap;

public class SystemData implements Serializable
{
	/**
	 * Captured when the object is created and serialized with it, unlike currentSerial, which is
	 * recomputed at each check.
	 */
	private String serial = Build.SERIAL;
	private HashMap<Object, Object> values = new HashMap<>();

	private boolean isValid()
	{
		Object check = values.get("check");
		if (check == null)
		{
			return false;
		}

		if (check.getClass().equals(String.class))
		{
			String check_s = (String) check;
			String check_d = ChecksumCodec.decode(check_s, "MARS");
			// A missing stamp, a non-String stamp, or a serial that differs from the current one
			// each make every get return null.
			if (check_d.equals(currentSerial()))
			{
				return true;
			}
		}

		UjLog.LogErr("SystemData check invalid");
		return false;
	}

	private static String currentSerial()
	{
		String current = Build.SERIAL;
		if (MarsDefine.ENABLE_DEPRECATED_SERIAL_HANDLER && "unknown".equals(current))
		{
			current = UjTools.GetUniqueUIDForDevice();
		}
		return current;
	}

	public SystemData()
	{
		if (MarsDefine.ENABLE_DEPRECATED_SERIAL_HANDLER && serial.equals("unknown"))
		{
			serial = UjTools.GetUniqueUIDForDevice();
		}

		// The stamp is written once, at construction, under the reserved "check" key.
		String check = ChecksumCodec.encode(serial, "MARS");
		values.put("check", check);
	}

	public Object get(Object key)
	{
		if (!isValid())
		{
			return null;
		}

		return values.containsKey(key) ? values.get(key) : null;
	}

	public void put(Object key, Object value)
	{
		// put refuses the "check" key so callers cannot overwrite the stamp; any other key,
		// including non-String keys, is stored.
		if (key.getClass().equals(String.class))
		{
			String key_s = (String) key;
			if (key_s.equals("check"))
			{
				UjLog.LogErr("Mars Err, Invalid key [" + key_s + "]");
				return;
			}
		}

		values.put(key, value);
	}
}
