/*
 * Thin wrappers over java.util.Base64, offering standard, unpadded, and URL-safe unpadded
 * encoders, plus decoders for the standard alphabet.
 */
package com.pribevan.mars.core.common.utils;

import java.util.Base64;

public class Base64Kit
{
    public static String Encode(byte[] data)
    {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] Decode(String data)
    {
        // Throws IllegalArgumentException on malformed input, unlike Trimmed_Decode.
        return Base64.getDecoder().decode(data);
    }

    // Without padding; decoding also takes surrounding blanks and returns null on a malformed input.
    public static String Trimmed_Encode(byte[] data)
    {
        return Base64.getEncoder().withoutPadding().encodeToString(data);
    }

    public static byte[] Trimmed_Decode(String data)
    {
        try
        {
            // The basic decoder accepts input with or without padding, so Trimmed_Encode output
            // decodes back here.
            return Base64.getDecoder().decode(data.trim());
        } catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    public static String Urlsafe_Encode(byte[] data)
    {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
