// Stand-in for the SDK's repackaged ExoPlayer view: a surface that the player draws the video on.
package com.sw.playablead.exoplayer2.ui;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import unnamed.ManagedPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private final SurfaceView surface;

    public SimpleExoPlayerView(Context context) {
        super(context);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Unlike ExoPlayer's view, earlier players stay attached, and a player set after the surface
     * exists gets no display.
     */
    public void setPlayer(final ManagedPlayer player) {
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                player.setDisplay(null);
            }
        });
    }
}
