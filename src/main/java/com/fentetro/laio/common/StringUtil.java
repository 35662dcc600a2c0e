/*
 * Converts bytes to uppercase hex text, two characters per byte, so for example the bytes 0x1F and
 * 0xA0 give "1FA0".
 */
package com.fentetro.laio.common;

public class StringUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Two hex digits a byte, high nibble first.
     */
    public static String byte2HexStr(byte[] b) {
        char[] out = new char[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            // The mask removes sign extension: (byte)0xA0 >> 4 is -6, and & 0x0F gives 10, which
            // is 'A'.
            out[i * 2] = HEX[(b[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[b[i] & 0x0F];
        }
        return new String(out);
    }
}
