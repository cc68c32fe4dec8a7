// Stand-in for the Douyin open SDK's callback interface of an entry activity.
package unnamed;

import android.content.Intent;

public interface EventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}
