/*
 * Process-wide SDK singleton. init builds it once: the constructor prepares the shared preferences
 * and starts the play-time recorder when that feature is enabled, and init then replaces the
 * default SDK name with a resource value. getInstance throws until init has finished assigning the
 * instance.
 */
package unnamed;

import android.content.Context;

public class SdkConfig extends AdsSdkBase {
    private static SdkConfig instance;
    private static String sdkName;

    static {
        SdkConfig.sdkName = "GameSdk";
    }

    protected SdkConfig(Context context, SdkOptions options) {
        super(context, options);
        // The instance is assigned only after this constructor returns, so code running on this
        // thread inside initModules cannot use getInstance.
        this.initModules(context);
    }

    public static SdkConfig getInstance() {
        if(SdkConfig.instance == null) {
            throw new IllegalArgumentException("GameSdk not init");
        }

        return SdkConfig.instance;
    }

    public static void init(Context context, SdkOptions option) {
        if(SdkConfig.instance == null) {
            synchronized(SdkConfig.class) {
                if(SdkConfig.instance == null) {
                    SdkConfig.instance = new SdkConfig(context, option);
                    SdkConfig.loadSdkName(context);
                }
            }
        }

    }

    private static void loadSdkName(Context context) {
        if(context != null) {
            try {
                // Any failure to resolve or read the resource is ignored, leaving the name
                // "GameSdk".
                SdkConfig.sdkName = context.getResources().getString(CodeMap.getValue("sdk_name"));
            }
            catch(Throwable e) {
            }
        }
    }

    private void initModules(Context context) {
        SdkContextPrefs.getInstance(context);
        // The recorder starts only when the feature config enables play time.
        if(GameFeatureConfig.getInstance().isPlayTimeEnabled()) {
            GamePlayTimeRecorder.startRecorder(context);
        }

        this.onInitComplete();
    }

    @Override
    public String getSdkName() {
        return SdkConfig.sdkName;
    }

    @Override
    public int getSdkType() {
        return 102;
    }

    @Override
    protected BaseSettings createSettings() {
        return new GameFeatureConfig(this);
    }

    public void onInitComplete() {
    }
}
