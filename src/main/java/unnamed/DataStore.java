package unnamed;

import java.util.Map;

/**
 * The ad engine of one placement: it loads, tells readiness and expiry, shows, and is released.
 */
public abstract class DataStore {
    public abstract boolean isReady(String placement);

    public abstract void show(String placement, int adType);

    public abstract Map<String, Object> getOfferInfo(String placement);

    /**
     * notifyResult asks for one loaded or loadFailed event for this load.
     */
    public abstract void load(String placement, int adType, boolean notifyResult);

    public abstract void release();

    public abstract boolean remove(String key);

    public abstract void setExtraData(String placement, String extraData);
}
