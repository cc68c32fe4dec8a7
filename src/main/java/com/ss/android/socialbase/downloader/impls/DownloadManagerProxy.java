/*
 * Exposes the download engine across the AIDL boundary by forwarding each DownloadAidlService call
 * to one LocalDownloadProxy, created with true when this stub is constructed. Parameters with
 * AIDL-specific types (the task and the listeners) are converted through AidlConverter before
 * forwarding. Ids, strings, DownloadInfo objects and the Notification pass through unchanged. When
 * the delegate is null, void methods do nothing and query methods return a neutral value of 0,
 * false or null. No state is kept here beyond the delegate, so any required call order comes from
 * the proxy.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;

import com.ss.android.socialbase.downloader.downloader.DownloadAidlService;
import com.ss.android.socialbase.downloader.downloader.DownloadProxy;
import com.ss.android.socialbase.downloader.listener.AidlListener;
import com.ss.android.socialbase.downloader.model.AidlDownloadTask;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.utils.AidlConverter;

import java.util.List;

public class DownloadManagerProxy extends DownloadAidlService.Stub {
    private static final String TAG = DownloadManagerProxy.class.getSimpleName();
    /**
     * Built once per stub instance and shared by every call on it; each method reads it under a
     * null check.
     */
    private final DownloadProxy delegate = new LocalDownloadProxy(true);

    @Override
    public void tryDownload(AidlDownloadTask task) {
        if (this.delegate != null) {
            this.delegate.tryDownload(AidlConverter.toDownloadTask(task));
        }
    }

    @Override
    public void pause(int i) {
        if (this.delegate != null) {
            this.delegate.pause(i);
        }
    }

    @Override
    public void cancel(int i) {
        if (this.delegate != null) {
            this.delegate.cancel(i);
        }
    }

    @Override
    public boolean canResume(int i) {
        // A null delegate is reported as not resumable rather than throwing. The same pattern
        // gives 0 for byte counts, status and id lookups, and null for info and list lookups.
        return this.delegate == null ? false : this.delegate.canResume(i);
    }

    @Override
    public void resume(int i) {
        if (this.delegate != null) {
            this.delegate.resume(i);
        }
    }

    @Override
    public void restart(int i) {
        if (this.delegate != null) {
            this.delegate.restart(i);
        }
    }

    @Override
    public void pauseAll() {
        if (this.delegate != null) {
            this.delegate.pauseAll();
        }
    }

    @Override
    public long getCurBytes(int i) {
        return this.delegate == null ? 0 : this.delegate.getCurBytes(i);
    }

    @Override
    public int getStatus(int i) {
        return this.delegate == null ? 0 : this.delegate.getStatus(i);
    }

    @Override
    public boolean isDownloading(int i) {
        return this.delegate == null ? false : this.delegate.isDownloading(i);
    }

    @Override
    public DownloadInfo getDownloadInfo(int i) {
        return this.delegate == null ? null : this.delegate.getDownloadInfo(i);
    }

    @Override
    public int getDownloadId(String str, String str2) {
        return this.delegate == null ? 0 : this.delegate.getDownloadId(str, str2);
    }

    @Override
    public DownloadInfo findDownloadInfo(String str, String str2) {
        return this.delegate == null ? null : this.delegate.findDownloadInfo(str, str2);
    }

    @Override
    public List<DownloadInfo> getDownloadInfoList(String str) {
        return this.delegate == null ? null : this.delegate.getDownloadInfoList(str);
    }

    @Override
    public List<DownloadInfo> getFailedDownloadInfos(String str) {
        return this.delegate == null ? null : this.delegate.getFailedDownloadInfos(str);
    }

    @Override
    public void restartAllFailed(List<String> list) {
        if (this.delegate != null) {
            this.delegate.restartAllFailed(list);
        }
    }

    @Override
    public void clearDownloadData(int i) {
        if (this.delegate != null) {
            this.delegate.clearDownloadData(i);
        }
    }

    @Override
    public void forceDownload(int i) {
        if (this.delegate != null) {
            this.delegate.forceDownload(i);
        }
    }

    @Override
    public void retryDelay(int i) {
        if (this.delegate != null) {
            this.delegate.retryDelay(i);
        }
    }

    @Override
    public void addListener(int i, AidlListener listener) {
        if (this.delegate != null) {
            // The AIDL listener is wrapped by AidlConverter.toListener first, so the proxy is
            // given the converted object, not the AIDL one.
            this.delegate.addListener(i, AidlConverter.toListener(listener));
        }
    }

    @Override
    public boolean updateDownloadInfo(DownloadInfo downloadInfo) {
        return this.delegate == null ? false : this.delegate.updateDownloadInfo(downloadInfo);
    }

    @Override
    public void startForeground(int i, Notification notification) {
        if (this.delegate != null) {
            this.delegate.startForeground(i, notification);
        }
    }

    @Override
    public void stopForeground(boolean z) {
        if (this.delegate != null) {
            // The caller's flag goes in as the second argument and true is always supplied as the
            // first; this interface gives no way to pass false there.
            this.delegate.stopForeground(true, z);
        }
    }

    @Override
    public boolean isServiceForeground() {
        return this.delegate == null ? false : this.delegate.isServiceForeground();
    }

    @Override
    public List<DownloadInfo> getUnCompletedDownloadInfos(String str) {
        return this.delegate == null ? null : this.delegate.getUnCompletedDownloadInfos(str);
    }

    @Override
    public void clearNotification(int i) {
        if (this.delegate != null) {
            this.delegate.clearNotification(i);
        }
    }

    @Override
    public void setListener(int i, AidlListener listener) {
        if (this.delegate != null) {
            // Routed to the proxy's addListener exactly as addListener above is, so setListener
            // takes the same path rather than a separate one.
            this.delegate.addListener(i, AidlConverter.toListener(listener));
        }
    }

    @Override
    public boolean isRunning(int i) {
        return this.delegate == null ? false : this.delegate.isRunning(i);
    }

    @Override
    public void resetStatus(int i) {
        if (this.delegate != null) {
            this.delegate.resetStatus(i);
        }
    }

    @Override
    public boolean isServiceAlive() {
        return this.delegate == null ? false : this.delegate.isServiceAlive();
    }

    @Override
    public void notifyCompleted(int i) {
        if (this.delegate != null) {
            this.delegate.notifyCompleted(i);
        }
    }
}
