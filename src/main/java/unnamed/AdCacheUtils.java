package unnamed;

import java.util.Locale;

public class AdCacheUtils {
    /** The number with two decimals, as the touch trace sends it. */
    public static String formatFloat(float value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
