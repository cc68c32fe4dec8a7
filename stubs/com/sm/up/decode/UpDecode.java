// Stand-in for the UP SDK's payload codec (a native library that can't be had here): its server answers are plain
// text here, so it leaves text as it is.
package com.sm.up.decode;

import android.content.Context;

public class UpDecode {
    public static void initWithContext(Context context) {
    }

    public static String encodeTextForString(String text, String key) {
        return text;
    }

    public static String decodeTextForString(String text, String key) {
        return text;
    }
}
