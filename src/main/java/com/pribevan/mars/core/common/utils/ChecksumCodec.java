/*
 * Wraps a string and a key check into one Base64 token and unwraps it. encode writes the Base64 of
 * "v1,data,v2,encryptedKey,v3", where v1+v2+v3 is 5000 and v2, as decimal text, is the XXTEA key
 * for the key field. decode parses those five fields and decrypts the key field with v2. It
 * returns the data only when that key matches and the sum holds, otherwise "".
 */
package com.pribevan.mars.core.common.utils;

public class ChecksumCodec
{
    public static String decode(String encoded, String key)
    {
        // b64 decode
        byte[] tem_b = Base64Kit.Trimmed_Decode(encoded);
        if(tem_b == null)
        {
            return "";
        }

        // split to 5 piece
        String temp = new String(tem_b);
        // Splitting on commas needs every encoded field to be free of commas, and any other field
        // count returns "". Fields 0, 2 and 4 go to Integer.parseInt, which throws on text that is
        // not a number.
        String[] pieces = temp.split(",");

        if(pieces.length != 5)
        {
            return "";
        }

        // read 5 piece
        int v1 = Integer.parseInt(pieces[0]);
        String data = pieces[1];
        int v2 = Integer.parseInt(pieces[2]);
        String check = pieces[3];
        int v3 = Integer.parseInt(pieces[4]);

        // pick check1
        String key_str = Integer.toString(v2);
        String check1 = XxteaCipher.decrypt(check, key_str);

        // check check1 with key
        if(!check1.equals(key))
        {
            return "";
        }

        // check sum value
        if(v1 + v2 + v3 != 5000)
        {
            return "";
        }

        // b64 decode
        byte[] b = Base64Kit.Decode(data);

        return new String(b);
    }

    public static String encode(String data, String key)
    {
        int v1, v2, v3;

        v1 = com.pribevan.mars.core.common.random.LcgRandom.nextInRange(0, 1000);
        v2 = com.pribevan.mars.core.common.random.LcgRandom.nextInRange(0, 1000);
        v3 = 5000;

        // Example: v1 = 120 and v2 = 345 give v3 = 4535, and the key is enciphered under the key
        // "345"; the data itself is only Base64-encoded, not enciphered.
        v3 -= (v1 + v2);

        String result = "";
        try
        {
            // b64 encode
            data = Base64Kit.Encode(data.getBytes());

            // xxtea encode
            String key_str = Integer.toString(v2);
            key = XxteaCipher.encrypt(key, key_str);

            // assemble to one message
            String int_b64 = String.format("%d,%s,%d,%s,%d", v1, data, v2, key, v3);

            //b64 encode
            result = Base64Kit.Trimmed_Encode(int_b64.getBytes());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }
}
