/*
 * Receives the result of a video or image share, reports it as an analytics event, passes it to
 * the callback held by the ScreenRecordController singleton, then goes back to the calling screen
 * and closes. onCreate hands the launching intent to an ApiHandler with this activity as the
 * EventHandler, and the handler calls back either onResp or onErrorIntent. Both callbacks end in
 * handleSuccess or handleFailure. Those notify the RecordCallback and then call returnToCaller,
 * which stops the shared controller and finishes the activity.
 */
package com.ss.union.sdk.videoshare.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import unnamed.RecordCallback;
import unnamed.RecordConfig;
import unnamed.ScreenRecordController;
import unnamed.ShareErrorMessages;
import unnamed.EventHandler;
import unnamed.BaseReq;
import unnamed.BaseResp;
import unnamed.ApiHandler;
import unnamed.ApiHandlerFactory;
import unnamed.Share;
import unnamed.Logger;
import unnamed.ShareHelper;
import unnamed.EventReporter;

public class BdEntryActivity extends FragmentActivity implements EventHandler {

  public static final String TAG = BdEntryActivity.class.getSimpleName();
  ApiHandler shareHandler;
  private EventReporter eventReporter = new EventReporter("Light_GAME");

  /**
   * Starts the activity named by the recorder config's callerClassName inside this app's own
   * package, so control returns to the screen that began the share. A missing name only skips the
   * relaunch, and a failed start is only logged.
   */
  private void returnToCaller() {
    RecordConfig config = ScreenRecordController.getInstance().getConfig();
    if (config != null) {
      try {
        if (!TextUtils.isEmpty(config.callerClassName)) {
          Intent intent = new Intent();
          intent.setComponent(new ComponentName(getPackageName(), config.callerClassName));
          startActivity(intent);
        }
      } catch (Exception e) {
        Logger.error(TAG, "goback:" + e.getMessage());
      }
    }
    // These run whether or not the relaunch happened, so the recorder is stopped and this activity
    // is closed on every path through the method.
    ScreenRecordController.getInstance().stop();
    finish();
  }

  /**
   * Code 0 is reported as a video or image success according to the config's output type, and as
   * video when there is no config. Any other code is looked up in the error-message table. A code
   * with no entry falls back to the generic other-error event, and the raw code is sent along with
   * it.
   */
  private void reportShareResult(int errorCode) {
    if (errorCode == 0) {
      String event = "douyin_share_type_video_success";
      RecordConfig config = ScreenRecordController.getInstance().getConfig();
      if (config != null) {
        event = config.type == RecordConfig.OutputType.VIDEO ? "douyin_share_type_video_success" : "douyin_share_type_image_success";
      }
      eventReporter.reportEvent(this, "share_douyin", event);
    } else {
      String event = EventReporter.ErrorMessages.messages.get(errorCode);
      event = TextUtils.isEmpty(event) ? "douyin_error_other" : event;
      eventReporter.reportEvent(this, "share_douyin_error_code", event, errorCode);
    }
  }

  private void handleFailure(ShareErrorMessages response) {
    // The callback is read from the controller at the time of the call. When it is null, no one is
    // notified, but returnToCaller still runs.
    RecordCallback callback = ScreenRecordController.getInstance().getCallback();
    if (callback != null) {
      callback.onFail(response);
    }
    returnToCaller();
  }

  private void handleSuccess(ShareErrorMessages response) {
    RecordCallback callback = ScreenRecordController.getInstance().getCallback();
    if (callback != null) {
      callback.onSuc(response);
    }
    returnToCaller();
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    shareHandler = ApiHandlerFactory.create(this);
    // The handler parses the launching intent and calls back onResp or onErrorIntent on this
    // activity.
    shareHandler.handleIntent(getIntent(), this);
  }

  @Override public void onErrorIntent(@Nullable Intent intent) {
    Logger.debug(TAG, "BdEntryActivity onErrorIntent");
    ShareErrorMessages response = new ShareErrorMessages();
    // An unusable intent gets the fixed code -202. It is reported here directly with the generic
    // error event rather than through reportShareResult, and is then treated as a failure.
    response.setCode(-202);

    ShareHelper.showMessage(this, response.getMessage());
    eventReporter.reportEvent(this, "share_douyin_error_code", "douyin_error_other", response.getCode());
    handleFailure(response);
  }

  @Override public void onReq(BaseReq req) {

  }

  @Override public void onResp(BaseResp resp) {
    int type = resp.getType();
    // 4: share response
    if (type == 4) {
      Share.Response ssResp = (Share.Response) resp;
      ShareErrorMessages response = new ShareErrorMessages();
      response.setCode(ssResp.errorCode);

      ShareHelper.showMessage(this, response.getMessage());
      // The raw code is reported before the branch. The branch then tests the code stored in the
      // response object.
      reportShareResult(ssResp.errorCode);
      if (response.getCode() == 0) {
        handleSuccess(response);
      } else {
        handleFailure(response);
      }
    }
  }
}
