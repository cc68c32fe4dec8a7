package unnamed;

import java.util.Map;

/**
 * Abstract key-value storage. Subclasses decide how values are persisted.
 */
public abstract class DataStore {
    public abstract boolean contains(String key);

    public abstract void putInt(String key, int value);

    public abstract Map<String, Object> getMap(String key);

    /**
     * needClear is passed through for the subclass to interpret.
     */
    public abstract void putIntWithFlag(String key, int value, boolean needClear);

    public abstract void clear();

    public abstract boolean remove(String key);

    public abstract void putString(String key, String value);
}
