// Stand-in for the SDK's repackaged ExoPlayer: Android's MediaPlayer does this part itself, so it holds nothing.
package unnamed;

public class DefaultAllocator {
}
