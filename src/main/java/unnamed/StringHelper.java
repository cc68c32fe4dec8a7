package unnamed;

public class StringHelper {
    /** Null equals only null. */
    public static boolean isEqual(String a, String b) {
        // Empty text and null are not equal, and case matters.
        return a == null ? b == null : a.equals(b);
    }
}
