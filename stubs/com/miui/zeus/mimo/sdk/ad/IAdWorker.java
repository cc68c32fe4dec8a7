// Stand-in for a MiMo banner worker.
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    void loadAndShow(String placementId) throws Exception;
}
