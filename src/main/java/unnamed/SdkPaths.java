/*
 * Full URLs for the game SDK config, log and error-log endpoints, each built once at class load.
 */
package unnamed;

public class SdkPaths extends ApiUrls {
    public static final String configPath = buildUrl("/game_sdk/config");
    public static final String logPath = buildUrl("/game_sdk/log/");
    public static final String errorLogPath = buildUrl("/game_sdk/log/error");
}
