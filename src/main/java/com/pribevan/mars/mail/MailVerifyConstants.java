package com.pribevan.mars.mail;

/**
 * Failed code checks allowed a day, for MailVerify and MoJoyMailVerify.
 */
public class MailVerifyConstants {
    public static int MAX_BIND_ATTEMPTS = 5;
}
