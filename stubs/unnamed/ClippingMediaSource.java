// Stand-in for the SDK's repackaged ExoPlayer: as the SDK uses it, the source played the given number of times in a
// row, one window each (a looping scene takes 10,000,000).
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ClippingMediaSource implements MediaSource {
    private final MediaSource source;
    private final int times;

    public ClippingMediaSource(MediaSource source, int times) {
        this.source = source;
        this.times = times;
    }

    @Override
    public void addTo(List<ManagedPlayer.Entry> entries) {
        List<ManagedPlayer.Entry> inner = new ArrayList<>();
        source.addTo(inner);
        for (ManagedPlayer.Entry entry : inner) {
            entries.add(new ManagedPlayer.Entry(entry.path, entry.windows * times));
        }
    }
}
