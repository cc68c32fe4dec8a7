// Stand-in for the Douyin open SDK's API handler (the SDK and the Douyin app can't be had here). It asks the package
// manager whether the Douyin app is installed and new enough, hands a share request to that app as an intent, and
// reads the app's answer to an entry activity from the intent's extras: "douyin.type" (4 for a share),
// "douyin.error_code" and "douyin.state".
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

public class ApiHandler {
    static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    /** The first Douyin version code taken to support sharing. */
    static final int MIN_SHARE_VERSION = 100;

    private final Context context;

    ApiHandler(Context context) {
        this.context = context;
    }

    private PackageInfo douyin() {
        try {
            return context.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isAppInstalled() {
        return douyin() != null;
    }

    public boolean isShareSupported() {
        PackageInfo info = douyin();
        return info != null && info.versionCode >= MIN_SHARE_VERSION;
    }

    public boolean share(Share.Request request) {
        Object media = request.content == null ? null : request.content.media;
        java.util.ArrayList<String> paths = media instanceof VideoObject ? ((VideoObject) media).paths
                : media instanceof ImageObject ? ((ImageObject) media).paths : null;
        if (paths == null || !isShareSupported()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(DOUYIN_PACKAGE)
                .putStringArrayListExtra("douyin.paths", paths)
                .putExtra("douyin.media_type", request.type)
                .putExtra("douyin.entry", context.getPackageName() + "/" + request.entryClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    public boolean handleIntent(Intent intent, EventHandler handler) {
        if (intent == null || !intent.hasExtra("douyin.type")) {
            handler.onErrorIntent(intent);
            return false;
        }
        if (intent.getIntExtra("douyin.type", 0) == 4) {
            Share.Response response = new Share.Response();
            response.errorCode = intent.getIntExtra("douyin.error_code", 0);
            response.state = intent.getStringExtra("douyin.state");
            handler.onResp(response);
        } else {
            handler.onReq(new BaseReq());
        }
        return true;
    }
}
