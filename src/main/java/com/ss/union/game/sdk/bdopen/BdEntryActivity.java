/*
 * Handles an incoming intent by passing it to an ApiHandler from ApiHandlerFactory, with this
 * activity as the EventHandler for results, and finishes right away in onCreate without showing
 * anything. The callbacks only log, and onErrorIntent does nothing.
 */
package com.ss.union.game.sdk.bdopen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import unnamed.ApiHandler;
import unnamed.ApiHandlerFactory;
import unnamed.BaseReq;
import unnamed.BaseResp;
import unnamed.EventHandler;
import unnamed.Share;

public class BdEntryActivity extends FragmentActivity implements EventHandler {
    private static final String TAG = BdEntryActivity.class.getSimpleName();
    ApiHandler entryHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: BdEntryActivity");
        this.entryHandler = ApiHandlerFactory.create(this);
        this.entryHandler.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e(TAG, "onReq: ");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Every response is cast to Share.Response, so a response of any other type fails here
        // with ClassCastException.
        Share.Response shareResponse = (Share.Response) baseResp;
        Log.e(TAG, "onResp: " + shareResponse.state);
    }

    @Override
    public void onErrorIntent(Intent intent) {
    }
}
