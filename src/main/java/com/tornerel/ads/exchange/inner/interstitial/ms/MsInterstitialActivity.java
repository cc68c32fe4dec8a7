/*
 * Shows an interstitial described by a serialized AdInfo. launch passes the body string, and
 * onCreate parses it into the static response and also uses it as the adKey for ListenerRegistry.
 * Creative type 1 shows an image loaded on a background thread above a BottomAdView info strip.
 * Type 2 plays an ExchangeMediaView video whose countdown runs on a one-second Timer: skip appears
 * after five seconds, and close appears once the elapsed time reaches the duration; any other type
 * finishes at once. onPause and onResume freeze and restore the countdown by shifting startTime,
 * and when the activity is finishing, onPause fires onAdClosed, sends the close trackers and
 * removes the listener.
 */
package com.tornerel.ads.exchange.inner.interstitial.ms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerel.ads.exchange.ExchangeAdError;
import com.tornerel.ads.exchange.ExchangeAdListener;
import com.tornerel.ads.exchange.ExchangeMediaView;
import com.tornerel.ads.exchange.ExchangeRewardedVideoAdListener;
import com.tornerel.ads.exchange.R;
import com.tornerel.ads.exchange.RewardItem;
import com.tornerel.ads.exchange.inner.AdActivityLauncher;
import com.tornerel.ads.exchange.inner.ListenerRegistry;
import com.tornerel.ads.exchange.inner.vast.TrackingHelper;
import com.tornerel.ads.exchange.inner.vast.Converter;
import com.tornerel.ads.exchange.ms.AdInfo;
import com.tornerel.ads.exchange.ms.ImageLoader;
import com.tornerel.ads.exchange.widget.BottomAdView;

import java.util.Timer;
import java.util.TimerTask;

public class MsInterstitialActivity extends Activity {
    /**
     * The raw creative body serves as both the parse input and the key for every ListenerRegistry
     * lookup and removal.
     */
    String adKey;
    /**
     * Limits click trackers to one report for each activity instance.
     */
    boolean clicked;
    private FrameLayout rootLayout;
    LinearLayout imageContent;
    private LinearLayout bottomView;
    ImageView closeButton;
    private TextView timeText;
    ImageView skipButton;
    ImageView muteButton;
    LinearLayout progressRoot;
    private Timer timer;
    private TimerTask timerTask;
    ExchangeMediaView mediaView;
    /**
     * Set by the skip button, so onResume does not restart a countdown the user skipped.
     */
    boolean skipped;
    private boolean wasPaused;
    /**
     * Video length in whole seconds; it stays -1 until the media view reports a non-negative
     * duration, and each timer tick returns early while it is -1.
     */
    private int duration = -1;
    /**
     * The wall-clock time in milliseconds when playback was counted as starting; onResume moves it
     * forward so that paused time is not counted.
     */
    private long startTime;
    private long pausedElapsed = 0;
    /**
     * Static, so all instances share it and each onCreate overwrites it.
     */
    static AdInfo response;

    public static void launch(Context context, String body) {
        Intent intent = new Intent(context, MsInterstitialActivity.class);
        intent.putExtra("creative_body", body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("MoPubActivity", "MoPubActivity not found - did you declare it in AndroidManifest.xml?");
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_tornerel_ads_exchange_ms_interstitial);
        String body = this.getIntent().getStringExtra("creative_body");
        // finish() does not stop onCreate, so each failure returns after it.
        if (TextUtils.isEmpty(body)) {
            finish();
            return;
        } else {
            adKey = body;
            // Parsing can yield null, which is handled by the finish below.
            response = AdInfo.parse(adKey);
        }
        if (response == null) {
            finish();
            return;
        }

        this.rootLayout = this.findViewById(R.id.ms_layout_root);
        this.imageContent = this.findViewById(R.id.ms_image_content);
        this.bottomView = this.findViewById(R.id.ms_interstitial_bottom_view);
        this.closeButton = this.findViewById(R.id.ms_imageview_close);
        this.timeText = this.findViewById(R.id.ms_textView_time);
        this.skipButton = this.findViewById(R.id.ms_textView_skip);
        progressRoot = findViewById(R.id.progress_root);
        // Skip jumps the video to completion and stops the countdown, then shows close; showing
        // close also lets back press work again.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipButton.setVisibility(View.INVISIBLE);
                progressRoot.setVisibility(View.GONE);
                skipped = true;
                if (mediaView != null) {
                    mediaView.hideVolume();
                    mediaView.seekToComplete();
                }

                stopTimer();
                closeButton.setVisibility(View.VISIBLE);
            }
        });
        muteButton = this.findViewById(R.id.ms_img_mute);
        // The button starts selected, and each click passes the current state to setMute before
        // toggling it, so the first click calls setMute(true).
        muteButton.setSelected(true);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = muteButton.isSelected();
                if (mediaView != null) {
                    mediaView.setMute(selected);
                }
                muteButton.setSelected(!selected);
            }
        });

        // Only image creatives, or those with interaction type 0, make the whole screen clickable.
        if (response != null && (response.creativeType == 1 || response.interactionType.intValue() == 0)) {
            this.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the listener here means the close handling in onPause later finds
                    // no listener and fires no onAdClosed.
                    ListenerRegistry.getInstance().remove(adKey);
                    // Click trackers are reported only once
                    if (!clicked) {
                        TrackingHelper.trackUrls(Converter.toUrlList(response.clickTrackers));
                        clicked = true;
                    }

                    AdActivityLauncher.launch(MsInterstitialActivity.this, response);
                }
            });
        }

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsInterstitialActivity.this.finish();
            }
        });
        ExchangeAdListener exchangeAdListener = ListenerRegistry.getInstance().listeners.get(adKey);
        if (exchangeAdListener != null) exchangeAdListener.onAdShown();

        TrackingHelper.trackUrls(Converter.toUrlList(response.impressionTrackers));
        // The first image URL is loaded off the UI thread, and imageContent.post returns the
        // bitmap to the UI thread, since views may only be changed there.
        if (response.creativeType == 1) {
            timeText.setVisibility(View.GONE);
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = ImageLoader.loadBitmap(Converter.toUrlList(response.imageUrls).get(0));
                    imageContent.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = new ImageView(MsInterstitialActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            imageView.setImageBitmap(bitmap);
                            imageContent.setGravity(Gravity.CENTER);
                            imageContent.addView(imageView, params);
                        }
                    });
                }
            })).start();
            BottomAdView adInfoView = new BottomAdView(this);
            adInfoView.bind(response.iconUrl, response.title, response.description, response.appName,
                    response.packageName, response.downloadUrl, response.interactionType);
            this.bottomView.addView(adInfoView);
        } else if (response.creativeType == 2) {
            this.bottomView.setVisibility(View.GONE);
            this.imageContent.setGravity(Gravity.CENTER);
            this.mediaView = new ExchangeMediaView(this);
            this.mediaView.setAutoPlay(false);
            this.mediaView.setNeedHandleClick(false);
            this.mediaView.setNeedReportClickTrack(false);
            this.mediaView.setShowVolume(false);
            this.mediaView.setShowReplay(false);
            this.mediaView.setShowBottomView(true);
            this.mediaView.setMSResponse(response);
            this.mediaView.registerAdListener(new ExchangeRewardedVideoAdListener() {
                @Override
                public void onAdShown() {
                }

                @Override
                public void onAdClicked() {
                    // A click in the media view also removes the listener, as a root click does
                    // for image creatives.
                    ListenerRegistry.getInstance().remove(adKey);
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(ExchangeAdError error) {
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onRewarded(RewardItem item) {
                }

                @Override
                public void onVideoStart() {
                }

                @Override
                public void onVideoCompleted() {
                }
            });
            this.mediaView.initVideoView(Converter.convert(response));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            this.imageContent.addView(this.mediaView, params);
            this.closeButton.setVisibility(View.GONE);
            // startTime is set just before the first tick, so the countdown starts from zero.
            this.startTime = System.currentTimeMillis();
            this.startTimer();

        } else {
            finish();
        }
    }

    /**
     * Schedules a tick at once and then every 1000 ms on the Timer thread, and each tick hops to
     * the UI thread. For example, if startTime was 12,000 ms ago and the duration is 30, elapsed
     * is 12, the text reads 18 and skip is shown; at elapsed 30, close appears and the timer
     * stops.
     */
    private void startTimer() {
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                MsInterstitialActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int elapsed = (int) (System.currentTimeMillis() - startTime) / 1000;
                        // Clamps to zero if the wall clock moves back behind startTime.
                        if (elapsed < 0) {
                            elapsed = 0;
                        }

                        // The duration is re-read on each tick, so the countdown begins as soon as
                        // the media view knows the video length.
                        if (MsInterstitialActivity.this.mediaView.getDuration() >= 0) {
                            MsInterstitialActivity.this.duration = MsInterstitialActivity.this.mediaView.getDuration() / 1000;
                            progressRoot.setVisibility(View.VISIBLE);
                        }

                        if (MsInterstitialActivity.this.duration == -1) {
                            return;
                        }

                        timeText.setText(String.valueOf(duration - elapsed));
                        // Skipping is allowed after five seconds
                        if (elapsed >= 5) {
                            skipButton.setVisibility(View.VISIBLE);
                        }

                        if (elapsed >= duration) {
                            if (skipButton.getVisibility() == View.VISIBLE) {
                                skipButton.setVisibility(View.GONE);
                            }

                            progressRoot.setVisibility(View.GONE);
                            closeButton.setVisibility(View.VISIBLE);
                            MsInterstitialActivity.this.stopTimer();
                        }

                    }
                });
            }
        };
        this.timer = new Timer();
        this.timer.schedule(this.timerTask, 0L, 1000L);
    }

    /**
     * Both objects are cancelled and nulled so that startTimer builds fresh ones, because a
     * cancelled Timer cannot take new tasks.
     */
    final void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the countdown only after a pause that recorded time and only if the user did
        // not skip. For example, with pausedElapsed at 8000, startTime becomes now minus 8000 and
        // the countdown resumes at 8 seconds.
        if (this.wasPaused && !this.skipped) {
            this.startTime = System.currentTimeMillis() - this.pausedElapsed;
            this.pausedElapsed = 0L;
            this.startTimer();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only video creatives freeze the countdown here; wasPaused is set only in this branch.
        if (mediaView != null) {
            mediaView.onVideoPause();
            this.pausedElapsed = System.currentTimeMillis() - this.startTime;
            this.wasPaused = true;
            this.stopTimer();
        }
        // isFinishing separates leaving for good from being covered by another screen, so close
        // callbacks and trackers run only on a real exit.
        if (isFinishing()) {
            ExchangeAdListener exchangeAdListener = ListenerRegistry.getInstance().listeners.get(adKey);
            if (exchangeAdListener != null) exchangeAdListener.onAdClosed();
            TrackingHelper.trackUrls(Converter.toUrlList(response.closeTrackers));
            ListenerRegistry.getInstance().listeners.remove(adKey);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while close is hidden, which is during an unskipped video countdown.
        if (closeButton.getVisibility() == View.VISIBLE) super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        if (this.timer != null) this.timer.cancel();

        if (this.timerTask != null) this.timerTask.cancel();


        super.onDestroy();
    }
}
