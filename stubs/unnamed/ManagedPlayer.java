// Stand-in for the SDK's repackaged ExoPlayer (SimpleExoPlayer), handing the real work to Android's MediaPlayer. The
// prepared source is a list of windows (each a play of one file); at the end of a file the player moves to the next
// window, and after the last one its state is 4 (ended). Calls after release do nothing.
package unnamed;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class ManagedPlayer implements SceneContent {
    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    /** One file and the number of windows (plays) it takes in a row. */
    public static class Entry {
        final String path;
        final long windows;

        Entry(String path, long windows) {
            this.path = path;
            this.windows = windows;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private String openPath;
    private boolean playWhenReady;
    private boolean released;
    private int state = STATE_IDLE;
    private int window;
    private SurfaceHolder display;

    public void prepare(MediaSource source) {
        if (released) {
            return;
        }
        entries.clear();
        source.addTo(entries);
        seekTo(0, 0);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && state == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    public int getPlaybackState() {
        return state;
    }

    public int getCurrentWindowIndex() {
        return window;
    }

    public long getCurrentPosition() {
        return mediaPlayer != null && state != STATE_IDLE ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        // Gives 0 when idle, where ExoPlayer gives C.TIME_UNSET.
        return mediaPlayer != null && state != STATE_IDLE ? mediaPlayer.getDuration() : 0;
    }

    /** Moves to the window; a position below 0 (ExoPlayer's TIME_UNSET) is its start. */
    public void seekTo(int window, long positionMs) {
        // A window outside the list is ignored here, where ExoPlayer throws
        // IllegalSeekPositionException.
        Entry entry = entryAt(window);
        if (released || entry == null) {
            return;
        }
        this.window = window;
        try {
            // MediaPlayer.prepare blocks the caller until the file is ready, where ExoPlayer
            // prepares on its own thread.
            if (mediaPlayer == null || !entry.path.equals(openPath)) {
                open(entry.path);
            }
            mediaPlayer.seekTo((int) Math.max(0, positionMs));
            state = STATE_READY;
            if (playWhenReady) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            state = STATE_IDLE;
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void release() {
        released = true;
        state = STATE_IDLE;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private Entry entryAt(int window) {
        long start = 0;
        for (Entry entry : entries) {
            if (window < start + entry.windows) {
                return window >= 0 ? entry : null;
            }
            start += entry.windows;
        }
        return null;
    }

    private void open(String path) throws Exception {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(path);
        if (display != null) {
            mediaPlayer.setDisplay(display);
        }
        mediaPlayer.prepare();
        openPath = path;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (entryAt(window + 1) != null) {
                    seekTo(window + 1, 0);
                } else {
                    state = STATE_ENDED;
                }
            }
        });
    }
}
