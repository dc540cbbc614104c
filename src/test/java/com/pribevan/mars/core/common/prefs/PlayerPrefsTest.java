package com.pribevan.mars.core.common.prefs;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The agreement times a player confirmed stay with that player when another signs in.
@RunWith(RobolectricTestRunner.class)
public class PlayerPrefsTest
{
    @Before
    public void startPlugin()
    {
        LanguageFallbackTest.startAndroidPlugin();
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
