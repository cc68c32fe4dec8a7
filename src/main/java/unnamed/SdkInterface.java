package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * What an SDK entry point offers to the settings and to the app.
 */
public interface SdkInterface extends AppDataProvider, ActivityHooks.ContextListener {
    String getAppId();

    int getSdkType();

    void setCommonParams(Map<String, String> params);

    /**
     * Starts the entry point with the context and the options map passed at init.
     */
    void onSdkInitWithParams(Context context, Map<String, String> options);
}
