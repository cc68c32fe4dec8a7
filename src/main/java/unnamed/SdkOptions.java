/*
 * Immutable start-up values made with the nested Builder. The three keys are constructor
 * arguments, while the channel is optional and stays null unless channel() is called. For example,
 * new Builder("k", "d", "a").channel("c").build() gives getAppKey "k" and getChannel "c". The
 * name, id, secret and debug getters return fixed values that the builder cannot change.
 */
package unnamed;

/**
 * The keys and channel that the game starts the SDK with.
 */
public class SdkOptions {
    private final String appKey;
    private final String appKeyDouyin;
    private final String adAppKey;
    private final String channel;

    private SdkOptions(Builder builder) {
        this.appKey = builder.appKey;
        this.appKeyDouyin = builder.appKeyDouyin;
        this.adAppKey = builder.adAppKey;
        this.channel = builder.channel;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppKeyDouyin() {
        return appKeyDouyin;
    }

    public String getAdAppKey() {
        return adAppKey;
    }

    public String getChannel() {
        return channel;
    }

    /** The builder sets no app name, id or secret. */
    public String getAppName() {
        return null;
    }

    public int getAppId() {
        return 0;
    }

    public String getAppSecret() {
        return null;
    }

    public boolean isDebug() {
        return false;
    }

    public static class Builder {
        private final String appKey;
        private final String appKeyDouyin;
        private final String adAppKey;
        private String channel;

        public Builder(String appKey, String appKeyDouyin, String adAppKey) {
            this.appKey = appKey;
            this.appKeyDouyin = appKeyDouyin;
            this.adAppKey = adAppKey;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            // Returning the builder lets calls be chained before build().
            return this;
        }

        public SdkOptions build() {
            return new SdkOptions(this);
        }
    }
}
