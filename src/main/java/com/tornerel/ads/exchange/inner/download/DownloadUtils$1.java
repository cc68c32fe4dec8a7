package com.tornerel.ads.exchange.inner.download;

import android.widget.Toast;

import com.tornerel.ads.exchange.downloader.core.DownloadListener;
import com.tornerel.ads.exchange.downloader.core.DownloadTask;

/**
 * 下载任务的监听: 完成后打开或安装, 失败后清理任务
 */
public final class DownloadUtils$1 implements DownloadListener {

    final DownloadUtils downloadUtils;

    public DownloadUtils$1(DownloadUtils downloadUtils) {
        this.downloadUtils = downloadUtils;
    }

    @Override
    public final void onDownloadComplete(DownloadTask task) {

        String key = (String) task.tag;
        com.tornerel.ads.exchange.inner.download.DownloadItem currentItem = downloadUtils.getTask(key);
        if (currentItem != null) {
            currentItem.onDownloadFinished();
        }

        downloadUtils.downloadIds.remove(key);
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
        downloadUtils.tasks.remove(key);
    }
}
