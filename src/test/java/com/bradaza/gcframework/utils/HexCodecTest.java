/*
 * Checks HexCodec's text-to-hex round trip. It encodes UTF-8 bytes with its own digit table,
 * decodes an unknown pair to a space, and returns odd-length input unchanged.
 */
package com.bradaza.gcframework.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexCodecTest {
    @Test
    public void roundTripsUtf8WithTheCodesOwnDigits() {
        assertEquals("2A", HexCodec.encodeHex("A"));
        assertEquals("D9", HexCodec.encodeHex("\u007f"));
        String text = "Héllo, 世界!";
        assertEquals(text, HexCodec.decodeHex(HexCodec.encodeHex(text)));
    }

    @Test
    public void unknownPairsDecodeToASpaceAndOddInputComesBackUnchanged() {
        assertEquals("A A", HexCodec.decodeHex("2AZZ2A"));
        assertEquals("2A2", HexCodec.decodeHex("2A2"));
    }
}
