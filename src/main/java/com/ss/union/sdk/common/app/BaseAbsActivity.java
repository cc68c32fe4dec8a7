package com.ss.union.sdk.common.app;

import android.support.v4.app.FragmentActivity;

/**
 * Base screen of the SDK: tells its subclasses when it becomes visible or hidden.
 */
public abstract class BaseAbsActivity extends FragmentActivity {
    /**
     * Subclasses hear onVisible only after the framework's resume has finished, and onHidden only
     * after its pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onVisible();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onHidden();
    }

    protected void onVisible() {
    }

    protected void onHidden() {
    }

    protected boolean shouldTrackLifecycle() {
        return true;
    }
}
