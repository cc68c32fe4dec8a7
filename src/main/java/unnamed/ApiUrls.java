package unnamed;

/**
 * The game SDK's server; the setting "gamesdk.host" points it elsewhere (default http://localhost:8080).
 */
public class ApiUrls {
    protected static String buildUrl(String path) {
        // The path is appended as it is, so it has to begin with "/".
        return System.getProperty("gamesdk.host", "http://localhost:8080") + path;
    }
}
