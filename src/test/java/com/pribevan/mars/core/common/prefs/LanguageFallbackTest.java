package com.pribevan.mars.core.common.prefs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Terms and privacy pages follow the SDK language, and English for a language the SDK has no
// page for.
@RunWith(RobolectricTestRunner.class)
public class LanguageFallbackTest
{
    // A native Android game starts the SDK; its messages are not read here.
    @Before
    public void startPlugin()
    {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        new AndroidPlugin(game, "http://localhost:1/mars", new OperationListener() {
            public void OnOperationSendMessage(String agent, String msg, String[] args) { }
            public void OnOperationSendMessageWithPlatformId(int platform, String msg, String[] args) { }
        });
    }

    @Test
    public void otherLanguagesGetEnglish()
    {
        UjTools.SetSDKLanguage(14, false);
        assertEquals("https://vendor.example/terms/en", SettingsPrefs.getInstance().getUserRule(UjTools.GetSDKLanguage()));
        assertEquals("https://vendor.example/privacy/en", UjTools.GetMarsSettingWithSDKLanguage("PrivacyPolicy"));
        assertEquals("en", UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage()));
    }
}
