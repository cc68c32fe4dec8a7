/*
 * Runs a playable ad inside a RelativeLayout: a host view sits in the centre, each scene's images
 * and touch areas are stacked in an inner layer, and close, mute and countdown controls sit on
 * top. buildLayout adds the views, and nothing more happens until the first pre-draw. Then
 * onPreDraw records the size and start time, starts the host and shows the scene with index 1.
 * Scenes then change through host callbacks, gestures on touch areas and the countdown's finish,
 * and each change goes through showScene, which rebuilds the inner layer, swaps audio and toggles
 * banners. Closing ends in reportResult, which sends a single message to eventHandler;
 * releaseScene tears everything down.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sw.playablead.scene.models.BannerModel;
import com.sw.playablead.scene.models.DrawnModel;
import com.sw.playablead.scene.models.GestureModel;
import com.sw.playablead.scene.models.PlayableAdModel;
import com.sw.playablead.scene.models.SceneModel;
import com.sw.playablead.scene.models.TouchableAreaModel;
import com.up.ads.tool.Helper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SceneCallback so the host can report scene changes and the end of playback. It
 * listens for pre-draw because drawn and touch models give positions as fractions of the measured
 * size, which is unknown until layout has run.
 */
public final class PlayableSceneLayer extends RelativeLayout implements SceneCallback,
        ViewTreeObserver.OnPreDrawListener {

    /**
     * Measured width of this layout, captured in onPreDraw. Zero means setup has not run yet, and
     * onPreDraw uses that as its trigger.
     */
    private int sceneWidth;
    private int sceneHeight;
    /**
     * Set to null by releaseScene after it is paused.
     */
    private volatile SceneHost<SceneContent> host;
    private PlayableAdModel adModel;
    /**
     * recycleBitmaps recycles every live entry here and then empties the list.
     */
    private ArrayList<WeakReference<Bitmap>> bitmapRefs = new ArrayList<>();
    /**
     * Inner layer for the current scene's views, emptied and refilled on each scene change. The
     * host view, the html view, the banners and the controls are children of this layout or its
     * parent instead, so they survive a scene change.
     */
    private RelativeLayout sceneLayer;
    /**
     * Ticks once a second, decrementing both closeDelay and playDuration, and shows the end scene
     * when it finishes. resumeMedia replaces it.
     */
    private SceneCountdown countdown;
    private TextView countdownText ;
    private ImageView muteButton;
    private ImageView closeIcon;
    private TextView closeArea;
    private View infoView;
    private View exitView;
    /**
     * Built once, on the first updateBannerVisibility call. The views are added to this layout
     * rather than sceneLayer, so clearSceneViews leaves them in place.
     */
    private List<View> bannerViews;
    private Handler eventHandler;
    /**
     * The scene on screen. showScene ignores a model whose index equals this one's.
     */
    private SceneModel currentScene;
    private MediaPlayer musicPlayer;
    private MediaPlayer effectPlayer;
    private WebView htmlView;
    /**
     * One-shot flags: clickReported gates click tracking, resultReported gates the result message,
     * and adTracked gates the completion report. endReached records that the end scene was shown
     * and is sent with the result.
     */
    private boolean clickReported;
    private boolean endReached;
    private boolean resultReported;
    private boolean adTracked;
    /**
     * Set when the exit dialog paused a ready host, so that cancelling the dialog plays it again.
     */
    private boolean endPending;
    /**
     * Last music stream volume read by updateMuteIcon. maxVolume is the level toggleMute restores
     * when unmuting.
     */
    private int volume;
    private int maxVolume;
    /**
     * elapsedRealtime at the first pre-draw. onCloseClicked measures seconds played from it.
     */
    private long startTime;
    /**
     * Created on the intro scene and fed by swipe ends. traceTouchActions sends it and nulls it,
     * so each tracer is sent at most once.
     */
    private TouchTracer touchTracer;

    public PlayableSceneLayer(Context context,
                              SceneHost<SceneContent> host,
                              Handler eventHandler,
                              PlayableAdModel model) {
        super(context);

        this.adModel = model;
        // The id lets controls that are added to the parent be positioned against this layout with
        // ALIGN_RIGHT, ALIGN_LEFT and ABOVE rules.
        this.setId(Helper.getResId(context, "id", "playable_scene_layer"));
        this.eventHandler = eventHandler;
        this.host = host;

        // Created here but only added to the layout in buildLayout.
        sceneLayer = new RelativeLayout(context);
    }

    // builder ==========================================================================

    public void buildLayout() {
        // Order sets the stacking: the html view goes in first (beneath everything), then the host
        // view, then sceneLayer, then the controls on top. When adType is not 1 the controls are
        // added to the parent, so this layout must already sit in a RelativeLayout before this is
        // called.
        Context context = getContext();

        loadHtmlViews(context);

        attachSceneView();

        addView(sceneLayer);

        addCloseButtons(context);

        addMuteButton(context);

        addCountdownView(context);

        // The listener stays registered until releaseScene removes it. onPreDraw only does its
        // setup while a size is zero.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    public void pauseMedia() {
        // detach cancels the timer and drops its reference, so no more ticks arrive. The field
        // itself is kept, which lets applySceneState tell later entries to the intro scene apart
        // from the first one.
        if (countdown != null) {
            countdown.detach();
        }

        // Player state errors are swallowed so that pausing never throws.
        try {
            if (musicPlayer != null) {
                musicPlayer.pause();
            }
            if (effectPlayer != null) {
                effectPlayer.pause();
            }
        } catch (Throwable throwable) {}
    }

    public void resumeMedia() {
        // A playDuration of 0, which applySceneState sets on the end scene, means no countdown is
        // restarted. Example: paused with 18 of 30 seconds left gives a new 18000 ms timer.
        if (adModel.playDuration > 0) {
            // A new countdown is made from the seconds still left in playDuration, because detach
            // in pauseMedia cancels the old one for good.
            countdown = new SceneCountdown(this, adModel.playDuration * 1000, 1000);
            countdown.start();
        }
        if (host != null) {
            try {
                // Music resumes only on skippable scenes, the same rule updateBackgroundMusic uses
                // when it decides whether music plays.
                if (musicPlayer != null && currentScene.isSkippable) {
                    musicPlayer.start();
                }
                if (effectPlayer != null) {
                    effectPlayer.start();
                }
            } catch (Throwable throwable) {}
        }
    }

    public void releaseScene() {
        // Teardown order: stop pre-draw setup, stop ticks, drop the scene views, recycle bitmaps,
        // release the players, then pause and drop the host.
        getViewTreeObserver().removeOnPreDrawListener(this);
        if (countdown != null) {
            countdown.detach();
        }
        // Image views in sceneLayer drop their bitmaps here, before recycleBitmaps runs.
        clearSceneViews();
        recycleBitmaps();
        releasePlayers();
        if (host != null) {
            host.pause();
            host = null;
        }
    }

    private void attachSceneView() {
        // A view can have only one parent, and addView throws IllegalStateException otherwise, so
        // the host view is first detached from any earlier parent.
        if (host.getView() != null && host.getView().getParent() != null) {
            ((ViewGroup) host.getView().getParent()).removeView(host.getView());
        }

        addView(host.getView());
        // addView without params gives the child RelativeLayout default params (wrap content), so
        // this cast holds. The rule centres the host view in this layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) host.getView().getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        host.getView().setLayoutParams(params);
    }

    private void addMuteButton(final Context context) {
        muteButton = new ImageView(context);
        muteButton.setImageResource(Helper.getResId(context, "drawable", "playable_ad_mute"));
        muteButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams params;
        // adType 1 puts the button inside this layout at the bottom left. Other types put it in
        // the parent, left aligned and just above this layout with a 10dp gap, which needs a
        // RelativeLayout parent for the params cast.
        if (adModel.adType == 1) {
            addView(muteButton);
            params = (RelativeLayout.LayoutParams) muteButton.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int dp12 = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_12dp"));
            params.setMargins(0, dp12, dp12, 0);
        } else {
            ((ViewGroup) getParent()).addView(muteButton);
            params = (RelativeLayout.LayoutParams) muteButton.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_LEFT, getId());
            params.addRule(RelativeLayout.ABOVE, getId());
            params.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_10dp")));
        }

        params.width = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_scene_close_btn_width"));
        params.height = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_scene_close_btn_height"));
        muteButton.setLayoutParams(params);
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute(context);
            }
        });

        // Sets the starting icon from the stream's current volume.
        updateMuteIcon(context);
    }

    /**
     * closeIcon only shows the graphic. closeArea is an empty TextView with its own, separately
     * sized dimensions, and it carries the click listener; it is added after the icon, so it lies
     * above it and receives the touches. Both stay hidden until the countdown's closeDelay reaches
     * 0, or until the intro scene is entered again.
     */
    private void addCloseButtons(final Context context) {
        closeIcon = new ImageView(context);
        closeArea = new TextView(context);

        RelativeLayout.LayoutParams areaParams;
        RelativeLayout.LayoutParams iconParams;
        if (adModel.adType == 1) {
            addView(closeIcon);
            addView(closeArea);
            areaParams = (RelativeLayout.LayoutParams) closeArea.getLayoutParams();
            iconParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            areaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            ((RelativeLayout) getParent()).addView(closeIcon);
            ((RelativeLayout) getParent()).addView(closeArea);
            iconParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            areaParams = (RelativeLayout.LayoutParams) closeArea.getLayoutParams();
            areaParams.addRule(RelativeLayout.ALIGN_RIGHT, getId());
            areaParams.addRule(RelativeLayout.ABOVE, getId());
            iconParams.addRule(RelativeLayout.ALIGN_RIGHT, getId());
            iconParams.addRule(RelativeLayout.ABOVE, getId());
            iconParams.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_10dp")));
        }

        iconParams.width = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_scene_close_btn_width"));
        iconParams.height = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_scene_close_btn_height"));
        areaParams.width = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_scene_close_area_width"));
        areaParams.height = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_scene_close_area_height"));

        closeIcon.setImageResource(Helper.getResId(context, "drawable", "playable_ad_close"));
        closeIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeIcon.setLayoutParams(iconParams);

        closeArea.setLayoutParams(areaParams);
        closeArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });

        // 倒计时结束之后显示
        closeArea.setVisibility(GONE);
        closeIcon.setVisibility(GONE);
    }

    private void addCountdownView(Context context) {
        countdownText = new TextView(context);
        RelativeLayout.LayoutParams params;
        // adType 1 gives the text a circle background inside this layout; other types place it in
        // the parent above this layout. SceneCountdown.onTick writes the remaining closeDelay into
        // it.
        if (adModel.adType == 1) {
            countdownText.setBackgroundResource(Helper.getResId(context, "drawable", "playable_ad_only_circle"));
            addView(countdownText);
            params = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            ((RelativeLayout) getParent()).addView(countdownText);
            params = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_RIGHT, getId());
            params.addRule(RelativeLayout.ABOVE, getId());
            params.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_10dp")));
        }

        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        countdownText.setTextColor(ContextCompat.getColor(context, Helper.getResId(context, "color", "playable_ad_white")));
        countdownText.setGravity(Gravity.CENTER);
        countdownText.setLayoutParams(params);
    }

    /**
     * Flips the music stream between 0 and maxVolume with no system UI (flags 0), then lets
     * updateMuteIcon read the result back. Example: volume 7 becomes 0, and a second tap sets
     * maxVolume.
     */
    private void toggleMute(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (volume == 0) {
            volume = maxVolume;
        } else {
            volume = 0;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        updateMuteIcon(context);
    }

    private void updateMuteIcon(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // When no level has been recorded and the stream is muted, 5 is used as the level to
        // restore on unmute.
        if (maxVolume == 0 && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            maxVolume = 5;
        }
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (volume == 0) {
            muteButton.setImageResource(Helper.getResId(context, "drawable", "playable_ad_mute"));
        } else {
            muteButton.setImageResource(Helper.getResId(context, "drawable", "playable_ad_soundon"));
        }
    }

    private void showPrivacyInfo(final Context context) {
        // Inflated once and cached; later calls only make it visible again. The context must be an
        // Activity for the inflater cast.
        if (infoView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            infoView = inflater.inflate(Helper.getResId(context, "layout", "playable_ad_info_layout"), null);
            infoView.findViewById(Helper.getResId(context, "id", "confirm")).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoView.setVisibility(GONE);
                }
            });

            TextView content = (TextView) infoView.findViewById(Helper.getResId(context, "id", "content"));
            String contentStr = content.getText().toString();
            // Three colour spans: black before the phrase, blue on it, black after it. Example:
            // "Read our Privacy Policy." gives a start of 9 and an end of 23.
            int spanStartIndex = contentStr.indexOf("Privacy Policy");
            int spanEndIndex = spanStartIndex + ("Privacy Policy".length());
            SpannableString spannableString = new SpannableString(content.getText());
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, Helper.getResId(context, "color", "playable_ad_black"))),
                    0, spanStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),
                    spanStartIndex, spanEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, Helper.getResId(context, "color", "playable_ad_black"))),
                    spanEndIndex, contentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(spannableString);
            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("http://www.adprovider.example/policy");
                    Intent privacy = new Intent(Intent.ACTION_VIEW);
                    privacy.setData(uri);
                    // resolveActivity is checked first, so no ActivityNotFoundException occurs
                    // when nothing handles the link. The same check is used in openClickUrl.
                    if (privacy.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(privacy);
                    }
                }
            });
            infoView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(infoView);
        } else {
            infoView.setVisibility(VISIBLE);
        }
    }

    private void showExitDialog(Context context) {
        // The host is paused only when it reports ready, and endPending records that so cancel
        // restarts it.
        if (host.isReady()) {
            endPending = true; // restart the host if the exit is cancelled
            host.pause();
        }

        // Detaches the countdown, so closeDelay and playDuration stop decreasing while the dialog
        // is up. Cancel's resumeMedia then starts a new timer from what is left.
        pauseMedia();

        if (exitView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            exitView = inflater.inflate(Helper.getResId(context, "layout", "playable_ad_exit_layout"), null);
            exitView.findViewById(Helper.getResId(context, "id", "cancel")).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (endPending) {
                        host.play();
                        endPending = false;
                    }
                    resumeMedia();
                    exitView.setVisibility(GONE);
                }
            });
            exitView.findViewById(Helper.getResId(context, "id", "close")).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing from the dialog reports the result straight away, skipping the
                    // minimum play time check.
                    reportResult(adModel.adType);
                }
            });
            exitView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(exitView);
        } else {
            exitView.setVisibility(VISIBLE);
        }
    }

    private void createBannerViews() {
        // Drawn views are created first and touch areas after, all with this layout as parent.
        // Positions use sceneWidth and sceneHeight, so this must run after onPreDraw, which it
        // does because showScene calls it.
        bannerViews = new ArrayList<>();

        BannerModel bannerModel = adModel.banner;
        if (bannerModel != null) {
            if (bannerModel.drawnModels != null) {
                for (int i = 0; i < bannerModel.drawnModels.size(); i++) {
                    View bannerView = createDrawnView(PlayableSceneLayer.this, bannerModel.drawnModels.get(i));
                    bannerView.setVisibility(VISIBLE);
                    bannerViews.add(bannerView);
                }
            }
            if (bannerModel.touchableAreas != null) {
                for (int i = 0; i < bannerModel.touchableAreas.size(); i++) {
                    View bannerView = createTouchArea(PlayableSceneLayer.this, bannerModel.touchableAreas.get(i));
                    bannerView.setVisibility(VISIBLE);
                    bannerViews.add(bannerView);
                }
            }
        }
    }

    private void recycleBitmaps() {
        // Entries whose bitmap has been collected or already recycled are skipped.
        for (int i = 0; i < bitmapRefs.size(); i++) {
            WeakReference<Bitmap> reference = bitmapRefs.get(i);
            if (reference != null && reference.get() != null) {
                Bitmap bitmap = reference.get();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        bitmapRefs.clear();
    }

    /**
     * On a host scene change, the type of the scene still showing decides the side effect: type -2
     * closes and -1 opens the click URL. Then the new scene is shown.
     */
    private void handleSceneAction(SceneModel sceneModel) {
        switch (currentScene.type) {
            case -2: {
                onCloseClicked();
                break;
            }
            case -1: {
                openClickUrl(getContext());
                break;
            }
        }

        showScene(sceneModel);
    }

    /**
     * Linear search by the model's index value, not its list position. Returns the first match, or
     * null.
     */
    private SceneModel findSceneById(int id) {
        SceneModel readyModel = null;

        for (int i = 0; i < adModel.scenes.size(); i++) {
            SceneModel model = adModel.scenes.get(i);
            if (model.index == id) {
                readyModel = model;
                break;
            }
        }

        return readyModel;
    }

    private void showScene(SceneModel sceneModel) {
        try {
            // Null models, and a model with the same index as the one showing, are ignored, so
            // repeated callbacks for one scene do not rebuild it.
            if (sceneModel != null && (currentScene == null || currentScene.index != sceneModel.index)) {
                currentScene = sceneModel;

                showSceneView();

                // Scene state (countdown, close controls, completion report) is applied before the
                // old views are torn down and the new ones built.
                applySceneState();

                recycleBitmaps();
                clearSceneViews();

                updateSoundEffect();
                updateBackgroundMusic();

                // Images go in first and touch areas after, so the touch areas lie above the
                // images and receive touches first.
                addBackViews(sceneLayer);
                addFrontViews(sceneLayer);

                updateBannerVisibility();

                // Banner views may have been added to this layout after the controls, so the
                // controls are raised again to stay on top; for non-1 ad types this raises them
                // within the parent.
                muteButton.bringToFront();
                closeIcon.bringToFront();
                countdownText.bringToFront();
            }
        } catch (Throwable throwable) {}
    }

    private void showSceneView() {
        host.getView().setVisibility(VISIBLE);
    }

    private void applySceneState() {
        // The intro scene is index 1. On the first entry the countdown starts from playDuration
        // seconds; on a later return, such as a replay, the countdown exists, so the close
        // controls show at once. Each entry starts a fresh touch tracer.
        if (isIntroScene(currentScene)) {
            if (countdown == null) {
                countdown = new SceneCountdown(PlayableSceneLayer.this, adModel.playDuration * 1000, 1000);
                countdown.start();
            } else {
                closeIcon.setVisibility(VISIBLE);
                closeArea.setVisibility(VISIBLE);
            }
            touchTracer = new TouchTracer(adModel.traceConfig);
        }

        // The end scene is index -5. Completion is reported only once, the counters are zeroed so
        // resumeMedia will not restart a timer, the host is paused and the touch trace is sent.
        if (isEndScene(currentScene)) {
            endReached = true;
            if (!adTracked) {
                adTracked = true;
                PlayableReporter.getInstance().reportComplete(getContext(), adModel);
            }
            if (countdown != null) {
                adModel.playDuration = 0;
                adModel.closeDelay = 0;
                countdown.detach();
            }
            if (adModel.adType == 1) {
                closeIcon.setVisibility(GONE);
                closeArea.setVisibility(GONE);
            }
            countdownText.setVisibility(GONE);
            if (host != null) {
                host.pause();
            }
            traceTouchActions();
        }
    }

    private void updateBackgroundMusic() {
        // isSkippable decides whether background music plays. The player is created once, looping
        // when music.loop is 1, and is only restarted when paused after that.
        if (currentScene.isSkippable) {
            try {
                if (musicPlayer == null) {
                    musicPlayer = createPlayer(adModel.music.name, adModel.music.loop == 1);
                } else if (!musicPlayer.isPlaying()) {
                    musicPlayer.start();
                }
            } catch (Throwable throwable) {}
        } else {
            try {
                if (musicPlayer != null && musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                }
            } catch (Throwable throwable) {}
        }
    }

    private void releasePlayers() {
        // Release errors from the music player are not caught here, unlike the effect player's.
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        try {
            if (effectPlayer != null) {
                effectPlayer.release();
            }
        } catch (Throwable throwable) {}
    }

    private void updateSoundEffect() {
        // Every scene change stops and releases the previous effect and creates a new one from the
        // scene's path, looping when isReward is set. An empty path leaves effectPlayer null.
        if (effectPlayer != null) {
            try {
                if (effectPlayer.isPlaying()) {
                    effectPlayer.stop();
                }
                effectPlayer.release();

            } catch (Throwable throwable) {}
        }

        effectPlayer = createPlayer(currentScene.path, currentScene.isReward);
    }

    /**
     * Resolves name against resourceDir and builds a player only for an existing, non-empty file.
     * prepare is synchronous, and playback starts at once. It returns null for an empty name or a
     * missing file; after a setup error, the stack trace is printed and the half-prepared player
     * is still returned.
     */
    private MediaPlayer createPlayer(String name, boolean loop) {
        MediaPlayer player = null;
        if (!TextUtils.isEmpty(name)) {
            String path = adModel.resourceDir + File.separator + name;
            File file = new File(path);
            if (file.exists() && file.length() > 0) {
                player = new MediaPlayer();
                try {
                    player.setDataSource(path);
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.prepare();

                    player.setLooping(loop);
                    player.start();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        return player;
    }

    /**
     * Children drop their bitmaps and touch listeners before removeAllViews empties the layer.
     */
    private void clearSceneViews() {
        if (sceneLayer != null) {
            for (int i = 0; i < sceneLayer.getChildCount(); i++) {
                View child = sceneLayer.getChildAt(i);
                if (child instanceof ImageView) {
                    ((ImageView) child).setImageBitmap(null);
                }
                child.setOnTouchListener(null);
                ((ViewGroup) child.getParent()).removeView(child);
            }
            sceneLayer.removeAllViews();
        }
    }

    private void updateBannerVisibility() {
        if (bannerViews == null) {
            createBannerViews();
        }
        for (int i = 0; i < bannerViews.size(); i++) {
            View view = bannerViews.get(i);
            // Banners are visible only on scenes flagged isLooping.
            if (currentScene.isLooping) {
                view.setVisibility(VISIBLE);
            } else {
                view.setVisibility(GONE);
            }
        }
    }

    private void addBackViews(ViewGroup parent) {
        if (currentScene.drawnModels != null) {
            for (int i = 0; i < currentScene.drawnModels.size(); i++) {
                createDrawnView(parent, currentScene.drawnModels.get(i));
            }
        }
    }

    private void addFrontViews(ViewGroup parent) {
        if (currentScene.touchableAreas != null) {
            for (int i = 0; i < currentScene.touchableAreas.size(); i++) {
                createTouchArea(parent, currentScene.touchableAreas.get(i));
            }
        }
    }

    /**
     * Model fractions are scaled by the layer size and truncated to int. Example: x 0.25 and w 0.5
     * on a 1080 px width give a left margin of 270 and a width of 540.
     */
    private View createDrawnView(ViewGroup parent, DrawnModel model) {
        double finalX = model.x;
        double finalY = model.y;
        double finalWidth = model.w;
        double finalHeight = model.h;

        int width = (int) (finalWidth * sceneWidth);
        int height = (int) (finalHeight * sceneHeight);
        int x = (int) (finalX * sceneWidth);
        int y = (int) (finalY * sceneHeight);

        View view;
        // An html model reuses the single WebView built by loadHtmlViews, which already sits in
        // this layout. Only its params change, and the host view is hidden to reveal it.
        if (TextUtils.equals(model.type, "html")) { // only one html
            host.getView().setVisibility(GONE);
            view = htmlView;
        } else {
            view = createImageView(getContext(), model);
            if (parent != null) {
                parent.addView(view);
            }
        }

        // A child added to a RelativeLayout has RelativeLayout params, because ones of another
        // type, such as the html view's ViewGroup params, are converted by addView.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        params.setMargins(x, y, 0, 0);
        view.setLayoutParams(params);

        return view;
    }

    private ImageView createImageView(Context context, DrawnModel model) {
        ImageView view = new ImageView(context);
        if (!TextUtils.isEmpty(model.name)) {
            String path = adModel.resourceDir + File.separator + model.name;
            if (!TextUtils.isEmpty(path)) {
                try {
                    File file = new File(path);
                    if (file.exists() && !file.isDirectory()) {
                        // Decodes at full size in RGB_565 (2 bytes per pixel, no alpha). A missing
                        // file or a failed decode leaves an empty ImageView.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inDither = true;
                        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                        if (bitmap != null) {
                            // scaleType 2 keeps the aspect ratio inside the box; any other value
                            // stretches the image to fill it.
                            if (model.scaleType == 2) {
                                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            } else {
                                view.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            view.setImageBitmap(bitmap);
                        }
                    }
                } catch (Throwable throwable) {}
            }
        }
        return view;
    }

    private void loadHtmlViews(final Context context) {
        // Only the end scene (index -5) is searched for html models. Each one builds a WebView,
        // and the field keeps the last.
        SceneModel combinedScene = findActiveScene();
        if (combinedScene != null) {
            List<DrawnModel> models = combinedScene.drawnModels;
            for (int i = 0; i < models.size(); i++) {
                DrawnModel model = models.get(i);
                if (TextUtils.equals("html", model.type)) {
                    htmlView = new WebView(context);
                    htmlView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (TextUtils.equals(url, "sw://playablead/click")) {
                                openClickUrl(context);
                            }
                            return true;
                        }
                    });
                    String path = adModel.resourceDir + File.separator + model.name;
                    File file = new File(path);
                    if (file.exists() && !file.isDirectory()) {
                        htmlView.loadUrl("file:///" + path);
                        htmlView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        // Added before the host view and sceneLayer, so it lies beneath them until
                        // createDrawnView hides the host view.
                        addView(htmlView);
                    }
                }
            }
        }
    }

    /**
     * Same fraction-to-pixel mapping as createDrawnView, with the model's height field for the
     * vertical size. The area is an empty ImageView that only detects gestures.
     */
    private View createTouchArea(ViewGroup parent, TouchableAreaModel model) {
        double finalX = model.x;
        double finalY = model.y;
        double finalWidth = model.w;
        double finalHeight = model.height;

        int width = (int) (finalWidth * sceneWidth);
        int height = (int) (finalHeight * sceneHeight);
        int x = (int) (finalX * sceneWidth);
        int y = (int) (finalY * sceneHeight);

        ImageView view = new ImageView(getContext());
        if (parent != null) {
            parent.addView(view);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        params.setMargins(x, y, 0, 0);
        view.setLayoutParams(params);

        final List<GestureModel> gestures = model.gestures;

        // Asks the ancestors not to intercept this touch stream, so swipes reach the listener.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        GestureTouchListener listener = new GestureTouchListener(getContext(), new GestureCallback() {
            @Override
            public boolean isSwipeAccepted(int gesture) {
                // The first gesture model whose type matches decides, through handleGesture.
                // Without a match the swipe is not accepted.
                if (gestures != null && gestures.size() > 0) {
                    for (int i = 0; i < gestures.size(); i++) {
                        GestureModel gestureModel = gestures.get(i);
                        if (gesture == gestureModel.type) {
                            return handleGesture(gestureModel);
                        }
                    }
                }
                return false;
            }

            @Override
            public void onSwipeEnded(float widthRatio, float heightRatio,
                                float globalX, float globalY,
                                int pointerId, int pointerCount, boolean isOut) {
                // Records the swipe with the current scene index and isOut as 1 or 0. Nothing is
                // recorded after the tracer has been sent and cleared.
                if (touchTracer != null) {
                    touchTracer.recordTouch(currentScene.index, widthRatio, heightRatio, globalX, globalY, pointerId, pointerCount, isOut ? 1 : 0);
                }
            }
        });
        view.setOnTouchListener(listener);

        return view;
    }

    private void onCloseClicked() {
        // For adType 1, whole seconds since the first pre-draw are checked against minPlaySeconds.
        // Example: 12.9 s played truncates to 12, and with a minimum of 15 and no completion yet,
        // the exit dialog shows. Other ad types report at once.
        if (adModel.adType == 1 && currentScene != null) {
            int currentSecond = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
            boolean reached = currentSecond >= adModel.minPlaySeconds;
            if (!adTracked && !reached) {
                showExitDialog(getContext());
            } else {
                reportResult(adModel.adType);
            }
        } else {
            reportResult(adModel.adType);
        }
    }

    /**
     * The return value tells the gesture listener whether the swipe was consumed: true for -3, -2
     * and scene jumps, false for -4 (info) and -1 (click).
     */
    private boolean handleGesture(GestureModel gestureModel) {
        boolean handled = false;
        switch (gestureModel.action) {
            case -4: { // 广告详情
                showPrivacyInfo(getContext());
                break;
            }
            case -3: {
                handled = true;
                break;
            }
            case -2: { // 关闭
                onCloseClicked();
                handled = true;
                break;
            }
            case -1: { // 打开落地页
                openClickUrl(getContext());
                break;
            }
            default: { // 跳转到其它情景
                try {
                    // Any other action is the index of the target scene. A jump to the first
                    // listed scene also plays a host that is not ready and reports a replay.
                    host.setSceneIndex(currentScene.index);

                    SceneModel model = findSceneById(gestureModel.action);
                    if (model != null) {
                        if (model.index == adModel.scenes.get(0).index) {
                            if (host != null && !host.isReady()) {
                                host.play();
                            }
                            PlayableReporter.getInstance().reportReplay(getContext(), adModel);
                        }

                        int target = indexOfScene(gestureModel.action);
                        // target is a list position, and -1 means no such scene. From a type -3
                        // scene that is not isReward, the host is played instead of having a scene
                        // selected.
                        if (target == 0) {
                            host.selectScene(target);
                        } else if (target > 0) {
                            if (currentScene.type == -3 && !currentScene.isReward) {
                                host.play();
                            } else {
                                host.selectScene(target);
                            }
                        }
                    }
                } catch (Throwable throwable) {}
                handled = true;
                break;
            }
        }

        return handled;
    }

    private void openClickUrl(Context context) {
        try {
            // An empty clickUrl does nothing. Trackers, the click report and message 4 happen only
            // on the first click, but every click opens the URL when an activity can handle it.
            if (!TextUtils.isEmpty(adModel.clickUrl)) {
                if (!clickReported) {
                    clickReported = true;

                    int size = adModel.clickTrackers != null ? adModel.clickTrackers.size() : 0;
                    for (int i = 0; i < size; i++) {
                        String absoluteUrl = adModel.clickTrackers.get(i);
                        PreloadManager.getInstance().request(absoluteUrl);
                    }

                    // A click on the end scene is reported as an end click; any other click as a
                    // plain click.
                    if (isEndScene(currentScene)) {
                        PlayableReporter.getInstance().reportEndClick(context, adModel);
                    } else {
                        PlayableReporter.getInstance().reportClick(context, adModel);
                    }

                    eventHandler.obtainMessage(4).sendToTarget();
                }

                Uri uri = Uri.parse(adModel.clickUrl);
                Intent attachmentUriIntent = new Intent(Intent.ACTION_VIEW);
                attachmentUriIntent.setData(uri);
                if (attachmentUriIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(attachmentUriIntent);
                }
            }
        } catch (Throwable throwable) {
        }
    }

    private void refreshScene() {
        // Called when the countdown finishes, and jumps to the end scene.
        SceneModel combinedScene = findActiveScene();
        showScene(combinedScene);
    }

    /**
     * Returns the first scene with index -5, or null.
     */
    private SceneModel findActiveScene() {
        SceneModel readyModel = null;

        for (int i = 0; i < adModel.scenes.size(); i++) {
            SceneModel model = adModel.scenes.get(i);
            if (isEndScene(model)) {
                readyModel = model;
                break;
            }
        }

        return readyModel;
    }

    /**
     * Returns the first scene with index 1, or null.
     */
    private SceneModel findPreloadScene() {
        SceneModel readyModel = null;

        for (int i = 0; i < adModel.scenes.size(); i++) {
            SceneModel model = adModel.scenes.get(i);
            if (isIntroScene(model)) {
                readyModel = model;
                break;
            }
        }

        return readyModel;
    }

    /**
     * Returns the list position of the first scene whose index equals id, or -1.
     */
    private int indexOfScene(int id) {
        int index = -1;

        for (int i = 0; i < adModel.scenes.size(); i++) {
            SceneModel model = adModel.scenes.get(i);
            if (model.index == id) {
                index = i;
                break;
            }
        }

        return index;
    }

    // Inner Class ========================================================================

    static final class SceneCountdown extends CountDownTimer {

        WeakReference<PlayableSceneLayer> viewRef;

        SceneCountdown(PlayableSceneLayer layout, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            viewRef = new WeakReference<>(layout);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (viewRef != null) {
                PlayableSceneLayer layout = viewRef.get();
                if (layout != null) {
                    // Both counters drop by one each tick, and the text shows closeDelay. The
                    // close controls appear only when it equals exactly 0; it keeps going negative
                    // after that, so the swap happens once. Example: closeDelay 3 shows 2, 1, then
                    // hides the text at 0.
                    layout.adModel.closeDelay = layout.adModel.closeDelay - 1;
                    layout.adModel.playDuration = layout.adModel.playDuration - 1;
                    layout.countdownText.setText(String.valueOf(viewRef.get().adModel.closeDelay));

                    if (layout.adModel.closeDelay == 0) {
                        layout.countdownText.setVisibility(GONE);
                        layout.closeIcon.setVisibility(VISIBLE);
                        layout.closeArea.setVisibility(VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            if (viewRef != null) {
                PlayableSceneLayer layout = viewRef.get();
                if (layout != null) {
                    layout.refreshScene();
                }
            }
        }

        public void detach() {
            cancel();
            if (viewRef != null) {
                viewRef.clear();
                viewRef = null;
            }
        }

    }

    boolean isIntroScene(SceneModel model) {
        return model != null && model.index == 1;
    }

    boolean isEndScene(SceneModel model) {
        return model != null && model.index == -5;
    }

    /**
     * The same end scene test, applied to the scene now showing.
     */
    public boolean isEndSceneShowing() {
        return currentScene != null && currentScene.index == -5;
    }

    private void reportResult(int adType) {
        // Sent once: message 1 for adType 1 and 2 otherwise, with endReached autoboxed as the
        // object, followed by the touch trace.
        if (!resultReported) {
            resultReported = true;

            if (adType == 1) {
                eventHandler.obtainMessage(1, endReached).sendToTarget();
            } else {
                eventHandler.obtainMessage(2, endReached).sendToTarget();
            }
            traceTouchActions();
        }
    }

    /**
     * Sends the tracer's text with traceTarget and traceExtra, then clears it; called on reaching
     * the end scene and on reporting the result.
     */
    private void traceTouchActions() {
        if (touchTracer != null) {
            PlayableLog.log("call traceTouchActions().... ", true);
            PlayableEventTracker.trackAction(getContext(), adModel.traceTarget, touchTracer.toString(), adModel.traceExtra);
            touchTracer = null;
        }
    }

    /**
     * Host callback for a scene change, routed through handleSceneAction.
     */
    @Override
    public void onSceneChanged(final SceneModel scene) {
        handleSceneAction(scene);
    }

    /**
     * Host callback when playback ends; shows the end scene.
     */
    @Override
    public void onPlaybackEnded() {
        SceneModel model = findActiveScene();
        showScene(model);
    }

    /**
     * Setup runs while either size is zero. If the measured size is still zero, the block runs
     * again on the next pre-draw. The listener is set before play, so the first host callbacks
     * arrive here.
     */
    @Override
    public boolean onPreDraw() {
        if (sceneWidth == 0 || sceneHeight == 0) {
            startTime = SystemClock.elapsedRealtime();

            sceneWidth = getMeasuredWidth();
            sceneHeight = getMeasuredHeight();

            host.setListener(PlayableSceneLayer.this);
            host.play();

            SceneModel model = findPreloadScene();
            showScene(model);

            // apply trackers
            int size = adModel.impressionTrackers != null ? adModel.impressionTrackers.size() : 0;
            // Each impression tracker URL is requested once per setup through PreloadManager.
            for (int i = 0; i < size; i++) {
                String absoluteUrl = adModel.impressionTrackers.get(i);
                PreloadManager.getInstance().request(absoluteUrl);
            }
        }

        // Returning true lets the current frame draw.
        return true;
    }

}
