/*
 * Supplies the common window, title bar and theming setup that subclasses customise through
 * overridable hooks. onCreate reads getExtraFlags, requests a title-less fullscreen window,
 * inflates the layout named by getLayoutId, takes the BaseSettings singleton and then calls
 * initView, which looks up the root, title bar, night overlay and swipe overlay views by resource
 * name. Theming happens from onResume: checkNightMode compares the stored nightMode with the
 * settings and calls applyTheme only when they differ. Views that the layout lacks stay null and
 * are skipped.
 */
package com.ss.union.sdk.article.base.activity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.common.app.AbsActivity;
import com.ss.union.sdk.common.ui.view.SwipeOverlayFrameLayout;

import unnamed.BaseSettings;
import unnamed.ResourceHelper;
import unnamed.ViewUtils;

public class BaseActivity extends AbsActivity {
    protected View rootView;
    protected View nightModeOverlay;
    protected View titleBar;
    protected TextView titleText;
    protected TextView backButton;
    protected TextView rightText;
    protected ProgressBar rightProgress;
    /**
     * 0 themes the window and title bar fully, 1 skips theming, and 2 only shows or hides the
     * night-mode overlay, as applyTheme branches.
     */
    protected int titleBarMode;
    /**
     * Starts false, so if night mode is off at the first onResume, applyTheme is never called and
     * the layout's own colours remain.
     */
    protected boolean nightMode = false;
    protected int extraFlags;
    protected BaseSettings themeManager;
    private boolean initialized = false;
    protected SwipeOverlayFrameLayout swipeOverlay;

    protected void initView() {
        titleBarMode = getTitleBarMode();
        // Only modes 1 and 2 are recognised; anything else falls back to 0.
        if (titleBarMode != 1 && titleBarMode != 2) {
            titleBarMode = 0;
        }
        rootView = findViewById(ResourceHelper.getInstance().getResourceId("id","root_view"));
        titleBar = findViewById(ResourceHelper.getInstance().getResourceId("id","title_bar"));
        nightModeOverlay = findViewById(ResourceHelper.getInstance().getResourceId("id","night_mode_overlay"));
        // Title-bar children are searched only inside the title bar, so all four stay null when
        // the layout has none.
        if (titleBar != null) {
            backButton = titleBar.findViewById(ResourceHelper.getInstance().getResourceId("id","back"));
            rightText = titleBar.findViewById(ResourceHelper.getInstance().getResourceId("id","right_text"));
            titleText = titleBar.findViewById(ResourceHelper.getInstance().getResourceId("id","title"));
            rightProgress = titleBar.findViewById(ResourceHelper.getInstance().getResourceId("id","right_progress"));
        }
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
        View overlayView = findViewById(ResourceHelper.getInstance().getResourceId("id","swipe_overlay"));
        // The listener is set only when the found view really is a SwipeOverlayFrameLayout; a view
        // of any other type is ignored.
        if (overlayView instanceof SwipeOverlayFrameLayout) {
            swipeOverlay = (SwipeOverlayFrameLayout) overlayView;
        }
        if (isSwipeEnabled() && swipeOverlay != null) {
            swipeOverlay.setOnSwipeListener(new SwipeOverlayFrameLayout.OnSwipeListener() {
                @Override
                public boolean onSwipeLeft() {
                    // isSwipeEnabled is asked again at swipe time, so a subclass can switch
                    // swiping off after setup. With the default isSwipeReversed of true, a left
                    // swipe triggers back and a right swipe returns false.
                    if (isSwipeEnabled() && isSwipeReversed()) {
                        onBackPressed();
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onSwipeRight() {
                    if (isSwipeEnabled() && !isSwipeReversed()) {
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    protected int getLayoutId() {
        return ResourceHelper.getInstance().getResourceId("layout", "fragment_activity");
    }

    protected int getTitleBarMode() {
        return 0;
    }

    protected int getExtraFlags() {
        return 0;
    }

    /**
     * Returns a resource id, not a colour value; applyTheme passes it to setBackgroundResource.
     */
    protected int getWindowBgColor() {
        return ResourceHelper.getInstance().getResourceId("color", "default_window_bg");
    }

    protected int getNightWindowBgColor() {
        return ResourceHelper.getInstance().getResourceId("color", "default_window_bg_night");
    }

    protected void requestActionModeOverlay() {
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
    }

    protected boolean isSwipeEnabled() {
        return true;
    }

    protected boolean isSwipeReversed() {
        return true;
    }

    protected void goBack() {
        onBackPressed();
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    protected void checkNightMode() {
        // themeManager is assigned in onCreate, which runs before onResume, so it is set by the
        // time this is reached.
        boolean currentMode = themeManager.isNightModeToggled();
        if (nightMode != currentMode) {
            nightMode = currentMode;
            applyTheme();
        }
    }

    protected void applyTheme() {
        if (titleBarMode == 1) {
            return;
        }
        if (titleBarMode == 2) {
            if (nightModeOverlay != null) {
                if (nightMode) {
                    nightModeOverlay.setVisibility(View.VISIBLE);
                } else {
                    nightModeOverlay.setVisibility(View.GONE);
                }
            }
            return;
        }
        // Mode 0 from here on: each resource is picked as the night or day variant, e.g. with
        // nightMode true the title bar gets bg_titlebar_night and the root view the id from
        // getNightWindowBgColor.
        Resources res = getResources();
        int windowBg = nightMode ? getNightWindowBgColor() : getWindowBgColor();
        int titleBg = nightMode ? ResourceHelper.getInstance().getResourceId("drawable","bg_titlebar_night") : ResourceHelper.getInstance().getResourceId("drawable","bg_titlebar");
        int titleTextColor = nightMode ? ResourceHelper.getInstance().getResourceId("color","title_text_color_night") : ResourceHelper.getInstance().getResourceId("color","title_text_color");
        int commonBtnRes = nightMode ? ResourceHelper.getInstance().getResourceId("drawable","btn_common_night") : ResourceHelper.getInstance().getResourceId("drawable","btn_common");
        int backBtnRes = nightMode ? ResourceHelper.getInstance().getResourceId("drawable","btn_back_night") : ResourceHelper.getInstance().getResourceId("drawable","btn_back");
        ColorStateList textColor = res.getColorStateList(nightMode ? ResourceHelper.getInstance().getResourceId("color","btn_common_text_night") : ResourceHelper.getInstance().getResourceId("color","btn_common_text"));
        if (rootView != null) {
            rootView.setBackgroundResource(windowBg);
        }
        if (titleText != null) {
            titleText.setTextColor(res.getColor(titleTextColor));
        }
        if (titleBar != null) {
            titleBar.setBackgroundResource(titleBg);
        }
        if (backButton != null) {
            // Two settings flags decide whether the back button's background and icon are themed,
            // while its text colour is set in every case.
            if (themeManager.shouldThemeBackBackground()) {
                ViewUtils.applyTint(backButton, commonBtnRes);
            }
            backButton.setTextColor(textColor);
            if (themeManager.shouldThemeBackIcon()) {
                backButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                backButton.setCompoundDrawablesWithIntrinsicBounds(backBtnRes, 0, 0, 0);
            }
        }
        if (rightText != null) {
            ViewUtils.applyTint(rightText, commonBtnRes);
            rightText.setTextColor(textColor);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getExtraFlags runs before super.onCreate, so an override must not rely on state the
        // superclass creates there.
        extraFlags = getExtraFlags();
        super.onCreate(savedInstanceState);
        Log.e(MobileActivity.logTag, "onCreate: ");
        // Window features must be requested before setContentView below; requesting one after
        // content is added throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestActionModeOverlay();
        setContentView(getLayoutId());
        themeManager = BaseSettings.getInstance();
        // initView comes last because it needs the inflated layout to find its views.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checking on every resume picks up a night-mode change made while the activity was in
        // the background.
        checkNightMode();
    }
}
