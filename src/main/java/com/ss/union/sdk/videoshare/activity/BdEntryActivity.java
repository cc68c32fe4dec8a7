package com.ss.union.sdk.videoshare.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import unnamed.ShareManager;
import unnamed.ShareCallback;
import unnamed.ShareRequest;
import unnamed.ShareResult;
import unnamed.EventHandler;
import unnamed.BaseReq;
import unnamed.BaseResp;
import unnamed.ApiHandler;
import unnamed.ApiHandlerFactory;
import unnamed.ShareApi;
import unnamed.Logger2;
import unnamed.ToastUtils;
import unnamed.EventReporter;

/**
 * Entry activity for share responses: hands the intent to the share handler, reports the result,
 * notifies the registered callback, then returns to the caller.
 */
public class BdEntryActivity extends FragmentActivity implements EventHandler {

  public static final String TAG = BdEntryActivity.class.getSimpleName();
  ApiHandler shareHandler;
  private EventReporter eventReporter = new EventReporter("Light_GAME");

  private void returnToCaller() {
    ShareRequest appInfo = ShareManager.getInstance().getShareRequest();
    if (appInfo != null) {
      try {
        if (!TextUtils.isEmpty(appInfo.callerClassName)) {
          Intent intent = new Intent();
          intent.setComponent(new ComponentName(getPackageName(), appInfo.callerClassName));
          startActivity(intent);
        }
      } catch (Exception e) {
        Logger2.error(TAG, "goback:" + e.getMessage());
      }
    }
    // Reset runs even when no caller activity could be reopened, so the next share never sees this
    // request or callback.
    ShareManager.getInstance().reset();
    finish();
  }

  private void reportShareResult(int httpCode) {
    if (httpCode == 0) {
      String event = "douyin_share_type_video_success";
      ShareRequest shareParams = ShareManager.getInstance().getShareRequest();
      if (shareParams != null) {
        // Without a stored request the video success event is reported by default.
        event = shareParams.shareType == ShareRequest.ShareType.VIDEO ? "douyin_share_type_video_success" : "douyin_share_type_image_success";
      }
      eventReporter.reportEvent(this, "share_douyin", event);
    } else {
      String event = EventReporter.ErrorMessages.messages.get(httpCode);
      // Codes with no mapped message are all reported as "douyin_error_other", with the raw code
      // attached.
      event = TextUtils.isEmpty(event) ? "douyin_error_other" : event;
      eventReporter.reportEvent(this, "share_douyin_error_code", event, httpCode);
    }
  }

  /**
   * Callback runs before returnToCaller, since the reset inside it clears the stored callback.
   */
  private void handleFailure(ShareResult response) {
    ShareCallback callback = ShareManager.getInstance().getShareCallback();
    if (callback != null) {
      callback.onFail(response);
    }
    returnToCaller();
  }

  private void handleSuccess(ShareResult response) {
    ShareCallback callback = ShareManager.getInstance().getShareCallback();
    if (callback != null) {
      callback.onSuc(response);
    }
    returnToCaller();
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    shareHandler = ApiHandlerFactory.create(this);
    // The handler calls back into onResp or onErrorIntent on this activity.
    shareHandler.handleIntent(getIntent(), this);
  }

  @Override public void onErrorIntent(@Nullable Intent intent) {
    Logger2.debug(TAG, "BdEntryActivity onErrorIntent");
    ShareResult response = new ShareResult();
    // An intent that cannot be parsed is reported as a failure with code -202.
    response.setErrorCode(-202);

    ToastUtils.show(this, response.getErrorMessage());
    eventReporter.reportEvent(this, "share_douyin_error_code", "douyin_error_other", response.getErrorCode());
    handleFailure(response);
  }

  @Override public void onReq(BaseReq resp) {

  }

  @Override public void onResp(BaseResp resp) {
    int type = resp.getType();
    // 4: share response
    if (type == 4) {
      ShareApi.Response ssResp = (ShareApi.Response) resp;
      ShareResult response = new ShareResult();
      response.setErrorCode(ssResp.errorCode);

      ToastUtils.show(this, response.getErrorMessage());
      reportShareResult(ssResp.errorCode);
      // Only code 0 counts as success; every other code goes to the fail callback.
      if (response.getErrorCode() == 0) {
        handleSuccess(response);
      } else {
        handleFailure(response);
      }
    }
  }
}
