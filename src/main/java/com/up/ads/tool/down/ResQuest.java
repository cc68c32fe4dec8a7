package com.up.ads.tool.down;

/**
 * A file to download: from url to savepath, fileSize bytes, known by name.
 */
public class ResQuest {
    public String url;
    public int fileSize;
    public String savepath;
    public String name;
}
