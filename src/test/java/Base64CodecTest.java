/*
 * Checks Base64Codec against known short strings and against java.util.Base64 over every byte
 * value, then checks which characters needsEncoding flags.
 */
import static org.junit.Assert.*;

import java.util.Base64;

import org.junit.Test;

import unnamed.Base64Codec;

public class Base64CodecTest {

    @Test
    public void encodesWithTildeAndPaddingAndDecodesBack() {
        assertEquals("~YQ==", Base64Codec.encode("a".getBytes()));
        assertEquals("~YWI=", Base64Codec.encode("ab".getBytes()));
        assertEquals("~YWJj", Base64Codec.encode("abc".getBytes()));
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) all[i] = (byte) i;
        String encoded = Base64Codec.encode(all);
        // All 256 byte values must encode exactly as the JDK does after the '~', and must decode
        // back unchanged.
        assertEquals("~" + Base64.getEncoder().encodeToString(all), encoded);
        assertArrayEquals(all, Base64Codec.decode(encoded));
    }

    @Test
    public void decodesPlainBase64WithoutTilde() {
        assertEquals("浦发银行", new String(Base64Codec.decode("5rWm5Y+R6ZO26KGM"), java.nio.charset.StandardCharsets.UTF_8));
        // Empty input gives an empty array.
        assertEquals(0, Base64Codec.decode("").length);
    }

    @Test
    public void needsEncodingForQueryCharactersSpaceAndNonAscii() {
        assertFalse(Base64Codec.needsEncoding("600000,600036,"));
        assertFalse(Base64Codec.needsEncoding("127.0.0.1:8080"));
        // Tab is a control character and 手 lies above '~', so both are flagged just like the
        // listed symbols.
        for (String s : new String[] {"a b", "a&b", "a=b", "a?b", "a%b", "a#b", "a+b", "~a", "手", "a\tb"}) {
            assertTrue(s, Base64Codec.needsEncoding(s));
        }
    }
}
