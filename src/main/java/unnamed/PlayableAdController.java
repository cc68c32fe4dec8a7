/*
 * Public entry point for one ad slot and placement. It owns an AdLoadTransaction that loads in the
 * background and a main-thread handler for its results: a what=1 result builds a launcher for the
 * model, and what=2 reports failure. load either reports a ready ad or starts a load. show
 * launches the ready launcher and asks the transaction to preload the next ad. release stops the
 * handler and the transaction. Calls for another placement are ignored or return null or false.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sw.playablead.scene.models.PlayableAdModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PlayableAdController extends DataStore {

  private ControllerHandler handler;

  private AdLoadTransaction transaction;

  private HashMap<String, Object> adParams;

  private String placement;

  /**
   * Identity string that is registered with the manager when the controller is built and removed
   * on release.
   */
  private String tag = this.toString();

  /**
   * Launcher now on screen; it is released when the next one is shown.
   */
  private PlayableAdLauncher currentDisplay;

  /**
   * Launcher for the loaded ad that has not been shown; show sets it to null.
   */
  private PlayableAdLauncher display;

  private PlayableAdModel model;
  /**
   * 是否需要发出本次加载结果回调(com.sw.playablead.loaded / com.sw.playablead.loadFailed),
   * 发出一次后即复位
   */
  private boolean loadRequested;


  public PlayableAdController(String slotId, String placement, int reqType) {
    this.placement = placement;
    handler = new ControllerHandler(this);
    transaction = new AdLoadTransaction(handler, placement, reqType, slotId);
    PlayableAdManager.getInstance().addInstance(tag);
  }

  /**
   * The handler's link is cleared first, so results still in flight are dropped.
   */
  @Override
  public void release() {
    handler.release();
    transaction.requestRelease();
    PlayableAdManager.getInstance().removeInstance(tag);
  }

  @Override
  public void load(String placement, int adType, boolean notifyResult) {
    // Set before any check, so this call yields at most one loaded or loadFailed event, and none
    // at all when notifyResult is false.
    loadRequested = notifyResult;
    if (isSamePlacement(placement) && isValidType(adType)) {
      // A ready ad that has not expired (remove() tells whether it has) is reported at once.
      // Otherwise a load starts and the event comes later through the handler.
      if (isAdReady() && !remove(placement)) {
        notifyLoaded();
      } else if (transaction != null) {
        transaction.startLoad();
      }
    } else {
      // A wrong placement, or an adType other than 1 or 2, fails at once.
      notifyLoadFailed();
    }
  }

  /**
   * Does nothing unless an ad is ready and the placement and type match. The launcher is consumed
   * on launch, and the next ad is preloaded at once.
   */
  @Override
  public void show(String placement, int adType) {
    if (isAdReady()) {
      if (!TextUtils.equals(placement, this.placement) || !isValidType(adType)) {
        return;
      }
      if (null != currentDisplay) {
        currentDisplay.release();
      }
      currentDisplay = display;
      currentDisplay.launch();
      display = null;
      transaction.loadNextAd();
    }
  }


  @Override
  public boolean isReady(String placement) {
    return isSamePlacement(placement) && isAdReady();
  }

  /**
   * Removes nothing; it returns whether the transaction's ad has expired for this placement.
   */
  @Override
  public boolean remove(String placement) {
    return transaction.isExpired(placement);
  }

  @Override
  public void setExtraData(String placement, String json) {
    if (!isSamePlacement(placement)) {
      return;
    }
    transaction.setExtraData(json);
  }

  /**
   * Returns the ready ad's parsed extraParams, or null when the placement differs or no ad is
   * ready.
   */
  @Override
  public Map<String, Object> getOfferInfo(String placement) {
    if (isSamePlacement(placement)) {
      return buildParams();
    } else {
      return null;
    }
  }

  /**
   * Replaces any unshown launcher with a new one for this model before notifying.
   */
  private void onModelLoaded(PlayableAdModel model) {
    this.model = model;
    this.display = new DefaultPlayableAdLauncher();
    this.display.setModel(model);
    notifyLoaded();
  }

  private void notifyLoaded() {
    if (loadRequested) {
      PlayableLog.log("Call executeLoadSuccess()...", true);
      loadRequested = false;
      Bundle args = new Bundle();
      args.putString("eventAction",
          "com.sw.playablead.loaded");
      PlayableAdManager.getInstance().sendEvent(AppContextHolder.getContext(), placement, args);
    }
  }

  private void notifyLoadFailed() {
    if (loadRequested) {
      PlayableLog.log("Call executeLoadFailed()...", true);
      loadRequested = false;
      Bundle args = new Bundle();
      args.putString("eventAction",
          "com.sw.playablead.loadFailed");
      PlayableAdManager.getInstance().sendEvent(AppContextHolder.getContext(), placement, args);
    }
  }

  private boolean isSamePlacement(String targetPlacement) {
    return TextUtils.equals(targetPlacement, this.placement);
  }

  private boolean isValidType(int adType) {
    return adType == 2 || adType == 1;
  }

  /**
   * Needs API 16 or later and a launcher that reports itself ready.
   */
  private boolean isAdReady() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
        && display != null && display.isReady();
  }

  /**
   * Stores the parsed map in adParams on each call.
   */
  private Map<String, Object> buildParams() {
    if (isAdReady()) {
      String params = model.extraParams;
      adParams = AdCacheUtils.parseParams(params);
      return adParams;
    }
    return null;
  }

  /**
   * Runs on the main looper, where what=1 carries a PlayableAdModel and what=2 signals failure;
   * the controller is held weakly.
   */
  static final class ControllerHandler extends Handler {

    private WeakReference<PlayableAdController> controller;

    ControllerHandler(PlayableAdController controller) {
      super(Looper.getMainLooper());
      if (this.controller != null && this.controller.get() != null) {
        this.controller.clear();
      }
      this.controller = new WeakReference<>(controller);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (controller == null) {
        return;
      }
      PlayableAdController controller = this.controller.get();
      switch (msg.what) {
        case 1:
          if (controller != null) {
            Object obj = msg.obj;
            PlayableAdModel model = (PlayableAdModel) obj;
            controller.onModelLoaded(model);
          }
          break;
        case 2:
          if (controller != null) {
            controller.notifyLoadFailed();
          }
          break;
        default:
          break;
      }
    }

    /**
     * Afterwards messages find no controller and are ignored.
     */
    public void release() {
      controller.clear();
    }
  }
}
