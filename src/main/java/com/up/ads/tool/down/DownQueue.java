/*
 * Keeps a first-in, first-out list of download requests and drops duplicate URLs. start() drains
 * the list on one background thread. That thread takes each request through next() under the same
 * lock, streams its URL into the save path, and reports progress, success or failure to the
 * request's callback on that thread. start sets downing and next clears it once the list is empty,
 * both under the lock, so at most one drainer runs at a time. A request added after the drainer
 * stops waits for another start call.
 */
package com.up.ads.tool.down;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * Downloads its requests one after another, in the background, each telling its callback the progress and the end.
 */
public class DownQueue {
    public interface DownCallback {
        void onReceive(long downloaded, long total, long speed);

        void onDownSuccess(ResQuest request);

        void onDownFail(Exception e, int retries, ResQuest request);
    }

    private final LinkedList<ResQuest> queue = new LinkedList<>();
    /**
     * Volatile so isDowning sees the worker thread's change without taking the lock.
     */
    private volatile boolean downing;

    /**
     * Only requests still waiting are compared; the one being downloaded has already left the
     * list, so its URL can be queued again.
     */
    public synchronized void addDownResQuest(ResQuest request) {
        for (ResQuest queued : queue) {
            if (queued.url != null && queued.url.equals(request.url)) {
                return;
            }
        }
        queue.add(request);
    }

    public boolean isDowning() {
        return downing;
    }

    public synchronized boolean isHasNext() {
        return !queue.isEmpty();
    }

    public synchronized void deleteDownResquest(String url) {
        // Iterates a copy, because removing from the list while iterating it would throw
        // ConcurrentModificationException.
        for (ResQuest queued : new LinkedList<>(queue)) {
            if (queued.url != null && queued.url.equals(url)) {
                queue.remove(queued);
            }
        }
    }

    /** Starts working through the queue, unless it is already. */
    public synchronized void start() {
        if (downing || queue.isEmpty()) {
            return;
        }
        downing = true;
        new Thread("DownQueue") {
            @Override
            public void run() {
                for (ResQuest request; (request = next()) != null; ) {
                    try {
                        download(request);
                        if (request.processCallback != null) {
                            request.processCallback.onDownSuccess(request);
                        }
                    } catch (Exception e) {
                        if (request.processCallback != null) {
                            request.processCallback.onDownFail(e, request.retryTimes, request);
                        }
                    }
                }
            }
        }.start();
    }

    private synchronized ResQuest next() {
        ResQuest request = queue.poll();
        if (request == null) {
            downing = false;
        }
        return request;
    }

    private static void download(ResQuest request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        File target = new File(request.savepath);
        target.getParentFile().mkdirs();
        long start = System.currentTimeMillis();
        long done = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                if (request.processCallback != null) {
                    // Elapsed time is at least 1 ms so the division never hits zero; speed is in
                    // bytes per second, for example 4096 bytes after 500 ms gives 8192.
                    long elapsed = Math.max(1, System.currentTimeMillis() - start);
                    request.processCallback.onReceive(done, request.fileSize, done * 1000 / elapsed);
                }
            }
        }
    }
}
