package unnamed;

import java.util.Map;

public class CodeMap {
    private static Map<String, Integer> values;

    /**
     * Returns 0 while no map has been set through setValues, or when the key is not in it.
     */
    public static int getValue(String key) {
        int value = 0;
        if (values != null && values.get(key) != null) {
            value = values.get(key);
        }
        return value;
    }

    public static void setValues(Map<String, Integer> values) {
        CodeMap.values = values;
    }
}
