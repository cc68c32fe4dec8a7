/*
 * Shows a playable ad in full screen from a PlayableAdModel passed in the launching Intent.
 * onCreate builds and sizes the player view, then starts playback, and the lifecycle callbacks
 * pause and resume the controller and the view's media. Close, reward, no-reward, played and click
 * events all go out through PlayableAdManager to the model's receiverAction. The player view
 * reports back through ActivityHandler messages, and onDestroy restores the system UI and the
 * requested orientation and releases the player.
 */
package com.sw.playablead.scene.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sw.playablead.scene.models.PlayableAdModel;
import com.up.ads.tool.Helper;

import java.lang.ref.WeakReference;

import unnamed.PlayableAdManager;
import unnamed.SceneContent;
import unnamed.SceneHost;
import unnamed.ScenePlayerController;
import unnamed.PlayableSceneLayer;

/**
 * 展示PlayableAd的Activity页面
 */
public final class PlayableActivity extends Activity {
    private SceneHost<SceneContent> playerController;
    private int savedUiVisibility;
    private PlayableSceneLayer playerView;
    private int savedOrientation;
    private PlayableAdModel adModel;
    /**
     * Set in onPause only when the controller's player was playing, so onResume restarts playback
     * just in that case.
     */
    private boolean pendingResume;
    private int orientation;
    /**
     * Set on every pause, so onResume resumes the view's media only after an actual pause.
     */
    private boolean wasPaused;
    /**
     * Guards handleBackPress so that at most one reward or no-reward event is sent per activity
     * instance.
     */
    private boolean rewardHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupLayout();
        // When the bundle is missing, setupLayout calls finish() and adModel stays null. Playback
        // is then skipped, and because finish() in onCreate sends the activity straight to
        // onDestroy, onResume and onPause never touch the unset playerView.
        if (adModel != null) {
            startPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called again on each resume because the system bars can come back while the activity is
        // away.
        hideSystemUi();

        // 播放之前已保存的数据流
        playerView.setKeepScreenOn(true);
        if (pendingResume) {
            playerController.play();
            pendingResume = false;
        }

        // 视频控件重新播放
        if (wasPaused) {
            playerView.resumeMedia();
            wasPaused = false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
        playerView.setKeepScreenOn(false);

        playerView.pauseMedia();

        // 暂停主视频数据流
        if (playerController.getPlayer() != null && playerController.getPlayer().isPlaying()) {
            playerController.pause();
            pendingResume = true;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an activity that loaded a model sends the close event and releases resources;
        // without one, playerController and playerView were never created.
        if (adModel != null) {
            finishWithClose();
        }
    }

    /**
     * 构建页面
     */
    private void setupLayout() {
        // 去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The model must arrive as a Parcelable under "playableModel" inside a bundle extra named
        // "playableModelBundle"; without both, the activity finishes at once.
        Bundle bundle = getIntent().getBundleExtra("playableModelBundle");
        if (bundle != null && bundle.containsKey("playableModel")) {
            adModel = bundle.getParcelable("playableModel");

            playerController = new ScenePlayerController(this, adModel);
            // The handler receives the view's messages on the main looper and holds the activity
            // only weakly.
            playerView = new PlayableSceneLayer(this, playerController, new ActivityHandler(this), adModel);

            orientation = adModel.orientation;

            RelativeLayout rel = new RelativeLayout(this);
            rel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rel.addView(playerView);

            // 初始化播放视图
            playerView.buildLayout();

            // 设置video控件的尺寸大小
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            int targetHeight, targetWidth;
            // With FIT_XY, orientation 1 puts the shorter screen side into targetHeight and the
            // longer into targetWidth, and other orientations do the reverse. Because the view's
            // width later takes targetHeight, a 1920x1080 screen with orientation 1 gives a
            // 1080-wide, 1920-high view, sized for the rotated screen.
            if (TextUtils.equals(adModel.scaleType, "FIT_XY")) {
                // 全屏显示，按照横竖屏类型
                if (orientation == 1) {
                    if (screenWidth > screenHeight) {
                        targetHeight = screenHeight;
                        targetWidth = screenWidth;
                    } else {
                        targetHeight = screenWidth;
                        targetWidth = screenHeight;
                    }
                } else {
                    if (screenWidth > screenHeight) {
                        targetHeight = screenWidth;
                        targetWidth = screenHeight;
                    } else {
                        targetHeight = screenHeight;
                        targetWidth = screenWidth;
                    }
                }
            } else {
                // scale to fit视频按照原始比例铺满屏幕
                float videoAspectRatio;
                // Orientation 1 uses aspectRatio as the wanted width-to-height ratio of the view,
                // and other orientations use its inverse; the screen sides are scaled by
                // heightScale and widthScale before fitting.
                if (this.orientation == 1) {
                    videoAspectRatio = (float) adModel.aspectRatio;
                    // 屏幕为横屏
                    if (screenWidth > screenHeight) {
                        targetHeight = (int) (screenHeight * adModel.heightScale);
                        targetWidth = (int) (screenWidth * adModel.widthScale);
                    } else {
                        targetHeight = (int) (screenWidth * adModel.heightScale);
                        targetWidth = (int) (screenHeight * adModel.widthScale);
                    }
                } else {
                    videoAspectRatio = 1.0F / (float) adModel.aspectRatio;
                    // 屏幕为横屏
                    if (screenWidth > screenHeight) {
                        targetHeight = (int) (screenWidth * adModel.heightScale);
                        targetWidth = (int) (screenHeight * adModel.widthScale);
                    } else {
                        targetHeight = (int) (screenHeight * adModel.heightScale);
                        targetWidth = (int) (screenWidth * adModel.widthScale);
                    }
                }

                // This is true when the wanted ratio exceeds the box's targetHeight/targetWidth.
                // With a 1080x1920 box, aspectRatio 0.75 gives 1920 → 1440, so the view is
                // 1080x1440. With aspectRatio 0.5, the other branch gives 1080 → 960, so it is
                // 960x1920. Each int cast truncates.
                if ((videoAspectRatio / ((float) targetHeight / targetWidth) - 1) > 0) {
                    targetWidth = (int) (targetHeight / videoAspectRatio);
                } else {
                    targetHeight = (int) (targetWidth * videoAspectRatio);
                }
            }
            // The two values are crossed here on purpose: targetHeight becomes the view's width
            // and targetWidth its height, which matches how both branches above fill them.
            layoutParams.width = targetHeight;
            layoutParams.height = targetWidth;
            playerView.setLayoutParams(layoutParams);

            // For adType 1, the container gets a black background from a color resource looked up
            // by name through Helper.getResId.
            if (adModel.adType == 1) {
                rel.setBackgroundResource(Helper.getResId(this, "color", "playable_ad_black"));
            }

            setContentView(rel);
        } else {
            finish();
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // The player is attached before play is called, and playback starts before the played
        // event is sent.
        playerController.attachPlayer();
        playerController.play();
        hideSystemUi();
        playerView.setKeepScreenOn(true);

        // 设置播放的视频方向
        savedOrientation = getRequestedOrientation();
        if (savedOrientation != orientation) {
            if (orientation == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        sendPlayedEvent();
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        // While the end scene is not showing, every key release is consumed, including back, so
        // the ad cannot be left early. Once it shows, any key release counts as reward-earning
        // before normal key handling runs.
        boolean handled = true;
        if (playerView.isEndSceneShowing()) {
            handleBackPress(true);
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * 释放资源，取消播放
     */
    public void stopAndRelease() {
        // Releases the controller first, then clears keep-screen-on and releases the view's scene;
        // this is also the final step of finishWithClose.
        playerController.release();
        playerView.setKeepScreenOn(false);

        if (playerView != null) {
            playerView.releaseScene();
        }
    }

    /**
     * 页面销毁时发送关闭通知并恢复状态
     */
    private void finishWithClose() {
        // Runs in this order: close event, release of the adKey's entry in the manager, then
        // system UI and orientation restore, and stopping the player last.
        sendCloseEvent();
        // 通知事件管理器释放
        PlayableAdManager.getInstance().release(adModel.adKey);
        // 恢复UI可见性
        showSystemUi();
        // 恢复屏幕方向
        setRequestedOrientation(savedOrientation);
        // 停止播放，释放资源
        stopAndRelease();
    }

    /**
     * 隐藏UI
     */
    private void hideSystemUi() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Below API 19 the decor view gets the hide flags, no earlier visibility is saved and
        // showSystemUi sets VISIBLE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = getWindow().getDecorView();
            // Saved only while the bars are shown, so a second hide call keeps the visibility that
            // showSystemUi restores.
            if ((view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                savedUiVisibility = view.getSystemUiVisibility();
            }
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 显示 UI
     */
    private void showSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // On API 19 and above, the visibility saved by hideSystemUi is restored; if
            // hideSystemUi never saved one, the field's default of 0 is applied.
            getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
        }
    }

    /**
     * 根据是否获得奖励发送事件
     */
    private void handleBackPress(boolean reward) {
        // Reward and no-reward events are sent only for adType 1, and once per play; other types
        // send neither.
        if (adModel.adType == 1 && !rewardHandled) {
            rewardHandled = true;
            // The no-reward event carries the fixed reason text as its "reason" extra.
            if (reward) {
                sendRewardEvent();
            } else {
                sendNoRewardEvent("试玩时间不够!");
            }
        }
    }

    /**
     * 发送关闭事件
     */
    private void sendCloseEvent() {
        // Every event bundle carries its action under "eventAction" and the model under "model",
        // and goes to the receiver action named by the model.
        Bundle bundle = new Bundle();
        bundle.putString("eventAction", "com.sw.playablead.close");
        bundle.putParcelable("model", adModel);
        PlayableAdManager.getInstance().sendEvent(this, adModel.receiverAction, bundle);
    }

    /**
     * 发送奖励事件
     */
    private void sendRewardEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("eventAction", "com.sw.playablead.reward");
        bundle.putParcelable("model", adModel);
        PlayableAdManager.getInstance().sendEvent(this, adModel.receiverAction, bundle);
    }

    /**
     * 发送无奖励事件
     *
     * @param message 无效提示
     */
    private void sendNoRewardEvent(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("eventAction", "com.sw.playablead.noReward");
        bundle.putString("reason", message);
        bundle.putParcelable("model", adModel);
        PlayableAdManager.getInstance().sendEvent(this, adModel.receiverAction, bundle);
    }

    /**
     * 已开始播放
     */
    private void sendPlayedEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("eventAction", "com.sw.playablead.played");
        bundle.putParcelable("model", adModel);
        PlayableAdManager.getInstance().sendEvent(this, adModel.receiverAction, bundle);
    }

    /**
     * 发送上报点击事件
     */
    private void sendClickEvent() {
        // The status tells whether the click came while the end scene was showing or during play.
        String status = playerView.isEndSceneShowing() ? "interstitial" : "playing";
        Bundle bundle = new Bundle();
        bundle.putString("eventAction", "com.sw.playablead.clicked");
        bundle.putString("status", status);
        bundle.putParcelable("model", adModel);
        PlayableAdManager.getInstance().sendEvent(this, adModel.receiverAction, bundle);
    }

    /**
     * 消息处理分发
     */
    static final class ActivityHandler extends Handler {
        /**
         * A weak reference keeps pending messages from holding a finished activity in memory; it
         * is cleared after a finishing message, so any later message is ignored.
         */
        private WeakReference<PlayableActivity> activityRef;

        private ActivityHandler(PlayableActivity activity) {
            // Bound to the main looper, so every message runs on the UI thread whichever thread
            // sent it.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef != null) {
                PlayableActivity activity = activityRef.get();

                if (activity == null) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        // What 1 reads the reward flag from msg.obj's string through
                        // Boolean.valueOf, so only "true", in any letter case, earns the reward
                        // and a null obj means no reward; the activity then finishes.
                        activity.handleBackPress(msg.obj == null ? false : Boolean.valueOf(msg.obj.toString()));
                        activity.finish();
                        activityRef.clear();
                        activityRef = null;
                        break;

                    case 2:
                        // What 2 finishes without any reward or no-reward event; what 4 only
                        // reports a click, and any other value is ignored.
                        activity.finish();
                        activityRef.clear();
                        activityRef = null;
                        break;

                    case 4:
                        activity.sendClickEvent();
                        break;
                }
            }
        }

    } // ActivityHandler - end
}
