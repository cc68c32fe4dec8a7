// Stand-in for the UP SDK's payload codec (a native library that can't be had here): its server answers are plain
// text here, so it leaves text as it is.
package com.sm.up.decode;

public class UpDecode {
    public static String decodeTextForString(String text, String key) {
        return text;
    }
}
