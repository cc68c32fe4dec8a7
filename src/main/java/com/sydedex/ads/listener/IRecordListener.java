package com.sydedex.ads.listener;

/**
 * The game's screen-recording callbacks, as the recorder gives them.
 */
public interface IRecordListener {
    void onEveryplayShown();

    void onEveryplayHidden();

    /**
     * enabled is an int, as the recorder gives it, not a boolean.
     */
    void onEveryplayReadyForRecording(int enabled);

    void onEveryplayRecordingStarted();

    void onEveryplayRecordingStopped();

    void onEveryplayThumbnailReadyAtTextureId(int textureId, int portraitMode);

    void onFileReady(String filePath);
}
