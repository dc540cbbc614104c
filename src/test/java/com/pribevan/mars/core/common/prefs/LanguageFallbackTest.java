package com.pribevan.mars.core.common.prefs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Terms and privacy pages follow the SDK language: the service's page when it sent one, else
// the app's own, and English for a language the SDK has no page for.
@RunWith(RobolectricTestRunner.class)
public class LanguageFallbackTest
{
    private int language;

    // A native Android game starts the SDK; its messages are not read here.
    static void startAndroidPlugin()
    {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        new AndroidPlugin(game, "http://localhost:1/mars", new OperationListener() {
            public void OnOperationSendMessage(String agent, String msg, String[] args) { }
            public void OnOperationSendMessageWithPlatformId(int platform, String msg, String[] args) { }
        });
    }

    @Before
    public void startPlugin()
    {
        startAndroidPlugin();
        language = UjTools.GetSDKLanguage();
    }

    @After
    public void restoreLanguage()
    {
        UjTools.SetSDKLanguage(language, false);
    }

    @Test
    public void pagesFollowTheSdkLanguage()
    {
        UjTools.SetSDKLanguage(UjTools.LANGUAGE_JAPANESE, false);
        assertEquals("https://vendor.example/terms/jp", SettingsPrefs.getInstance().getUserRule(UjTools.GetSDKLanguage()));
        assertEquals("https://vendor.example/privacy/jp", SettingsPrefs.getInstance().getPrivacyPolicy(UjTools.GetSDKLanguage()));

        // Chinese takes the company's region: "uj" is Taiwan.
        UjTools.SetSDKLanguage(UjTools.LANGUAGE_CHINESE_TRADITIONAL, false);
        assertEquals("https://vendor.example/terms/tw", SettingsPrefs.getInstance().getUserRule(UjTools.GetSDKLanguage()));
        assertEquals("https://vendor.example/terms/tw", UjTools.GetMarsSettingWithSDKLanguage("UserRule"));
    }

    @Test
    public void otherLanguagesGetEnglish()
    {
        UjTools.SetSDKLanguage(14, false);
        assertEquals("https://vendor.example/terms/en", SettingsPrefs.getInstance().getUserRule(UjTools.GetSDKLanguage()));
        assertEquals("https://vendor.example/privacy/en", UjTools.GetMarsSettingWithSDKLanguage("PrivacyPolicy"));
        assertEquals("en", UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage()));
    }

    @Test
    public void theServicePageWins()
    {
        SettingsPrefs.getInstance().setUserRule("KOR", "https://service.example/terms/ko");
        UjTools.SetSDKLanguage(UjTools.LANGUAGE_KOREAN, false);
        assertEquals("https://service.example/terms/ko", SettingsPrefs.getInstance().getUserRule(UjTools.GetSDKLanguage()));
    }
}
