/*
 * Encodes a JSON text with non-ASCII characters under one key and checks that the result differs
 * and decodes back under the same key. Decoding gives an empty string under another key, or for
 * text the codec did not make.
 */
package com.pribevan.mars.core.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChecksumCodecTest
{
    @Test
    public void roundTripWithItsKeyAndNothingWithAnother()
    {
        String json = "{\"cmd\":11,\"session\":\"\u00e9t\u00e9\"}";
        String encoded = ChecksumCodec.encode(json, "MARS");

        assertNotEquals(json, encoded);
        assertEquals(json, ChecksumCodec.decode(encoded, "MARS"));
        assertEquals("", ChecksumCodec.decode(encoded, "SRAM"));
        assertEquals("", ChecksumCodec.decode("not a codec string", "MARS"));
    }
}
