/*
 * Hosts the SDK's single-fragment screens: after the base class has bound its views, initView
 * reads the flow_type and bg_transparent intent extras and either shows the video-share fragment
 * or finishes at once with RESULT_OK. showFragment swaps fragments into the fragment_container
 * view, with slide animations once the manager already holds fragments. Back presses go first to
 * BackHandler, then to the fragment back stack, and finish the activity when the stack is empty.
 */
package com.ss.union.login.sdk.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.WindowManager;

import com.ss.union.sdk.article.base.activity.BaseActivity;
import com.ss.union.sdk.videoshare.fragment.VideoShareFragment;

import unnamed.ActivityUtils;
import unnamed.BackHandler;
import unnamed.ResourceHelper;

public class MobileActivity extends BaseActivity{

    public static final String logTag = MobileActivity.class.getSimpleName();

    /**
     * Only flow type 16 has a screen here; any other value, including the default 2 used when the
     * extra is missing, ends the activity immediately with RESULT_OK.
     */
    private void handleFlowType(final int flowType) {
        switch(flowType) {
        case 16:
            showFragment(new VideoShareFragment());
            return;
        default:
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void initView() {
        // The base setup binds the title-bar views and the swipe listener before this activity
        // adds its own window settings.
        super.initView();
        Log.e(logTag, "init: 执行初始化");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int flowType = getIntent().getIntExtra("flow_type", 2);
        boolean transparentBackground = getIntent().getBooleanExtra("bg_transparent", false);
        if (transparentBackground) {
            this.getWindow().setBackgroundDrawableResource(ResourceHelper.getInstance().getResourceId("color", "transparent"));
        }
        handleFlowType(flowType);
    }


    public void showFragment(Fragment fragment) {
        showFragment(fragment, false);
    }

    /**
     * With popIfStacked true and at least one back-stack entry, the stack is popped and the given
     * fragment is not shown. Each fragment is tagged with its simple class name, and neither
     * replace adds a back-stack entry.
     */
    public void showFragment(Fragment fragment, boolean popIfStacked) {
        if (getSupportFragmentManager().getFragments() == null) {
            // Allowing state loss lets the commit run after the state is saved, at the cost that
            // the change may not survive a restore.
            getSupportFragmentManager().beginTransaction().replace(ResourceHelper.getInstance().getResourceId("id", "fragment_container"), fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        } else if (popIfStacked && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            this.popFragment();
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(ResourceHelper.getInstance().getResourceId("anim", "slide_in_right"), ResourceHelper.getInstance().getResourceId("anim", "slide_out_left"), ResourceHelper.getInstance().getResourceId("anim", "slide_in_left"), ResourceHelper.getInstance().getResourceId("anim", "slide_out_right"));
            transaction.replace(ResourceHelper.getInstance().getResourceId("id", "fragment_container"), fragment, fragment.getClass().getSimpleName());
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getInstance().getResourceId("layout", "mobile_activity");
    }


    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When BackHandler.consumeBack returns true nothing more happens; otherwise an empty back
        // stack finishes the activity with RESULT_OK and a non-empty one is popped by the default
        // handling.
        if (!BackHandler.consumeBack(this)) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setResult(RESULT_OK);
                ActivityUtils.finishActivity(this, true ,true);
            }else{
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(logTag, "MobileActivity onDestroy: ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(logTag, "onNewIntent: ");
    }

}
