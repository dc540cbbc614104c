package com.pribevan.mars.core.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The checks the login, password and e-mail screens run before anything is sent.
@RunWith(RobolectricTestRunner.class)
public class FormatCheckTest
{
    @Test
    public void playerIdIsSixToTwentyLettersOrDigits()
    {
        assertTrue(UjTools.CheckPlayerIdFormat("Player7"));
        assertTrue(UjTools.CheckPlayerIdFormat("a1b2c3d4e5f6g7h8i9j0"));
        assertFalse(UjTools.CheckPlayerIdFormat("abc12"));
        assertFalse(UjTools.CheckPlayerIdFormat("a1b2c3d4e5f6g7h8i9j0k"));
        assertFalse(UjTools.CheckPlayerIdFormat("player 7"));
        assertFalse(UjTools.CheckPlayerIdFormat(""));
    }

    @Test
    public void passwordIsSixToSixteenLettersOrDigits()
    {
        assertTrue(UjTools.CheckPasswordFormat("abc123"));
        assertTrue(UjTools.CheckPasswordFormat("Abcdef0123456789"));
        assertFalse(UjTools.CheckPasswordFormat("abc12"));
        assertFalse(UjTools.CheckPasswordFormat("Abcdef01234567890"));
        assertFalse(UjTools.CheckPasswordFormat("abc-123"));
    }

    @Test
    public void emailAddressNeedsANameAndADomain()
    {
        assertTrue(UjTools.IsEmailAddress("player.one@mail.example"));
        assertFalse(UjTools.IsEmailAddress("player.one"));
        assertFalse(UjTools.IsEmailAddress("player.one@"));
        assertFalse(UjTools.IsEmailAddress("@mail.example"));
        assertFalse(UjTools.IsEmailAddress(""));
    }
}
