/*
 * Implements the XXTEA block cipher over 32-bit little-endian words, with Base64 text at the
 * string boundary. encrypt appends the plaintext byte count as an extra word before enciphering.
 * decrypt deciphers, then uses that last word to cut the padding away, and returns "" when any
 * step throws. Keys are packed into words and zero-padded to four.
 */
package com.pribevan.mars.core.common.utils;

public class XxteaCipher
{
    public static String encrypt(String msg, String key)
    {
        return Base64Kit.Trimmed_Encode(encryptBytes(msg.getBytes(), key.getBytes()));
    }

    public static String decrypt(String msg, String key)
    {
        String result;
        try
        {
            result = new String(decryptBytes(Base64Kit.Trimmed_Decode(msg), key.getBytes()));
        } catch (Exception e)
        {
            result = "";
        }

        return result;
    }

    /**
     * Empty input is returned unchanged; any other input becomes at least two words once the
     * length word is added, so it is always enciphered.
     */
    private static byte[] encryptBytes(byte[] bytes, byte[] encryptKey)
    {
        if (bytes.length == 0)
        {
            return bytes;
        }
        return intsToBytes(encipherInts(bytesToInts(bytes, true), bytesToInts(encryptKey, false)), false);
    }

    private static byte[] decryptBytes(byte[] bytes, byte[] decryptKey)
    {
        if (bytes.length == 0)
        {
            return bytes;
        }
        return intsToBytes(decipherInts(bytesToInts(bytes, false), bytesToInts(decryptKey, false)), true);
    }

    /**
     * Byte i is taken from bits (i mod 4) × 8 of word i / 4, so word 0x04030201 gives bytes 01 02
     * 03 04. With includeLength, the last word is the byte count; a count above 4 × words yields
     * null, which decrypt turns into "".
     */
    private static byte[] intsToBytes(int[] ints, boolean includeLength)
    {
        int n = ints.length << 2;
        if (includeLength)
        {
            int m = ints[ints.length - 1];
            if (m > n)
            {
                return null;
            } else
            {
                n = m;
            }
        }
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++)
        {
            bytes[i] = (byte) ((ints[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
        }
        return bytes;
    }

    private static int[] bytesToInts(byte[] bytes, boolean addLength)
    {
        // Rounds up to whole words: 5 bytes take 2 words, plus a third word holding 5 when
        // addLength is set. Unused high bytes stay zero.
        int length = ((bytes.length & 3) == 0) ? (bytes.length >>> 2) : ((bytes.length >>> 2) + 1);

        int[] result;
        if (addLength)
        {
            result = new int[length + 1];
            result[length] = bytes.length;
        } else
        {
            result = new int[length];
        }

        length = bytes.length;
        for (int i = 0; i < length; ++i)
        {
            result[i >>> 2] |= (bytes[i] & 0x000000FF) << ((i & 3) << 3);
        }
        return result;
    }

    /**
     * Added to sum once per round while enciphering, and subtracted once per round while
     * deciphering.
     */
    private static final int delta = 0x9E3779B9;

    private static int mix(int sum, int y, int z, int p, int e, int[] k)
    {
        // (p & 3) ^ e picks one of four key words, so key bytes past the sixteenth are never used.
        return (sum ^ y) + (k[p & 3 ^ e] ^ z) ^ (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4);
    }

    private static int[] encipherInts(int[] v, int[] k)
    {
        int n = v.length - 1;

        if (n < 1)
        {
            return v;
        }
        // A short key such as "345" packs into one word and is zero-padded to four.
        if (k.length < 4)
        {
            int[] key = new int[4];

            System.arraycopy(k, 0, key, 0, k.length);
            k = key;
        }
        int z = v[n], y = v[0], sum = 0, e;
        // The round count is 6 + 52 / words, so three words give 23 rounds. Each word is updated
        // in place from its successor y and its already updated predecessor z, and the last word
        // wraps round to v[0].
        for (int p, q = 52 / (n + 1) + 6; q > 0; q--)
        {
            sum += delta;
            e = sum >>> 2 & 3;
            for (p = 0; p < n; ++p)
            {
                y = v[p + 1];
                z = (v[p] += mix(sum, y, z, p, e, k));
            }
            y = v[0];
            z = (v[n] += mix(sum, y, z, p, e, k));
        }
        return v;
    }

    private static int[] decipherInts(int[] v, int[] k)
    {
        int n = v.length - 1;
        if (n < 1)
        {
            return v;
        }
        if (k.length < 4)
        {
            int[] key = new int[4];
            System.arraycopy(k, 0, key, 0, k.length);

            k = key;
        }
        int z = v[n], y = v[0], e;
        // Sum starts at rounds × delta, wrapping in int, and returns to zero after exactly that
        // many rounds because delta is odd. Words are undone from last to first, reversing
        // encipherInts.
        for (int p, q = 52 / (n + 1) + 6, sum = q * delta; sum != 0; sum -= delta)
        {
            e = sum >>> 2 & 3;
            for (p = n; p > 0; --p)
            {
                z = v[p - 1];
                y = (v[p] -= mix(sum, y, z, p, e, k));
            }
            z = v[n];
            y = (v[0] -= mix(sum, y, z, p, e, k));
        }
        return v;
    }
}
