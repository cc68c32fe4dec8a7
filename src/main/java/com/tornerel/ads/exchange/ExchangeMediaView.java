/*
 * Plays a VAST video ad in a framed layout and fires its tracking URLs as playback moves on.
 * initVideoView must run before any playback call: it builds the end-cover and bottom views from
 * the static AdInfo, starts a background cover-image load, installs the VideoView's prepared,
 * completion, error and touch listeners, and sets the video URI last. On the first prepare a 500
 * ms timer drives the progress bar and quartile reports. Start, quartile, complete and click
 * trackers each fire at most once per view through boolean flags, and detaching cancels the timer
 * and reports the ad as closed.
 */
package com.tornerel.ads.exchange;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.tornerel.ads.exchange.inner.AdActivityLauncher;
import com.tornerel.ads.exchange.inner.cache.video.VideoCache;
import com.tornerel.ads.exchange.inner.vast.TrackingHelper;
import com.tornerel.ads.exchange.inner.vast.Converter;
import com.tornerel.ads.exchange.inner.vast.model.OffsetTracking;
import com.tornerel.ads.exchange.inner.vast.model.ProgressTracking;
import com.tornerel.ads.exchange.inner.vast.model.VastAd;
import com.tornerel.ads.exchange.inner.webview.UrlHandler;
import com.tornerel.ads.exchange.inner.webview.UrlHandlingResult;
import com.tornerel.ads.exchange.util.ExchangeLog;
import com.tornerel.ads.exchange.ms.AdInfo;
import com.tornerel.ads.exchange.ms.ImageLoader;
import com.tornerel.ads.exchange.widget.BottomAdView;
import com.tornerel.ads.exchange.widget.EndCoverAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ExchangeMediaView extends FrameLayout {
    /**
     * Assigned only in initVideoView, so playVideo, pauseVideo and onVideoPause need that call
     * first; seekToComplete checks for null instead.
     */
    VideoView videoView;
    private Context context;
    VastAd vastAd;
    /**
     * Written by the background loader thread started in initVideoView and read when playback
     * completes; stays null until the load returns.
     */
    Bitmap coverBitmap;
    private ImageView muteButton;
    private ImageView pauseButton;
    private ImageView endCoverImage;
    private LinearLayout bottomView;
    private LinearLayout endCoverView;
    /**
     * Set in onPrepared, so before the first prepare the mute toggle has no effect and getDuration
     * returns -1.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True only when msResponse was present at initVideoView; on completion it selects the
     * end-cover view over the plain cover image.
     */
    private boolean hasEndCover;
    /**
     * Static, so one value is shared by every instance: the last setMSResponse call on any view
     * decides what each later initVideoView builds.
     */
    static AdInfo msResponse;
    /**
     * Guards the one-time work in onPrepared (progress timer and start trackers), because the
     * player is prepared again after a resume.
     */
    private boolean prepared;
    /**
     * Position in milliseconds to seek to on the next prepare; onVideoPause sets it, and it
     * becomes -1 once used.
     */
    private int savedPosition;
    private Timer progressTimer;
    private TimerTask progressTask;
    ProgressBar progressBar;

    private boolean muted = false;

    private boolean completionReported;
    /**
     * Gates only the VAST click trackers on the video and the cover image; the end-cover and
     * bottom views report their own trackers whatever this holds.
     */
    private boolean needReportClickTrack = true;
    /**
     * Shared by all four click paths, so only the first click on this view sends trackers,
     * whichever view received it.
     */
    boolean clickReported;
    /**
     * Read only inside initVideoView, so setNeedHandleClick has an effect only if it is called
     * before that.
     */
    private boolean needHandleClick = true;
    ExchangeRewardedVideoAdListener adListener;
    /**
     * When true, completion restarts playback instead of stopping and showing the end content.
     */
    private boolean loop = false;
    private boolean showReplay = true;
    private boolean showBottomView = false;
    private boolean showVolume = true;

    /**
     * Set on completion and cleared by playVideo; it switches playVideo to resume() and makes
     * onPrepared seek to the end instead of playing.
     */
    boolean completed;

    /**
     * One flag per quartile, so each quartile's URLs are sent at most once, even though the timer
     * checks every 500 ms.
     */
    boolean firstQuartileReported;
    boolean midPointReported;
    boolean thirdQuartileReported;

    public ExchangeMediaView(@NonNull Context context) {
        this(context, null);
    }

    public ExchangeMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExchangeMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflates the layout into this view; every findViewById call below depends on it having
        // run.
        LayoutInflater.from(context).inflate(R.layout.tornerel_ads_mediaview_layout, this);
        muteButton = findViewById(R.id.media_view_mute);
        if (!showVolume) {
            muteButton.setVisibility(GONE);
        } else {
            muteButton.setSelected(muted);
            // Toggles sound on ACTION_UP: a selected button mutes and an unselected one unmutes,
            // and setMute then flips the selection. After a prepare, selected therefore means
            // sound is on. Every touch is consumed.
            muteButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (mediaPlayer != null) {
                            try {
                                if (muteButton.isSelected()) {
                                    setMute(true);
                                } else {
                                    setMute(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return true;
                }
            });
        }

        pauseButton = findViewById(R.id.media_view_pause);
        // Replay control shown after completion: any touch action hides it and, once a player
        // exists, calls playVideo, which takes the resume path after completion.
        pauseButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pauseButton.setVisibility(GONE);
                if (mediaPlayer != null) {
                    playVideo();
                }
                return true;
            }
        });
        endCoverImage = findViewById(R.id.media_end_cover);
        // A click on the cover image opens the VAST click-through URL through a new UrlHandler
        // whose callbacks do nothing, sends the click trackers once, and notifies the listener on
        // every click.
        endCoverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlHandler.Builder builder = new UrlHandler.Builder().withSupportedActions(UrlHandler.SUPPORTED_ACTIONS);
                builder.resultListener = new UrlHandler.UrlHandlerListener() {
                    @Override
                    public void urlHandlingSucceeded(@NonNull String uri, @NonNull UrlHandlingResult result) {

                    }

                    @Override
                    public void urlHandlingFailed(@NonNull String url, @NonNull UrlHandlingResult result) {

                    }
                };
                UrlHandler urlHandler = builder.build();
                urlHandler.handleUrl(context, vastAd.clickThroughUrl);
                if (!clickReported && needReportClickTrack) {
                    TrackingHelper.trackUrls(vastAd.clickTrackings);
                    clickReported = true;
                }
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
    }

    public void registerAdListener(ExchangeRewardedVideoAdListener listener) {
        adListener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void setMSResponse(AdInfo response) {
        msResponse = response;
    }

    public void setShowReplay(boolean showReplay) {
        this.showReplay = showReplay;
    }

    public void setShowBottomView(boolean showBottomView) {
        this.showBottomView = showBottomView;
    }

    public void setShowVolume(boolean showVolume) {
        this.showVolume = showVolume;
    }

    /**
     * Returns the player's duration in milliseconds, or -1 when no player has been prepared yet or
     * the call throws.
     */
    public int getDuration() {
        int duration = -1;
        try {
            if (mediaPlayer != null) {
                duration = mediaPlayer.getDuration();
            }
        } catch (Exception e) {
        }
        return duration;
    }

    public void seekToComplete() {
        if (videoView != null) {
            // Seeking to the full length moves playback to the end; once a player is prepared, its
            // seek-complete listener then calls playVideo.
            videoView.seekTo(videoView.getDuration());
        }
    }

    public void hideVolume() {
        if (muteButton.getVisibility() == VISIBLE) {
            muteButton.setVisibility(GONE);
        }
    }

    public void playVideo() {
        // After completion stopPlayback has released the player, so resume() reopens the video and
        // leads back to onPrepared. Clearing completed first makes that onPrepared start playback
        // instead of seeking to the end.
        if (completed) {
            completed = false;
            videoView.resume();
            return;
        }
        videoView.start();
    }

    public void pauseVideo() {
        videoView.pause();
    }

    public void setMute(boolean mute) {
        // Stored even when no player exists yet, so onPrepared can apply it through
        // setMute(muted).
        muted = mute;
        if (mediaPlayer != null) {
            try {
                if (mute) {
                    // Mute sets both channels to 0; unmute sets both back to full volume (1).
                    mediaPlayer.setVolume(0f, 0f);
                    if (showVolume) {
                        muteButton.setSelected(false);
                    }
                } else {
                    mediaPlayer.setVolume(1f, 1f);
                    if (showVolume) {
                        muteButton.setSelected(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initVideoView(VastAd ad) {
        // The ad must carry a video URL, click URL and tracking lists, since the listeners set up
        // below read them without null checks.
        vastAd = ad;
        endCoverView = findViewById(R.id.end_cover_view);
        // The end-cover view is built only when an AdInfo was set beforehand; otherwise it is
        // hidden and completion falls back to the cover image.
        if (msResponse == null) {
            endCoverView.setVisibility(GONE);
        } else {
            hasEndCover = true;
            EndCoverAdView view = new EndCoverAdView(getContext());
            view.bind(msResponse.iconUrl, msResponse.title, msResponse.description, msResponse.imageUrl,
                    msResponse.rating, msResponse.buttonText, msResponse.packageName);
            endCoverView.addView(view);
        }
        // Launches the AdInfo through AdActivityLauncher and reports the AdInfo's click trackers
        // rather than the VAST ones.
        endCoverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdActivityLauncher.launch(getContext(), msResponse);
                if (adListener != null) {
                    adListener.onAdClicked();
                }
                if (!clickReported) {
                    TrackingHelper.trackUrls(Converter.toUrlList(msResponse.clickTrackers));
                    clickReported = true;
                }
            }
        });
        bottomView = findViewById(R.id.media_bottom_view);
        // The bottom view appears only if setShowBottomView(true) ran before this call and an
        // AdInfo is set; otherwise it stays hidden.
        if (!showBottomView) {
            bottomView.setVisibility(GONE);
        } else {
            if (msResponse == null) {
                bottomView.setVisibility(GONE);
            } else {
                BottomAdView bottomAdView = new BottomAdView(getContext());
                bottomAdView.bind(msResponse.iconUrl, msResponse.title, msResponse.description, msResponse.imageUrl,
                        msResponse.rating, msResponse.buttonText, msResponse.packageName);
                bottomView.addView(bottomAdView);
                bottomView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdActivityLauncher.launch(getContext(), msResponse);
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                        if (!clickReported) {
                            TrackingHelper.trackUrls(Converter.toUrlList(msResponse.clickTrackers));
                            clickReported = true;
                        }
                    }
                });
            }
        }
        if (ad != null) {
            final String url;
            // Picks the primary image, then the secondary one; when both are empty no load starts
            // and completion can show no image.
            if (!TextUtils.isEmpty(ad.primaryImageUrl)) {
                url = ad.primaryImageUrl;
            } else if (!TextUtils.isEmpty(ad.secondaryImageUrl)) {
                url = ad.secondaryImageUrl;
            } else {
                url = "";
            }
            if (!TextUtils.isEmpty(url)) {
                // The bitmap loads off the main thread. If it is still loading when playback ends,
                // the end image is not shown.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        coverBitmap = ImageLoader.loadBitmap(url);
                    }
                }).start();
            }
        }
        videoView = findViewById(R.id.media_view_videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                // The player is prepared again after a finish (for example via resume); this path
                // parks it at the end rather than replaying it.
                if (completed) {
                    mediaPlayer.seekTo(mediaPlayer.getDuration());
                    return;
                }
                if (pauseButton.getVisibility() == VISIBLE) {
                    pauseButton.setVisibility(GONE);
                }
                if (endCoverImage.getVisibility() == VISIBLE) {
                    endCoverImage.setVisibility(GONE);
                }
                if (endCoverView.getVisibility() == VISIBLE) {
                    endCoverView.setVisibility(GONE);
                }
                if (showVolume) {
                    muteButton.setVisibility(VISIBLE);
                }
                // Applies the stored mute state to this player, so a choice made before prepare,
                // or on an earlier player, carries over.
                setMute(muted);
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        ExchangeLog.debug("ExchangeMediaView", "seekComplete");
                        // This is what starts playback after the savedPosition seek below, and
                        // after seekToComplete.
                        playVideo();
                    }
                });
                ExchangeLog.debug("ExchangeMediaView", "onPrepared, duration: " + mp.getDuration());
                if (!prepared) {
                    prepared = true;
                    progressBar = ExchangeMediaView.this.findViewById(R.id.media_view_progress);
                    // The maximum is the duration in milliseconds and progress is set from the
                    // current position in the same unit, so the bar fills in step with playback.
                    progressBar.setMax(videoView.getDuration());
                    progressTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (!completed) {
                                // The TimerTask runs on the Timer's own thread, so view and player
                                // reads are posted to the main looper.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Example: at 7600 ms of a 10000 ms video, progress is
                                        // 0.76, so this tick sends any third-quartile, midpoint
                                        // and first-quartile URLs not yet sent.
                                        float progress = videoView.getCurrentPosition() / (float)videoView.getDuration();
                                        progressBar.setProgress(videoView.getCurrentPosition());
                                        // Checks run from the highest threshold down, each on its
                                        // own, so a tick that jumps past 0.25 straight to 0.5 still
                                        // reports the first quartile.
                                        if (progress >= 0.75f) {
                                            if (!thirdQuartileReported) {
                                                ExchangeLog.debug("ExchangeMediaView", "report ThirdQuartile Event");
                                                thirdQuartileReported = true;
                                                List<ProgressTracking> progressEventList = vastAd.progressTrackings;
                                                List<String> progressUrlList = new ArrayList<>();
                                                for (ProgressTracking vastEvent : progressEventList) {
                                                    // Matches fractions by exact float equality, so only
                                                    // events stored as exactly 0.75 are sent for this
                                                    // quartile.
                                                    if (vastEvent.fraction == 0.75f) {
                                                        progressUrlList.add(vastEvent.url);
                                                    }
                                                }
                                                TrackingHelper.trackUrls(progressUrlList);
                                            }
                                        }
                                        if (progress >= 0.5f) {
                                            if (!midPointReported) {
                                                ExchangeLog.debug("ExchangeMediaView", "report MidPoint Event");
                                                midPointReported = true;
                                                List<ProgressTracking> progressEventList = vastAd.progressTrackings;
                                                List<String> progressUrlList = new ArrayList<>();
                                                for (ProgressTracking vastEvent : progressEventList) {
                                                    if (vastEvent.fraction == 0.5f) {
                                                        progressUrlList.add(vastEvent.url);
                                                    }
                                                }
                                                TrackingHelper.trackUrls(progressUrlList);
                                            }
                                        }
                                        if (progress >= 0.25f) {
                                            if (!firstQuartileReported) {
                                                ExchangeLog.debug("ExchangeMediaView", "report FirstQuartile Event");
                                                firstQuartileReported = true;
                                                List<ProgressTracking> progressEventList = vastAd.progressTrackings;
                                                List<String> progressUrlList = new ArrayList<>();
                                                for (ProgressTracking vastEvent : progressEventList) {
                                                    if (vastEvent.fraction == 0.25f) {
                                                        progressUrlList.add(vastEvent.url);
                                                    }
                                                }
                                                TrackingHelper.trackUrls(progressUrlList);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    };
                    progressTimer = new Timer();
                    // First run immediately, then every 500 ms until onDetachedFromWindow cancels
                    // the timer.
                    progressTimer.schedule(progressTask, 0, 500);

                    // Report Start Events
                    List<OffsetTracking> durationEventList = vastAd.offsetTrackings;
                    List<String> durationUrlList = new ArrayList<>();
                    for (OffsetTracking vastEvent : durationEventList) {
                        // An offset of 0 marks the start events; because of the prepared guard
                        // they are sent only on the first prepare.
                        if (vastEvent.offset == 0) {
                            durationUrlList.add(vastEvent.url);
                        }
                    }
                    TrackingHelper.trackUrls(durationUrlList);
                }
                // Coming back from onVideoPause, playback seeks to the saved point and starts when
                // the seek completes. The -1 keeps later prepares from seeking there again.
                if (savedPosition > 0) {
                    ExchangeLog.debug("ExchangeMediaView", "seekTo: " + savedPosition);
                    videoView.seekTo(savedPosition);
                    savedPosition = -1;
                } else {
                    playVideo();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                ExchangeLog.debug("ExchangeMediaView", "onCompletion");
                // Set before the loop check so that the playVideo call below takes the resume
                // path.
                completed = true;
                if (!completionReported) {
                    completionReported = true;

                    // Report Complete Events
                    List<String> completeEvents = vastAd.completeTrackings;
                    TrackingHelper.trackUrls(completeEvents);
                }
                if (loop) {
                    playVideo();
                    return;
                } else {
                    // Stops and releases playback, hides the mute and bottom views, and shows the
                    // replay button if showReplay is set.
                    videoView.pause();
                    videoView.stopPlayback();
                    if (muteButton.getVisibility() == VISIBLE) {
                        muteButton.setVisibility(GONE);
                    }
                    if (bottomView.getVisibility() == VISIBLE) {
                        bottomView.setVisibility(GONE);
                    }
                    if (showReplay) {
                        pauseButton.setVisibility(VISIBLE);
                    }
                    // The end-cover view takes priority; otherwise the cover bitmap is shown if it
                    // finished loading; otherwise no end content appears.
                    if (hasEndCover) {
                        endCoverView.setVisibility(VISIBLE);
                    } else if (coverBitmap != null) {
                        endCoverImage.setVisibility(VISIBLE);
                        endCoverImage.setImageBitmap(coverBitmap);
                    }
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                ExchangeLog.debug("ExchangeMediaView", "onError: " + what + ", " + extra);
                // Returning false marks the error as not handled here, leaving it to VideoView's
                // own error handling.
                return false;
            }
        });
        // The info listener API needs Android 4.2 (API 17); the listener returns false for every
        // event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
        }
        if (needHandleClick) {
            videoView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Each touch event delivered here opens the click-through URL and notifies the
                    // listener, while trackers are still sent once.
                    UrlHandler.Builder builder = new UrlHandler.Builder().withSupportedActions(UrlHandler.SUPPORTED_ACTIONS);
                    builder.resultListener = new UrlHandler.UrlHandlerListener() {
                        @Override
                        public void urlHandlingSucceeded(@NonNull String uri, @NonNull UrlHandlingResult result) {

                        }

                        @Override
                        public void urlHandlingFailed(@NonNull String url, @NonNull UrlHandlingResult result) {

                        }
                    };
                    UrlHandler urlHandler = builder.build();
                    urlHandler.handleUrl(context, vastAd.clickThroughUrl);
                    if (!clickReported && needReportClickTrack) {
                        TrackingHelper.trackUrls(vastAd.clickTrackings);
                        clickReported = true;
                    }
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                    // Returning false leaves the event unconsumed.
                    return false;
                }
            });
        }
        // The URI is resolved through VideoCache. It is set last, so the listeners above are
        // already in place when preparation reaches onPrepared.
        videoView.setVideoURI(Uri.parse(VideoCache.getInstance().getUrl(context, vastAd.videoUrl)));
    }

    public void onVideoPause() {
        // Rewinds 2 seconds before pausing so the resume repeats a moment of video. Example: at
        // 5300 ms the saved value is 3300; at 1500 ms it clamps to 0, and onPrepared then plays
        // without seeking.
        savedPosition = videoView.getCurrentPosition() - 2000;
        savedPosition = savedPosition > 0 ? savedPosition : 0;
        pauseVideo();
        ExchangeLog.debug("ExchangeMediaView", "pause: " + savedPosition);
    }

    public void setNeedReportClickTrack(boolean needReportClickTrack) {
        this.needReportClickTrack = needReportClickTrack;
    }

    public void setNeedHandleClick(boolean needHandleClick) {
        this.needHandleClick = needHandleClick;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels both the task and its Timer so no more progress ticks reach detached views, then
        // tells the listener the ad was closed.
        if (progressTask != null) {
            ExchangeLog.debug("ExchangeMediaView", "cancel progress task");
            progressTask.cancel();
        }
        if (progressTimer != null) {
            ExchangeLog.debug("ExchangeMediaView", "cancel timer");
            progressTimer.cancel();
        }
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
