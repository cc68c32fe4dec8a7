// Stand-in for the Everyplay screen recorder (a recording device service that can't be had here): it keeps the
// recording state and, on stop, names a file in the app's cache as the recording, telling the listener each step.
package com.everyplay.Everyplay;

import android.app.Activity;

import java.io.File;

public class Everyplay {
    private static IEveryplayListener listener;
    private static Activity activity;
    private static boolean recording;
    private static String filePath;

    public static void initEveryplay(IEveryplayListener listener, Activity activity) {
        Everyplay.listener = listener;
        Everyplay.activity = activity;
        listener.onEveryplayReadyForRecording(1);
    }

    public static void startRecording() {
        if (listener == null || recording) {
            return;
        }
        recording = true;
        listener.onEveryplayRecordingStarted();
    }

    public static void stopRecording() {
        if (listener == null || !recording) {
            return;
        }
        recording = false;
        filePath = new File(activity.getCacheDir(), "everyplay_" + System.currentTimeMillis() + ".mp4").getPath();
        listener.onEveryplayRecordingStopped();
        listener.onFileReady(filePath);
    }

    public static String getFilePath() {
        return filePath;
    }

    public static boolean isRecordingSupported() {
        return listener != null;
    }
}
