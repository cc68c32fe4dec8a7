// Stand-in for the Douyin open SDK's shared content: a VideoObject or an ImageObject.
package unnamed;

public class MediaContent {
    public Object media;
}
