// Stand-in for the Bugly upgrade service's release record: the newest release that checkUpgrade found.
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String versionName;
    public int versionCode;
    public long fileSize;
}
