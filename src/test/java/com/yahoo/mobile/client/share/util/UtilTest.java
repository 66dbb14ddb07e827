/*
 * Each assertion pairs an encoder with its decoder, or with a fixed expected output. A change in
 * format therefore shows up as a failed round trip or a differing string.
 */
package com.yahoo.mobile.client.share.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

/** The encodings the stored nonces, account lists, digests and signatures rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void encodingsReadBackWhatTheyWrite() throws Exception {
        HashMap<String, String> nonces = new HashMap<String, String>();
        // One value holds '=', '&' and a space, and the other value is empty. The map's string
        // form must therefore escape its separators and keep empty values to read back equal.
        nonces.put("login.example:443", "a=b&c d");
        nonces.put("api.example", "");
        assertEquals(nonces, Util_old.stringToEntryMap(Util_old.entryMapToString(nonces)));

        String yids = Util.listToString(Arrays.asList("alice", "", "bob"), ';');
        assertEquals("alice;;bob", yids);
        // The empty middle entry must survive split, giving three elements rather than two.
        assertArrayEquals(new String[] { "alice", "", "bob" }, StringHelper.split(yids, ';'));

        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Util_old.calcMD5(""));
        // Mixed-case hex is accepted, two characters per byte: D4, 1d and 0F.
        assertArrayEquals(new byte[] { (byte) 0xd4, 0x1d, 0x0f }, Util.hexStringToByteArray("D41d0F"));
        assertEquals("1B2M2Y8AsgTpgAmY7PhCfg--", Util_old.y64_MD5(""));
        // With option 64, '+', '/' and '=' become '.', '_' and '-', as the two encodings of the
        // same two bytes show. y64_MD5 above ends in the same '-' padding.
        assertEquals("._8-", Base64.encodeBytes(new byte[] { (byte) 0xfb, (byte) 0xff }, 64));
        assertEquals("+/8=", Base64.encodeBytes(new byte[] { (byte) 0xfb, (byte) 0xff }, 0));

        // Offset 1 and length 4 skip the leading 7 and print each byte as two lower-case digits,
        // so 0x9c gives 9c and 1 gives 01.
        assertEquals("5a3f9c01", Util_old.toHexString(new byte[] { 7, 0x5a, 0x3f, (byte) 0x9c, 1 }, 1, 4));
        assertFalse(Util_old.isAlphaNumeric("utm_source=x"));
    }
}
