package com.pribevan.mars.core.common.prefs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.plugin.OperationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The agreement times a player confirmed stay with that player when another signs in.
@RunWith(RobolectricTestRunner.class)
public class PlayerPrefsTest
{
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
    public void confirmedTimesArePerPlayer()
    {
        PlayerPrefs.forPlayer("Alice01").setUserRuleUpdateTime(1700000000L);
        PlayerPrefs.forPlayer("Alice01").setPrivacyUpdateTime(1700000100L);

        assertEquals(Long.valueOf(0L), PlayerPrefs.forPlayer("Bob0002").getUserRuleUpdateTime(0L));
        assertEquals(Long.valueOf(0L), PlayerPrefs.forPlayer("Bob0002").getPrivacyUpdateTime(0L));

        assertEquals(Long.valueOf(1700000000L), PlayerPrefs.forPlayer("Alice01").getUserRuleUpdateTime(0L));
        assertEquals(Long.valueOf(1700000100L), PlayerPrefs.forPlayer("Alice01").getPrivacyUpdateTime(0L));
    }
}
