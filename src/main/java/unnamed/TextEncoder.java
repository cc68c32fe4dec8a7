package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class TextEncoder {
    /** The text as one line of Base64, for sending in a request parameter. */
    public static String encode(String text) {
        // NO_WRAP keeps line breaks out of the result. A null text throws.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
