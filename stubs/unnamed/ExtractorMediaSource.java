// Stand-in for the SDK's repackaged ExoPlayer: one media file, played once.
package unnamed;

import android.net.Uri;
import android.os.Handler;

import java.util.List;

public class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    /**
     * This stub ignores the factories, handler and listener and plays only the URI's path, whereas
     * ExoPlayer loads through the data source factory and reports to the listener.
     */
    public ExtractorMediaSource(Uri uri, DefaultTrackSelectionFactory dataSourceFactory, DefaultAllocator extractors,
                                Handler handler, Object listener) {
        this.uri = uri;
    }

    @Override
    public void addTo(List<ManagedPlayer.Entry> entries) {
        entries.add(new ManagedPlayer.Entry(uri.getPath(), 1));
    }
}
