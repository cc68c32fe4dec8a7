package unnamed;

/**
 * The playable SDK's version and where it keeps its files.
 */
public class CachePaths {
    public static final String SDK_VERSION = "1.0.0";
}
