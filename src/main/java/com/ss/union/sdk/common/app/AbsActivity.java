/*
 * Forwards the parent's visibility hooks to LifecycleUtils, but only while shouldTrackLifecycle()
 * returns true.
 */
package com.ss.union.sdk.common.app;

import unnamed.LifecycleUtils;

public abstract class AbsActivity extends BaseAbsActivity {
    @Override
    protected void onVisible() {
        if (shouldTrackLifecycle()) {
            LifecycleUtils.onActivityVisible(this);
        }
    }

    @Override
    protected void onHidden() {
        if (shouldTrackLifecycle()) {
            LifecycleUtils.onActivityHidden(this);
        }
    }
}
