/*
 * Persists string settings inside one SystemData record kept by SystemDataStore under dataKey.
 * Values are stored encoded, under keys built from the environment prefix and the major version.
 * getInstance must run first: it builds the singleton, whose constructor fixes the prefix, version
 * and external-storage flag, and it loads the record. getValue and setValue then go through a
 * chain of guards, and any failed guard returns "" or skips the write.
 */
package com.pribevan.mars.core.common;

import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.ChecksumCodec;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

public class SystemSetting {
	private static String prefix = "";
	private static String majorVersion = "";
	/**
	 * The record's name in SystemDataStore; changing it orphans data already stored.
	 */
	private static String dataKey = "2bj4yvmp4";
	private static boolean initialized = false;
	private static boolean externalReady = false;

	/**
	 * Shared record. It is loaded once and reused, so setValue writes the whole map back after
	 * each change.
	 */
	private static SystemData _data;

	private static SystemSetting _instance = null;

	public static SystemSetting getInstance() {
		if (_instance == null) {
			_instance = new SystemSetting();
		}

		// A missing record gives a new SystemData. The "-1" result means permission was denied and
		// leaves _data null, so the next getInstance call tries the load again.
		if (_data == null) {
			Object data = SystemDataStore.getInstance().readData(dataKey);
			if (data == null) {
				UjLog.LogInfo("New SystemData");
				_data = new SystemData();
			} else {
				if (data == "-1") {
					UjLog.LogInfo("SystemData permission denied");
					_data = null;
				} else {
					_data = (SystemData) data;
					UjLog.LogInfo("Get SystemData From Serializable Data");
				}
			}
		}

		return _instance;
	}

	public SystemSetting() {
		try {
			// 用來區分 trunk 和 production 環境，不同環境下 SystemSetting 所產生的 key 不一樣
			String environment = ConfigData.getInstance().getEnvironment();
			// The constructor runs only once, so the environment must already be set by ConfigData
			// when the first getInstance call happens; later changes do not affect the prefix.
			if (environment != null && !environment.equals("")) {
				prefix = environment + "-";
			} else {
				prefix = "";
			}
			String semanticVersion = MarsDefine.VERSION;
			int firstDotIndex = semanticVersion.indexOf(".");

			// With no dot in the version, initialized stays false, and getValue and setValue
			// return early from then on.
			if (firstDotIndex == -1) {
				initialized = false;
				UjLog.LogErr("MarsDefine.VERSION parse error.", true);
				return;
			}

			String state = Environment.getExternalStorageState();
			// This is checked only once, at construction; storage mounted later is not picked up.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				UjLog.LogInfo("External storage get.");
				externalReady = true;
			}

			// For example, VERSION "3.2.1" gives majorVersion "3".
			majorVersion = semanticVersion.substring(0, firstDotIndex);
			initialized = true;

			UjLog.LogInfo("SystemSetting Mars Version Name (Non Number) => " + majorVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// for _data Map
	public String getValue(String key) {
		// 關閉啟用SystemSetting，直接回傳""
		if (MarsDefine.USE_SYSTEM_DATA == false)
			return "";

		// for scoped storage
		if (UjTools.IsUseScopedStorage()) {
			UjLog.LogWarn("[SystemSetting GetValue] : This operate is not allowed in Android 11 or newer, because system is used scoped storage.");
			return "";
		}

		if(_data == null)
		{
			UjLog.LogWarn("_data = null");
			return "";
		}
		
		if (!externalReady) {
			UjLog.LogWarn("external storage not ready.");
			return "";
		}

		if (initialized == false) {
			UjLog.LogErr("SytemSetting not ready.");
			return "";
		}

		String result = "";

		// 存讀版本號要不同
		String newKey = prefix + majorVersion + "_" + key;
		Object o = _data.get(newKey);
		result = o != null ? o.toString() : "";

		if (!result.equals("")) {
			// Stored values are encoded; an empty or missing entry is returned as "" without
			// decoding.
			result = ChecksumCodec.decode(result, "MARS");
		}

		return result;
	}

	public void setValue(String key, String value) {
		// 關閉啟用SystemSetting，直接離開
		if (MarsDefine.USE_SYSTEM_DATA == false)
			return;

		// for scoped storage
		if (UjTools.IsUseScopedStorage()) {
			UjLog.LogWarn("[SystemSetting SetValue] : This operate is not allowed in Android 11 or newer, because system is used scoped storage.");
			return;
		}

		if(_data == null)
		{
			UjLog.LogWarn("_data = null");
			return;
		}
		
		if (!externalReady) {
			UjLog.LogWarn("external storage not ready.");
			return;
		}

		if (initialized == false) {
			UjLog.LogErr("SytemSetting  not ready.");
			return;
		}

		// Encodes with the same key that getValue decodes with, so a value written here reads back
		// unchanged.
		String newValue = ChecksumCodec.encode(value, "MARS");
		String newKey = prefix + majorVersion + "_" + key;
		UjLog.LogInfo("SystemSetting Key => " + newKey + ", Set Value => " + newValue);
		_data.put(newKey, newValue);

		// Persists after every put, so the stored record always holds the latest value.
		SystemDataStore.getInstance().writeData(dataKey, _data);
	}
}
