/*
 * Content styles an SDK instance is built for; BaseSdk passes the chosen one to fillConfig.
 */
package unnamed;

public enum ContentType {

    /**
     * 新闻
     */
    NEWS,
    /**
     * 美文
     */
    ESSAY
}
