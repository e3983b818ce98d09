/*
 * Shared log-format constants: a separator followed by a newline, a start marker, the fallback
 * file-name prefix, and the header marker bytes.
 */
package com.taobao.tao.log;

public class TLogConstants {
    public static char separatorChar = 0x03;
    public static char newlineChar = 0x0A;
    public static String separatorPair = String.format("%c%c", separatorChar, newlineChar);
    public static char startChar = 0x01;
    public static String appName = "EXAMPLEAPP";
    public static final byte[] magicBytes = new byte[]{0x4D, 0x4F, 0x54, 0x55};
}
