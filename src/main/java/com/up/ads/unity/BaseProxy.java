/*
 * Static facade that keeps the host activity and forwards game calls to the ad SDK and to the
 * banner, interstitial, reward-video and icon managers. bindSDKWithPolyProxyCallback is the entry
 * point: it stores the activity, starts the SDK for a zone, and gives the same activity and
 * ProxyCallback to the banner wrapper and each of the three managers. Later show, load and report
 * calls rely on that setup having run. The activity is held only weakly, so getActivity can return
 * null. Reward-video and method-call reports go out only while online reporting is enabled.
 */
package com.up.ads.unity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.up.ads.UPAdsSdk;
import com.up.ads.UPInterstitialAd;
import com.up.ads.UPRewardVideoAd;
import com.up.ads.placement.core.AdapterRegistry;
import com.up.ads.tool.Logger;
import com.up.ads.report.DebugConfig;
import com.up.ads.report.OnlineReporter;
import com.up.ads.wrapper.banner.UPGameEasyBannerWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseProxy {
	public static final String TAG = "PolyProxy ===>";
	/**
	 * Weak so the proxy does not keep a destroyed activity alive, so callers must handle
	 * getActivity returning null.
	 */
	public static WeakReference<Activity> sActivity;
	/**
	 * Overwritten with the resource configuration's orientation value when the SDK is bound.
	 */
	public static int sActivityOrentation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/**
	 * Stays 0 until setGameEngineType is called; PolyProxy sets it once it finds the engine's
	 * send-message method.
	 */
	private static int sGameEngineType = 0;
	
	public static final String Function_Access_Privacy_Info_Accepted = "accepte_access_privacy_information";
	public static final String Function_Access_Privacy_Info_Defined = "define_access_privacy_information";
	public static final String Function_Access_Privacy_Info_Failed = "fail_access_privacy_information";
	public static final String Function_User_Is_European_User = "user_is_european_union";
	public static final String Function_User_IsNot_European_User = "user_not_is_european_union";
	
	public static void unityLogi(String tag,String content) {
		Logger.info(tag+content);
	}
	
	public  static void printToken(){
	}
	
	
	public static Activity getActivity() {
		return sActivity == null ? null : sActivity.get();
	}
	
	/**
	 * A null argument is ignored, so passing null never clears the stored reference. A live
	 * reference to a different activity is cleared and replaced. A reference whose activity was
	 * collected is also replaced. Passing the activity already held leaves the reference
	 * unchanged.
	 */
	public static void setActivity(Activity activity) {
		if(activity != null) {
			if(sActivity == null) {
				sActivity = new WeakReference<Activity>(activity);
			}else {
				// Clearing first makes the following null check true, so the new activity replaces
				// the old one in the same call.
				if(sActivity.get() != null && sActivity.get() != activity) {
					sActivity.clear();
				}
				
				if(sActivity.get() == null) {
					sActivity = new WeakReference<Activity>(activity);
				}
			}
		}
	}
	
	public static void setCustomerId(String customerId){
		UPAdsSdk.setCustomerId(customerId);
	}
	
	public static int getGameEngineType() {
		return sGameEngineType;
	}
	public static void setGameEngineType(int type) {
		sGameEngineType = type;
	}
	/**
	 * Does nothing when activity is null. The global flag picks the zone: 0 is foreign and 1 is
	 * domestic. Any other value, such as the 2 passed by PolyProxy.iniSDK, keeps the automatic
	 * zone.
	 */
	public static void bindSDKWithPolyProxyCallback(Activity activity,
			int global, ProxyCallback callback) {
		if(activity == null) {
			return;
		}
		
		setActivity(activity);
		UPAdsSdk.UPAdsGlobalZone zoneEnum = UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto;
		if(global == 0) {
			zoneEnum = UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign; 
		}else if(global == 1) {
			zoneEnum = UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneDomestic;
		}
		UPAdsSdk.init(activity, zoneEnum);
		
		// The SDK is initialised before the managers are wired, and each manager gets the same
		// activity and callback, so all ad events reach the game through one channel.
		UPGameEasyBannerWrapper.getInstance().setGameActivity(activity);
		UPGameEasyBannerWrapper.getInstance().setPolyProxyCallback(callback);
		
		InterstitialManager.getInstance().setActivity(activity);
		InterstitialManager.getInstance().setCallback(callback);
		
		RewardVideoManager.getInstance().setActivity(activity);
		RewardVideoManager.getInstance().setCallback(callback);
		
		IconAdManager.getInstance().setActivity(activity);
		IconAdManager.getInstance().setCallback(callback);
		
		// Marks the banner wrapper as focused by default by writing its field directly; unlike
		// onApplicationFocus, it notifies no other manager.
		setApplicationDefaultFoucus(true);
		
		//set the default orientation
		Configuration configuration = activity.getResources().getConfiguration();
		sActivityOrentation = configuration.orientation;
	}
	
	
	/**
	 * abc should be a JSON object whose "array" member lists strings; for {"array":["a","b"]} the
	 * SDK receives {"a","b"}. A null or empty abc, a missing or empty array, or a parse error
	 * before allocation all pass null. The SDK is initialised in every case.
	 */
	public static void initAbtConfigJson(String appId, boolean test, int orientation,String platform, String version, int vcode,String abc) {
		String[] ups = null;
		if(abc != null && abc.length()>0) {
			try {
				JSONObject jsonObject = new JSONObject(abc);
				JSONArray jsonArray = jsonObject.optJSONArray("array");
				if(jsonArray != null ) {
					int length = jsonArray.length();
					if(length > 0) {
						ups = new String[length];
						for(int i = 0;i<length;i++) {
							ups[i] = jsonArray.getString(i);
						}
					}
				}
				
			} catch (Throwable e) {
				// A failure after the array was allocated leaves the remaining entries null rather
				// than aborting the call.
				e.printStackTrace();
			}
		}
		UPAdsSdk.initAbtConfigJson(appId, test, orientation, platform, version, vcode, ups);
	}
	
	/**
	 * Returns the literal "{}" when the SDK has no config for the key, so callers always get
	 * parsable JSON.
	 */
	public static String getAbtConfig(String key) {
		JSONObject object = UPAdsSdk.getAbtConfig(key);
		String result = "{}";
		if(object != null) {
			result = object.toString();
		}
		return result;
	}
	
	
	
	public static void showInterstitialDebugActivity() {
		final Activity activity = getActivity();
		if(activity != null) {
			UPInterstitialAd.showInterstitialDebugActivity(activity);
		}
	}
	
	public static void showVideoDebugActivity() {
		Activity activity = getActivity();
		if(activity != null) {
			UPRewardVideoAd.getInstance(activity);//make sure new instance is created.
			UPRewardVideoAd.showVideoDebugActivity(activity);
		}else{
			unityLogi(TAG,"fail to showVideoDebugActivity, sGameActivity is null.");
		}
	}
	
	/**
	 * The banner wrapper is told first. The adapter registry is notified only when focus is
	 * gained, while the reward-video and interstitial managers get every change.
	 */
	public static void onApplicationFocus(boolean appFocus) {
		UPGameEasyBannerWrapper.getInstance().onApplicationFocus(appFocus);
		if(appFocus) {
			AdapterRegistry.getInstance().onApplicationFocused();
		}
		
		RewardVideoManager.getInstance().onApplicationFocus(appFocus);
		InterstitialManager.getInstance().onApplicationFocus(appFocus);
	}
	
	public static void setApplicationDefaultFoucus(boolean outFocus) {
		UPGameEasyBannerWrapper.getInstance().isAppFocus = outFocus;
	}
	
	public static void loadAnroidAdsByManual() {
		AdapterRegistry.getInstance().loadAdsByManual();
	}
	
	public static void showRewardVideo(String videoPoint) {
		RewardVideoManager.getInstance().show(videoPoint);
	}
	
	public static boolean isRewardReady() {
		return RewardVideoManager.getInstance().isReady();
	}

	/**
	 * Banner positions are passed as 0 for top and 1 for bottom in both the hide and show methods.
	 */
	public static void hideTopBanner() {
		UPGameEasyBannerWrapper.getInstance().hideBanner(0);
	}
	
	public static void hideBottomBanner() {
		UPGameEasyBannerWrapper.getInstance().hideBanner(1);
	}
	
	public static void showTopBanner(String floorPriceKey) {
		UPGameEasyBannerWrapper.getInstance().showBanner(floorPriceKey, 0);
	}

	public static void showBottomBanner(String floorPriceKey) {
		UPGameEasyBannerWrapper.getInstance().showBanner(floorPriceKey, 1);
	}
	
	/**
	 * Truncates each value toward zero before delegating, so 12.9 becomes 12 and -0.5 becomes 0.
	 */
	public static void showIconAd(double xPosition,double yPosition,double width,double height,double duration,String iconKey) {
		showIconAd((int) xPosition, (int) yPosition, (int) width, (int) height, (int) duration, iconKey);
	}

	public static void showIconAd(int xPosition,int yPosition,int width,int height,int duration,String iconKey) {
		IconAdManager.getInstance().showIconAd(xPosition, yPosition, width, height, duration, iconKey);
	}
	
	public static void removeIconAd(String iconKey) {
		IconAdManager.getInstance().removeIconAd(iconKey);
	}
	
	public static boolean isInterstitialReady(String interstitialPoint) {
		return InterstitialManager.getInstance().isReady(interstitialPoint);
	}
	
	public static void showInterstitial(String interstitialPoint) {
		InterstitialManager.getInstance().show(interstitialPoint);
	}
	
	public static void setInterstitialCallbackAt(String strings) {
		InterstitialManager.getInstance().setCallbackAt(strings);
	}
	
	public static void setRewardVideoLoadCallback() {
		RewardVideoManager.getInstance().setLoadCallback();
	}
	
	public static void setTopBannerTopPadding(int padding) {
		UPGameEasyBannerWrapper.getInstance().setTopBannerTopPadding(padding);	
	}

	public static void removeBanner(String bannerKey) {
		UPGameEasyBannerWrapper.getInstance().removeBanner(bannerKey);	
	}
	
	/**
	 * Kills the app's own process outright, so activities are not finished and no lifecycle
	 * callbacks run.
	 */
	public static void exitAndroidApp() {
		int myPid = android.os.Process.myPid();
		android.os.Process.killProcess(myPid);
	}
	
	public static boolean isReportOnlineEnable(){
		return DebugConfig.isReportOnlineEnabled();
	}
	
	/**
	 * Interstitial reports are forwarded here without checking the online reporting flag, unlike
	 * the reward-video reports below.
	 */
	public static void reportILShowDid(String interstitialPoint, String requestId){
		InterstitialManager.getInstance().reportShowDid(interstitialPoint, requestId);
	}
	
	public static void reportILClick(String interstitialPoint, String requestId) {
		InterstitialManager.getInstance().reportClick(interstitialPoint, requestId);
	}
	
	public static void reportILClose(String interstitialPoint, String requestId) {
		InterstitialManager.getInstance().reportClose(interstitialPoint, requestId);
	}

	/**
	 * Each reward-video and method-call report is dropped unless online reporting is enabled.
	 */
	public static void reportRDShowDid(String rewardKey){
		if(DebugConfig.isReportOnlineEnabled()) {
			RewardVideoManager.getInstance().reportShowDid(rewardKey);
		}
	}
	
	public static void reportRDRewardGiven(String rewardKey){
		if(DebugConfig.isReportOnlineEnabled()) {
			RewardVideoManager.getInstance().reportRewardGiven(rewardKey);
		}
	}
	
	public static void reportRDRewardCancel(String rewardKey){
		if(DebugConfig.isReportOnlineEnabled()) {
			RewardVideoManager.getInstance().reportRewardCancel(rewardKey);
		}
	}
	
	public static void reportRDRewardClick(String rewardKey){
		if(DebugConfig.isReportOnlineEnabled()) {
			RewardVideoManager.getInstance().reportRewardClick(rewardKey);
		}
	}
	
	public static void reportRDRewardClose(String rewardKey){
		if(DebugConfig.isReportOnlineEnabled()) {
			RewardVideoManager.getInstance().reportRewardClose(rewardKey);
		}
	}
	
	public static void reportIvokePluginMethodReceive(String requestAPIName){
		if(DebugConfig.isReportOnlineEnabled()) {
			OnlineReporter.reportMethodReceive(requestAPIName);
		}
	}
	
	public static void reportIvokePluginMethodSend(String requestAPIName){
		if(DebugConfig.isReportOnlineEnabled()) {
			OnlineReporter.reportMethodSend(requestAPIName);
		}
	}
	
	/**
	 * Finds the resumed activity through the framework's non-public ActivityThread state, making
	 * fields such as mActivities accessible first. It returns the activity of the first record
	 * whose paused flag is false, in the map's iteration order. It returns null if no record is
	 * unpaused or any reflective step throws.
	 */
	public static Activity getCurrentActivity(){
		Activity currentActivity = null;
		 
	    try {
	    	Method method = null;
	        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
	        method = activityThreadClass.getMethod("currentActivityThread");
	        Object activityThread = method.invoke(null);
	        Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
	        activitiesField.setAccessible(true);
	        Map activities = (Map) activitiesField.get(activityThread);
	        for (Object activityRecord:activities.values()) {
	        	Class activityRecordClass = activityRecord.getClass();
	            Field pausedField = activityRecordClass.getDeclaredField("paused");
	            pausedField.setAccessible(true);
	            if (!pausedField.getBoolean(activityRecord)) {
	                Field activityField = activityRecordClass.getDeclaredField("activity");
	                activityField.setAccessible(true);
	                currentActivity = (Activity)activityField.get(activityRecord);
	                break;
	            }
	        }
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    } catch (InvocationTargetException e) {
	        e.printStackTrace();
	    } catch (NoSuchMethodException e) {
	        e.printStackTrace();
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		return currentActivity;
	}
}
