package com.sydedex.ads.bean;

/**
 * What the game shares: a file on the device.
 */
public class ShareContentInfo {
    private String filePath;

    /**
     * filePath stays null until setFilePath is called.
     */
    public ShareContentInfo() {
    }

    public ShareContentInfo(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
