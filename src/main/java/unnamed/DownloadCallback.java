/*
 * Declares two download callbacks: onResult receives a ResQuest, and onDone takes no arguments.
 */
package unnamed;

import com.up.ads.tool.down.ResQuest;

public interface DownloadCallback {
    void onDone();

    void onResult(ResQuest resQuest);
}
