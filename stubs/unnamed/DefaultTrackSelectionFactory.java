// Stand-in for the SDK's repackaged ExoPlayer: Android's MediaPlayer picks its own tracks, so it holds nothing.
package unnamed;

public class DefaultTrackSelectionFactory {
    public DefaultTrackSelectionFactory(DefaultBandwidthMeter bandwidthMeter) {
    }
}
