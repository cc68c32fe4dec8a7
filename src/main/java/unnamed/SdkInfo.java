/*
 * Describes what an SDK exposes: name, context, channel, version code, app key, and event
 * reporting.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public interface SdkInfo {
    void reportEvents(List<NameValue> eventNames, boolean shouldInsert);

    String getSdkName();

    Context getContext();

    String getChannel();

    int getVersionCode();

    String getAppKey();
}
