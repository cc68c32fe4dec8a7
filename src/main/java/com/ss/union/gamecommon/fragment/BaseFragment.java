/*
 * Base fragment that tracks three lifecycle flags and forwards pause, resume, stop and destroy to
 * the LifecycleListener objects held in its set. resumed is true from onResume until onStop, so it
 * stays true while paused. viewReady is true from onViewCreated until onDestroyView or onDestroy.
 * destroyed is set only in onDestroy. Null entries from the set's iterator are skipped.
 */
package com.ss.union.gamecommon.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.Iterator;

import unnamed.LifecycleListener;
import unnamed.WeakObjectSet;

public abstract class BaseFragment extends Fragment {
    private WeakObjectSet<LifecycleListener> listeners = new WeakObjectSet<>();
    protected boolean resumed;
    protected boolean viewReady;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.resumed = false;
        this.viewReady = false;
        // All three flags are reset on each onCreate, so values left from an earlier destroy do
        // not carry over.
        this.destroyed = false;
    }
    protected boolean destroyed;

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.viewReady = false;
        this.destroyed = true;
        if (!this.listeners.isEmpty()) {
            Iterator<LifecycleListener> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                LifecycleListener listener = iterator.next();
                if (listener != null) {
                    listener.onDestroy();
                }
            }
            // The set is cleared after notification, so each listener receives onDestroy once and
            // none stays referenced by the destroyed fragment.
            this.listeners.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.viewReady = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!this.listeners.isEmpty()) {
            Iterator<LifecycleListener> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                LifecycleListener listener = iterator.next();
                if (listener != null) {
                    listener.onPause();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        if (!this.listeners.isEmpty()) {
            Iterator<LifecycleListener> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                LifecycleListener listener = iterator.next();
                if (listener != null) {
                    listener.onResume();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null bundle goes to super without the extra entry; otherwise a constant true flag is
        // added before super saves the state.
        if (outState != null) {
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.resumed = false;
        if (!this.listeners.isEmpty()) {
            Iterator<LifecycleListener> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                LifecycleListener listener = iterator.next();
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewReady = true;
    }
}
