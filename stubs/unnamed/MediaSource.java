// Stand-in for the SDK's repackaged ExoPlayer: a media source, here a list of (file, times to play) windows.
package unnamed;

import java.util.List;

public interface MediaSource {
    /** Adds this source's files to the play list, each with how many windows (plays) it takes. */
    void addTo(List<ManagedPlayer.Entry> entries);
}
