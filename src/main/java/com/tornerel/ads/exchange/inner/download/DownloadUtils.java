/*
 * Tracks APK download items by key, and once a download finishes either opens the already
 * installed app or starts the system installer for the file. In installApk the key also serves as
 * the APK's file path. TaskListener drives the flow from downloader callbacks; installApk then
 * registers an InstallBroadcastReceiver for that key, which reports onInstalled and unregisters
 * itself once the matching package is added. The singleton's public context field must be set
 * before any method that starts activities, shows toasts or registers receivers.
 */
package com.tornerel.ads.exchange.inner.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.tornerel.ads.exchange.downloader.core.DownloadListener;
import com.tornerel.ads.exchange.downloader.core.DownloadTask;
import com.tornerel.ads.exchange.utils.AppUtils;
import com.tornerel.ads.exchange.utils.ExchangeLog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class DownloadUtils {

    /**
     * Download items by key; an entry is removed when installation starts or when a download
     * fails.
     */
    public HashMap<String, DownloadItem> tasks = new HashMap<>();
    /**
     * Holds at most one registered install receiver per key; it is replaced in installApk and
     * dropped when the package is added.
     */
    private HashMap<String, InstallBroadcastReceiver> receivers = new HashMap<>();
    public boolean enabled;
    /**
     * Entries are removed here on download completion or failure.
     */
    public HashMap<String, Long> downloadIds = new HashMap<>();
    public Context context;
    private static DownloadUtils instance = null;

    private DownloadUtils() {
    }

    /**
     * Returns the singleton of DownloadUtils class
     *
     * @return the singleton
     */
    public static DownloadUtils getInstance() {
        // Creates the instance lazily, once, under the class lock.
        if (instance == null) {
            synchronized (DownloadUtils.class) {
                if (instance == null) {
                    instance = new DownloadUtils();
                }
            }
        }

        return instance;
    }


    /**
     * 获取下载任务链接对应的下载任务
     */
    public final DownloadItem getTask(String key) {
        // Scans every key and returns the item for the one equal to key, or null when none
        // matches.
        DownloadItem itemResult = null;

        Iterator it = tasks.keySet().iterator();
        while (it.hasNext()) {
            String k = (String)it.next();
            if (k.equals(key)) {
                itemResult = this.tasks.get(k);
            }
        }

        return itemResult;
    }

    private InstallBroadcastReceiver getReceiver(String key) {
        InstallBroadcastReceiver receiverResult = null;

        Iterator it = receivers.keySet().iterator();
        while (it.hasNext()) {
            String k = (String)it.next();
            if (k.equals(key)) {
                receiverResult = this.receivers.get(k);
            }
        }
        return receiverResult;
    }

    /**
     * 安装APK
     */
    public final void installApk(String key) {
        // On Android N and above the file is shared through the app's FileProvider with a read
        // grant, and older versions pass a file URI; any exception, including one from
        // startActivity, reaches onInstallFailed.
        DownloadItem currentItem = getTask(key);
        try {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 判断是否是AndroidN以及更高的版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File file = new File(key);
                    Uri contentUri;
                    try {
                        // The authority is the package name plus ".msfileprovider" and must match
                        // a provider the app declares; otherwise a toast shows and the method
                        // returns before starting anything.
                        contentUri = FileProvider.getUriForFile(context, context
                                .getPackageName() + ".msfileprovider", file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
                        if (currentItem != null) {
                            currentItem.onInstallFailed(e.toString());
                        }

                        return;
                    }
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    install.setDataAndType(Uri.fromFile(new File(key)), "application/vnd.android.package-archive");
                }

                context.startActivity(install);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
                intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
                intentFilter.addDataScheme("package");
                // The receiver takes the item before it is removed from tasks, so it can still
                // report onInstalled.
                InstallBroadcastReceiver receiver = new InstallBroadcastReceiver(key, this.getTask(key));
                this.tasks.remove(key);
                // Unregisters a receiver left from an earlier install of the same key, so only one
                // listens.
                if (this.receivers.containsKey(key)) {
                    context.unregisterReceiver(this.getReceiver(key));
                    this.receivers.remove(key);
                }

                if (!this.receivers.containsKey(key)) {
                    this.receivers.put(key, receiver);
                }

                context.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            if (currentItem != null) {
                currentItem.onInstallFailed(e.toString());
            }

        }

    }

    /**
     * A file counts as valid when the package manager can read archive info from it; null info or
     * any thrown exception or error gives false.
     */
    public static boolean isApkValid(Context context, File file) {
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (info == null) {
                return false;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 应用已安装时打开app
     */
    public final boolean openApp(String key) {
        // Only a known task whose package is installed is opened, after tracking dn_open; the
        // method returns false otherwise, and also when launching throws, for example when the
        // package has no launch intent.
        DownloadItem task = this.getTask(key);

        if (task != null && AppUtils.isInstalled(context, task.getPackageName())) {
            ((DownloadItem)task).track("dn_open");

            try {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(task.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 安装监听广播
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {
        /**
         * Holds the install key passed from installApk, used to find and remove this receiver.
         */
        private String packageName;
        private DownloadItem task;

        public InstallBroadcastReceiver(String packageName, DownloadItem task) {
            this.packageName = packageName;
            this.task = task;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to PACKAGE_ADDED for the item's package, so PACKAGE_REPLACED broadcasts
            // pass the filter but fall through; on a match it unregisters through the application
            // context and drops its map entry.
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") && this.task != null && this.task.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
                ExchangeLog.log("DownloadUtils", "name is " + this.task.getPackageName());
                if (this.task != null) {
                    this.task.onInstalled();
                }

                context.getApplicationContext().unregisterReceiver(DownloadUtils.this.getReceiver(this.packageName));
                DownloadUtils.this.receivers.remove(this.packageName);
            }

        }
    }

    /**
     * 下载任务的监听: 完成后打开或安装, 失败后清理任务
     */
    public static final class TaskListener implements DownloadListener {

        final DownloadUtils downloadUtils;

        public TaskListener(DownloadUtils downloadUtils) {
            this.downloadUtils = downloadUtils;
        }

        @Override
        public final void onDownloadComplete(DownloadTask task) {

            // The download task's tag carries the same key used in tasks and downloadIds.
            String key = (String) task.tag;
            com.tornerel.ads.exchange.inner.download.DownloadItem currentItem = downloadUtils.getTask(key);
            if (currentItem != null) {
                currentItem.onDownloadFinished();
            }

            downloadUtils.downloadIds.remove(key);
            // An app that is already installed is opened instead; otherwise the automatic install
            // is tracked and the installer starts.
            if (!downloadUtils.openApp(key)) {
                if (currentItem != null) {
                    currentItem.trackInstall("install_auto");
                }
                downloadUtils.installApk(key);
            }
        }

        @Override
        public final void onDownloadFailed(DownloadTask task, String failedMsg) {
            String key = (String) task.tag;
            com.tornerel.ads.exchange.inner.download.DownloadItem currentItem = downloadUtils.getTask(key);
            if (currentItem != null) {
                currentItem.onDownloadFailed(failedMsg);
            }

            downloadUtils.downloadIds.remove(key);
            Toast.makeText(downloadUtils.context, "下载失败",
                    Toast.LENGTH_SHORT).show();
            // The item is dropped, so a retry needs a new entry in tasks.
            downloadUtils.tasks.remove(key);
        }
    }
}
