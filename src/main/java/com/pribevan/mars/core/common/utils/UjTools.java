package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.MarsConfig;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.view.FrameViewFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Static helpers: resources looked up by name in the app's package, the SDK language and company,
 * toasts, input format checks and device utilities.
 */
public class UjTools
{
	// Language ids (the host engine's system-language numbers)
	public static final int LANGUAGE_CHINESE = 6;
	public static final int LANGUAGE_ENGLISH = 10;
	public static final int LANGUAGE_JAPANESE = 22;
	public static final int LANGUAGE_KOREAN = 23;
	public static final int LANGUAGE_CHINESE_SIMPLIFIED = 40;
	public static final int LANGUAGE_CHINESE_TRADITIONAL = 41;

	private static int sdkLanguage = -1;

	private static Context AppContext()
	{
		return MarsMain.Instance().GetContext();
	}

	public static int GetResourceId(String type, String name)
	{
		return AppContext().getResources().getIdentifier(name, type, AppContext().getPackageName());
	}

	// "" when the string is absent
	public static String GetStringResource(String name)
	{
		int id = GetResourceId("string", name);
		return id == 0 ? "" : AppContext().getString(id);
	}

	// 0 when the integer is absent
	public static int GetIntResource(String name)
	{
		int id = GetResourceId("integer", name);
		return id == 0 ? 0 : AppContext().getResources().getInteger(id);
	}

	// null when the drawable is absent
	public static Drawable GetImageResource(String name)
	{
		int id = GetResourceId("drawable", name);
		return id == 0 ? null : ContextCompat.getDrawable(AppContext(), id);
	}

	/**
	 * Shows a short toast on the main thread, whichever thread calls. MarsConfig.ToastSwitch turns
	 * all of them off.
	 */
	public static void SafeToast(final String message)
	{
		if (!MarsConfig.ToastSwitch)
			return;

		final Context context = AppContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ToastCompat.show(context, message, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * The language saved by SetSDKLanguage, else the device's: Japanese, Korean, Chinese
	 * (simplified or traditional) or, for any other, English.
	 */
	public static int GetSDKLanguage()
	{
		if (sdkLanguage == -1)
		{
			sdkLanguage = DictionaryPrefs.getInstance().getInt("Mars_SDKLanguage", DeviceLanguage());
		}
		return sdkLanguage;
	}

	/**
	 * Makes the SDK's resources follow the language (a WebView resets them to the device's, so
	 * callers apply it again). With save, the language is kept for later runs.
	 */
	public static void SetSDKLanguage(int language, boolean save)
	{
		sdkLanguage = language;
		if (save)
		{
			DictionaryPrefs.getInstance().setIntForever("Mars_SDKLanguage", language);
		}

		Resources resources = AppContext().getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(Locale.forLanguageTag(LanguageCodeConverter(language)));
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	private static int DeviceLanguage()
	{
		Locale locale = Locale.getDefault();
		switch (locale.getLanguage())
		{
			case "ja":
				return LANGUAGE_JAPANESE;
			case "ko":
				return LANGUAGE_KOREAN;
			case "zh":
				return locale.getCountry().equals("CN") || locale.getCountry().equals("SG") || locale.getScript().equals("Hans")
						? LANGUAGE_CHINESE_SIMPLIFIED : LANGUAGE_CHINESE_TRADITIONAL;
			default:
				return LANGUAGE_ENGLISH;
		}
	}

	// Language tag of a language id; English for any language the SDK has no text for.
	public static String LanguageCodeConverter(int language)
	{
		switch (language)
		{
			case LANGUAGE_CHINESE:
			case LANGUAGE_CHINESE_TRADITIONAL:
				return "zh-TW";
			case LANGUAGE_CHINESE_SIMPLIFIED:
				return "zh-CN";
			case LANGUAGE_JAPANESE:
				return "ja";
			case LANGUAGE_KOREAN:
				return "ko";
			default:
				return "en";
		}
	}

	// The "Company" string: "uj" or "up"
	public static String GetSDKCompany()
	{
		return GetStringResource("Company");
	}

	/**
	 * The string resource name + suffix of the SDK language: Chinese takes the company's region
	 * (TW for "uj", HK for "up"), then JP, KOR, and EN for any other language.
	 */
	public static String GetMarsSettingWithSDKLanguage(String name)
	{
		String suffix;
		switch (GetSDKLanguage())
		{
			case LANGUAGE_CHINESE:
			case LANGUAGE_CHINESE_SIMPLIFIED:
			case LANGUAGE_CHINESE_TRADITIONAL:
				suffix = GetSDKCompany().equals("uj") ? "TW" : GetSDKCompany().equals("up") ? "HK" : "";
				break;
			case LANGUAGE_JAPANESE:
				suffix = "JP";
				break;
			case LANGUAGE_KOREAN:
				suffix = "KOR";
				break;
			default:
				suffix = "EN";
				break;
		}
		return GetStringResource(name + suffix);
	}

	// Settings lists name platforms and menu items by their id as text; other text gives -1.
	public static int UISwitchStringToInt(String value)
	{
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	// Platforms signed in through another service's account (the SNS ones) are listed first.
	public static boolean IsHighPriorityPlatform(int platformId)
	{
		switch (platformId)
		{
			case 1:   // Facebook
			case 3:   // Google
			case 6:   // Twitter
			case 16:  // own platform through Facebook
			case 21:  // Game Center
			case 23:  // Apple
				return true;
			default:
				return false;
		}
	}

	// Android 11 and newer give no shared external storage.
	public static boolean IsUseScopedStorage()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
	}

	public static boolean IsAskUserRuleEnabled()
	{
		return MarsDefine.ENABLE_ASK_USERRULE > 0;
	}

	public static boolean IsAskPrivacyEnabled()
	{
		return MarsDefine.ENABLE_ASK_PRIVACY > 0;
	}

	// Player id: 6 to 20 letters or digits
	public static boolean CheckPlayerIdFormat(String playerId)
	{
		return playerId != null && playerId.matches("[A-Za-z0-9]{6,20}");
	}

	// Password: 6 to 16 letters or digits
	public static boolean CheckPasswordFormat(String password)
	{
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}

	public static boolean IsEmailAddress(String address)
	{
		return address != null && Patterns.EMAIL_ADDRESS.matcher(address).matches();
	}

	/**
	 * Entries read "+886 (Taiwan)": the server's list once it has sent one, else the "AreaCodeList"
	 * string array.
	 */
	public static String[] GetAreaCodeList()
	{
		JSONObject serverList = TelephoneVerify.Instance().GetServerAreaCodeList();
		if (TelephoneVerify.Instance().GetServerVerifyDataStatus() && serverList != null)
		{
			ArrayList<String> list = new ArrayList<String>();
			Iterator<String> keys = serverList.keys();
			while (keys.hasNext())
			{
				list.add(serverList.optString(keys.next()));
			}
			return list.toArray(new String[0]);
		}
		return AppContext().getResources().getStringArray(GetResourceId("array", "AreaCodeList"));
	}

	// HMAC of data with key, as lower-case hex; "" when the algorithm is unknown.
	public static String Hash_Hmac(String algorithm, String data, String key)
	{
		try
		{
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(data.getBytes("UTF-8")))
			{
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}
		catch (Exception e)
		{
			UjLog.LogErr("Hash_Hmac", e);
			return "";
		}
	}

	public static long GetSystemSeconds()
	{
		return System.currentTimeMillis() / 1000;
	}

	public static int getOrientation()
	{
		return AppContext().getResources().getConfiguration().orientation;
	}

	public static String GetApplicationName(Context context)
	{
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	// The app's version name
	public static String GetBundleVersion()
	{
		try
		{
			return AppContext().getPackageManager().getPackageInfo(AppContext().getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			UjLog.LogErr("GetBundleVersion", e);
			return "";
		}
	}

	public static String GetUniqueUIDForDevice()
	{
		return Settings.Secure.getString(AppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int GetAlertDialogStyle()
	{
		return GetResourceId("style", "Theme.AppCompat.Light.Dialog.Alert");
	}

	// Web views' cookies, the DSS pages' session among them
	public static void RemoveAllCookie()
	{
		CookieManager.getInstance().removeAllCookies(null);
		CookieManager.getInstance().flush();
	}

	// Copies text and, when toast is not empty, says so.
	public static void CopyToClipboard(String label, String text, String toast)
	{
		ClipboardManager clipboard = (ClipboardManager) AppContext().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
		if (!toast.equals(""))
		{
			SafeToast(toast);
		}
	}

	/**
	 * Saves the SDK's open screen (or, with wholeScreen, the game's activity) to the gallery under
	 * name, or a time-stamped name when name is empty. Call on the UI thread.
	 */
	public static void Screenshot(String name, boolean wholeScreen)
	{
		Activity activity = MarsMain.Instance().GetActivity();
		View view = wholeScreen ? activity.getWindow().getDecorView()
				: FrameViewFactory.getInstance().getDialog().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));

		String title = name.equals("") ? GetApplicationName(activity) + "_" + System.currentTimeMillis() : name;
		MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, title);
	}
}
