// Stand-in for the SDK's repackaged ExoPlayer: sources played one after another.
package unnamed;

import java.util.List;

public class ConcatenatingMediaSource implements MediaSource {
    private final MediaSource[] sources;

    public ConcatenatingMediaSource(MediaSource... sources) {
        this.sources = sources;
    }

    @Override
    public void addTo(List<ManagedPlayer.Entry> entries) {
        for (MediaSource source : sources) {
            source.addTo(entries);
        }
    }
}
