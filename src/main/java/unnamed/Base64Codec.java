/*
 * Converts bytes to and from standard Base64 text. encode always puts '~' in front and pads the
 * last group with '='. decode accepts text with or without that prefix. needsEncoding reports
 * whether a string holds any space, control, non-ASCII or query-style character.
 */
package unnamed;

/**
 * Base64 编解码（标准字母表，'=' 补齐），供 CLDC 1.1 使用。
 * 以 '~' 开头的值是 Base64 编码的 UTF-8 文本：decode 跳过开头的 '~'，encode 在结果前加上 '~'。
 */
public final class Base64Codec {

	private static final String ALPHABET =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	//*==============================================================*

	public static String encode(byte[] data) {

		// An empty array skips the loop and returns just "~".
		StringBuffer buf = new StringBuffer("~");

		for (int i = 0; i < data.length; i += 3) {

			// Packs up to three bytes into a 24-bit number and leaves missing bytes zero. For "a",
			// n is 0x610000: its top two 6-bit groups, 24 and 16, give "YQ", and the two absent
			// bytes give "==", so the result is "~YQ==".
			int n = (data[i] & 0xff) << 16;

			if (i + 1 < data.length) n |= (data[i + 1] & 0xff) << 8;

			if (i + 2 < data.length) n |= data[i + 2] & 0xff;

			buf.append(ALPHABET.charAt((n >> 18) & 63));

			buf.append(ALPHABET.charAt((n >> 12) & 63));

			buf.append(i + 1 < data.length ? ALPHABET.charAt((n >> 6) & 63) : '=');

			buf.append(i + 2 < data.length ? ALPHABET.charAt(n & 63) : '=');

		}

		return buf.toString();

	}

	//*==============================================================*

	public static byte[] decode(String s) {

		int start = s.startsWith("~") ? 1 : 0;

		// Characters outside the alphabet, such as line breaks, are skipped; '=' ends the data.
		byte[] out = new byte[(s.length() - start) * 3 / 4];

		// n collects 6 bits per character. Once 8 or more bits are pending, the top 8 become one
		// byte and the cast keeps only those, so bits pushed far to the left in n never matter.
		int len = 0, bits = 0, n = 0;

		for (int i = start; i < s.length(); i++) {

			char c = s.charAt(i);

			// Padding and anything after it are ignored.
			if (c == '=') break;

			int v = ALPHABET.indexOf(c);

			if (v == -1) continue;

			n = (n << 6) | v;

			bits += 6;

			if (bits >= 8) {

				bits -= 8;

				out[len++] = (byte) (n >> bits);

			}

		}

		byte[] result = new byte[len];

		System.arraycopy(out, 0, result, 0, len);

		return result;

	}

	//*==============================================================*

	public static boolean needsEncoding(String s) {

		for (int i = 0; i < s.length(); i++) {

			char c = s.charAt(i);

			// c <= ' ' catches space and control characters, c > '~' catches DEL and every
			// non-ASCII character, and the listed symbols are caught too; an empty string returns
			// false.
			if (c <= ' ' || c > '~' || "&=?%#+~".indexOf(c) != -1) return true;

		}

		return false;

	}

}
