/*
 * Builds a single Share button as the fragment's whole view. A tap reads the path from the host
 * activity's intent, hands a RecordConfig to the ScreenRecordController singleton together with a
 * callback, and the callback's branch sets the activity's result code before finishing it. The
 * activity is captured once in share(), so both branches close the same screen.
 */
package com.ss.union.sdk.videoshare.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ss.union.gamecommon.fragment.BaseFragment;

import unnamed.RecordCallback;
import unnamed.RecordConfig;
import unnamed.ScreenRecordController;
import unnamed.ShareErrorMessages;

/**
 * Shares the video that the screen's intent names ("video_path") to Douyin, then closes the screen with
 * RESULT_OK on success and RESULT_CANCELED on failure.
 */
public class VideoShareFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button share = new Button(getContext());
        share.setText("Share");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        return share;
    }

    private void share() {
        final Activity activity = getActivity();
        RecordConfig config = new RecordConfig();
        config.activity = activity;
        // A missing extra leaves the config's list empty rather than adding null, and start is
        // still called.
        String path = activity.getIntent().getStringExtra("video_path");
        if (path != null) {
            config.imagePaths.add(path);
        }
        ScreenRecordController.getInstance().start(new RecordCallback() {
            @Override
            public void onSuc(ShareErrorMessages result) {
                // setResult comes before finish so that the code reaches whoever started the
                // activity.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onFail(ShareErrorMessages result) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        }, config);
    }
}
