/*
 * A single process-wide instance routes ad events posted from any thread to the main thread, where
 * the event name, with or without the package prefix, selects a tracker call and a listener
 * callback. Resource folders under the resource root are reference-counted through retain and
 * release. refreshResources deletes each folder that is not held, not downloading, not on the
 * recommended list and not one of the two reserved ones. Downloads go through a DownQueue; on
 * success the archive is unpacked and its folder deleted, and the outcome is posted back to the
 * thread that started the download.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sw.playablead.app.PlayableAdListener;
import com.sw.playablead.business.recommend.models.PlayableRecommendedAd;
import com.sw.playablead.app.PlayableRewardListener;
import com.sw.playablead.scene.models.PlayableAdModel;

import com.up.ads.tool.down.DownQueue;
import com.up.ads.tool.down.ResQuest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The playable SDK's hub: the ads' listeners by key, and the events sent to them ("eventAction" in the Bundle) on
 * the main thread, with their trackers; whether a placement is served from abroad; the ads' resources, downloaded,
 * unpacked into their folder and kept while an ad holds them.
 */
public class PlayableAdManager {
    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static final PlayableAdManager instance = new PlayableAdManager();
    /**
     * Event actions may carry this prefix, and dispatch strips it before matching.
     */
    private static final String PREFIX = "com.sw.playablead.";

    /**
     * One listener per key; a second addListener with the same key replaces the first.
     */
    private final Map<String, PlayableAdListener> listeners = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Keys that are absent read as not abroad.
     */
    private final Map<String, Boolean> abroad = new ConcurrentHashMap<>();
    /**
     * A set, so adding the same tag twice keeps one copy.
     */
    private final Set<String> instances = ConcurrentHashMap.newKeySet();
    /**
     * Count of requests in progress; each onRequestStart is meant to be matched by one
     * onRequestEnd.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Hold counts per resource; refreshResources may delete a folder whose count is zero or
     * absent.
     */
    private final Map<String, Integer> holds = new ConcurrentHashMap<>();
    /**
     * Names of resources being fetched or unpacked; a name is added when its download starts and
     * removed on failure or by onDownloadComplete.
     */
    private final Set<String> downloading = ConcurrentHashMap.newKeySet();
    /**
     * File names from the latest recommended list, rebuilt in full by saveAds.
     */
    private final Set<String> recommended = ConcurrentHashMap.newKeySet();

    public static PlayableAdManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Stores the context that the download callbacks later fetch from AppContextHolder.
        AppContextHolder.init(context);
    }

    public void addListener(String key, PlayableAdListener listener) {
        listeners.put(key, listener);
    }

    public void removeListener(String key) {
        listeners.remove(key);
    }

    /** The ad under this key (its resource) is no longer shown. */
    public void release(String adKey) {
        // Treats the ad key as a resource id and drops one hold.
        releaseResource(adKey);
    }

    public void setEnv(String key, boolean isAbroad) {
        abroad.put(key, isAbroad);
    }

    public boolean isAbroad(String key) {
        Boolean value = key == null ? null : abroad.get(key);
        return value != null && value;
    }

    public void addInstance(String tag) {
        instances.add(tag);
    }

    public void removeInstance(String tag) {
        instances.remove(tag);
    }

    public void onRequestStart() {
        requests.incrementAndGet();
    }

    public void onRequestEnd() {
        requests.decrementAndGet();
    }

    public synchronized void retainResource(String id) {
        if (id != null) {
            // Synchronized because the read and the put are two separate steps; for example, 2
            // holds become 3.
            holds.put(id, (holds.containsKey(id) ? holds.get(id) : 0) + 1);
        }
    }

    public synchronized void releaseResource(String id) {
        if (id != null && holds.containsKey(id)) {
            // Never goes below zero, so an extra release leaves 0; an id that was never retained
            // stays absent.
            holds.put(id, Math.max(0, holds.get(id) - 1));
        }
    }

    /** Gives back the holds a loader kept, each as many times as it counted. */
    public void releaseResources(HashMap<String, Integer> counts) {
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            // {"a":2} calls releaseResource("a") twice, and a count of zero or less releases
            // nothing.
            for (int i = 0; i < e.getValue(); i++) {
                releaseResource(e.getKey());
            }
        }
    }

    public boolean isDownloading(String id) {
        return downloading.contains(id);
    }

    public void onDownloadComplete(String id) {
        downloading.remove(id);
    }

    /** Deletes the resource folders no ad holds any more. */
    public void refreshResources(Context context) {
        if (context == null) {
            return;
        }
        // Each direct child of the root is one resource folder named by its id; listFiles gives
        // null when the root is missing, which ends the loop at once.
        File[] dirs = new File(CachePaths.getResourceRoot(context)).listFiles();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            String id = dirs[i].getName();
            Integer held = holds.get(id);
            // "temp" and "config" are the SDK's own folders and are never removed here.
            if (!id.equals("temp") && !id.equals("config") && !downloading.contains(id) && !recommended.contains(id)
                    && (held == null || held == 0)) {
                AdCacheUtils.deleteFile(dirs[i].getPath());
            }
        }
    }

    /** The recommended ads of the list: their resources are kept. */
    public void saveAds(Context context, List<PlayableRecommendedAd> ads) {
        // Cleared first, so ads dropped from the new list lose their protection at the next
        // refresh.
        recommended.clear();
        for (int i = 0; ads != null && i < ads.size(); i++) {
            // A null list leaves the set empty.
            recommended.add(ads.get(i).getFileName());
        }
    }

    /** Unpacks a downloaded recommended ad's archive into its folder under the root; 0 when that worked. */
    public int parseFileResult(Context context, ResQuest request, String root) {
        try {
            File archive = new File(request.savepath);
            // Unpacks into root/<request.name>, the same name that refreshResources and the
            // downloading set use as the id.
            unzip(archive, new File(root, request.name));
            // After a successful unpack, the archive's whole parent folder is deleted, not only
            // the archive; a failed unpack leaves it in place.
            AdCacheUtils.deleteFile(archive.getParent());
            return 0;
        } catch (Exception e) {
            PlayableLog.log("cannot unpack " + request.savepath + ": " + e, true);
            // Any exception, such as a corrupt zip, returns -1 after logging.
            return -1;
        }
    }

    /**
     * Downloads the resource archive in the background and unpacks it (a zip) into the resource's folder; the
     * callback runs on the caller's thread, as the loader's other steps do.
     */
    public void download(ResQuest request, String placement, final DownloadCallback callback) {
        // Marked before queueing, so refreshResources leaves the resource's folder alone while it
        // is fetched and unpacked.
        downloading.add(request.name);
        // A thread without a Looper cannot receive posts, so the callbacks then go to the main
        // thread.
        final Handler caller = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        request.processCallback = new DownQueue.DownCallback() {
            @Override
            public void onReceive(long downloaded, long total, long speed) {
            }

            @Override
            public void onDownSuccess(ResQuest done) {
                // Without a stored context, for example when init never ran, the unpack is skipped
                // and the download is reported as failed.
                Context context = AppContextHolder.getContext();
                report(caller, context != null && parseFileResult(context, done, CachePaths.getResourceRoot(context)) == 0,
                        done, callback);
            }

            @Override
            public void onDownFail(Exception e, int retries, ResQuest failed) {
                PlayableLog.log("download failed: " + failed.url + " " + e, true);
                // The failure path also goes through report, so the downloading mark is cleared.
                report(caller, false, failed, callback);
            }
        };
        DownQueue queue = new DownQueue();
        queue.addDownResQuest(request);
        queue.start();
    }

    private void report(Handler caller, final boolean unpacked, final ResQuest request, final DownloadCallback callback) {
        if (!unpacked) {
            // On success the mark stays until onDownloadComplete is called, so the new folder
            // survives refreshes until the caller confirms it.
            downloading.remove(request.name);
        }
        caller.post(new Runnable() {
            @Override
            public void run() {
                // onResult gets the request on success, and onDone alone signals failure; each
                // report posts exactly one of them.
                if (unpacked) {
                    callback.onResult(request);
                } else {
                    callback.onDone();
                }
            }
        });
    }

    private static void unzip(File archive, File dir) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(archive))) {
            // Each entry's name is taken as a path under dir, and directory entries only create
            // folders.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made first because a zip can list a file before its folder.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(zip, out);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the current entry, since ZipInputStream limits each read
        // to one entry.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    public void sendEvent(final Context context, final String key, final Bundle data) {
        // Because the event is posted, listeners and trackers run on the main thread, after
        // sendEvent has returned.
        main.post(new Runnable() {
            @Override
            public void run() {
                dispatch(context, key, data);
            }
        });
    }

    private void dispatch(Context context, String key, Bundle data) {
        // A missing action gives "", which reaches the default branch and is logged.
        String action = data.getString("eventAction", "");
        PlayableAdModel model = data.getParcelable("model");
        // The model's traceExtra is passed to the trackers as the cp ad id, and is null without a
        // model.
        String cpAdId = model == null ? null : model.traceExtra;
        PlayableAdListener listener = key == null ? null : listeners.get(key);
        // "com.sw.playablead.clicked" and "clicked" both reach the clicked case.
        switch (action.startsWith(PREFIX) ? action.substring(PREFIX.length()) : action) {
            case "loaded":
                // Load events have no tracker call, only the listener callback.
                if (listener != null) listener.onAdLoaded();
                break;
            case "loadFailed":
                if (listener != null) listener.onAdLoadFailed();
                break;
            case "played":
                // Tracking happens even when no listener is registered, and before the listener is
                // told.
                if (model != null) PlayableEventTracker.trackShow(context, model, cpAdId);
                if (listener != null) listener.onAdDisplayed();
                break;
            case "clicked":
                if (model != null) PlayableEventTracker.trackClick(context, model, data.getString("status"), cpAdId);
                if (listener != null) listener.onAdClicked();
                break;
            case "close":
                if (model != null) PlayableEventTracker.trackClose(context, model, cpAdId);
                if (listener != null) listener.onAdClosed();
                break;
            case "reward":
                if (model != null) PlayableEventTracker.trackRewardOk(context, model, cpAdId);
                // Reward callbacks go only to listeners that implement the reward interface; other
                // listeners get nothing.
                if (listener instanceof PlayableRewardListener) ((PlayableRewardListener) listener).onAdReward();
                break;
            case "noReward":
                if (model != null) PlayableEventTracker.trackRewardNok(context, model, cpAdId);
                // The reason is read from the bundle and may be null.
                if (listener instanceof PlayableRewardListener) {
                    ((PlayableRewardListener) listener).onAdNoReward(data.getString("reason"));
                }
                break;
            default:
                PlayableLog.log("unknown event " + action, true);
        }
    }
}
