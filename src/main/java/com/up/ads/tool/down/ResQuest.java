package com.up.ads.tool.down;

/**
 * A file to download: from url to savepath, fileSize bytes, known by name; who hears how it went, and how often it
 * was tried again.
 */
public class ResQuest {
    public String url;
    /**
     * An int, so sizes cap at about 2 GB; it is the total passed to onReceive.
     */
    public int fileSize;
    public String savepath;
    public String name;
    public DownQueue.DownCallback processCallback;
    public int retryTimes;
}
