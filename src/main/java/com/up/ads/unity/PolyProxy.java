/*
 * Links the ad SDK to a game engine by reflection. It finds the host activity and the engine's
 * send-message method, then delivers each SDK event to a game object and function named by the
 * game. iniSDK or iniSDKByZone must run first, since they cache those names and bind the SDK with
 * polyProxyCallback. Until the send-message method is found, events are silently dropped. The
 * privacy-consent and EU-user checks find the activity the same way and report through the same
 * callback.
 */
package com.up.ads.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Logger;
import com.up.ads.constants.AdReportKeys;
import com.up.ads.report.DebugConfig;
import com.up.ads.report.OnlineReporter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class PolyProxy extends BaseProxy {
	// cache game callbackmethod...
	private static String sGameObjectName;
	private static String sGameFunctionName;
	private static Method sUnitySendMessageMethod;
	private static Object sUnityPlayerObject;
	/**
	 * Builds a JSON object with the event, value and adapter-name keys and passes its string after
	 * the game object and function names. The online report goes out before delivery and the log
	 * line after it, so a failed invoke is still reported but not logged. Any exception is
	 * swallowed.
	 */
	private static ProxyCallback polyProxyCallback = new ProxyCallback() {
		@Override
		public void onEvent(String event, String value, String adaptername) {
			if (PolyProxy.sUnitySendMessageMethod != null) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put(AdReportKeys.KEY_EVENT, event);
					jsonObject.put(AdReportKeys.KEY_VALUE, value);
					jsonObject.put(AdReportKeys.KEY_ADAPTER_NAME, adaptername);
					String params = jsonObject.toString();
					if(DebugConfig.isReportOnlineEnabled()){
						OnlineReporter.reportMethodSend(AdReportKeys.MESSAGE_LOG_PREFIX+params);
					}
					PolyProxy.sUnitySendMessageMethod.invoke(sUnityPlayerObject,
							sGameObjectName, PolyProxy.sGameFunctionName, params);
					unityLogi(TAG,AdReportKeys.MESSAGE_LOG_PREFIX+params);
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Static, so it hides BaseProxy.unityLogi rather than overriding it; calls made inside
	 * BaseProxy still use BaseProxy's copy.
	 */
	public static void unityLogi(String tag,String content) {
		Logger.info(tag+content);
	}

	public static boolean isUnityGame() {
		if (getActivity() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Zone 2 matches neither 0 nor 1 in bindSDKWithPolyProxyCallback, so the SDK uses the
	 * automatic zone.
	 */
	public static String iniSDK(String gameObjectName, String gameFunctionName) {
		return iniSDKByZone(gameObjectName, gameFunctionName, 2);
	}

	public static String iniSDKByZone(String gameObjectName, String gameFunctionName, int zoneEnum) {
		// Overwrites the cached names every time, whereas the privacy and EU methods set them only
		// when none are cached.
		PolyProxy.sGameObjectName = gameObjectName;
		PolyProxy.sGameFunctionName = gameFunctionName;
		tryToGetGameActivity();
		Activity activity = getActivity();
		String result = "";
		if (activity != null) {
			bindSDKWithPolyProxyCallback(activity, zoneEnum, polyProxyCallback);
			result = "---- unity iniAndroidSDK(" + zoneEnum + ") Susscess-----";
		} else {
			result = "---- unity iniAndroidSDK(" + zoneEnum + ") Fail-----";
		}
		
		return result;
	}

	/**
	 * Searches only when no activity is held: first through the engine's player class, then
	 * through the framework's unpaused activity.
	 */
	private static void tryToGetGameActivity() {
		if (getActivity() == null) {
			invokeUnityActivity();		
			if (getActivity() == null) {
				setActivity(getCurrentActivity());
			}
		}
	}

	
	private static void invokeUnityActivity() {
		try {
			Class unityAppActivityClass = null;
			if(unityAppActivityClass == null){
				// The named field is read with a null receiver, so it must be static. If loading
				// the class or reading the field fails, the outer catch ends the whole lookup.
				unityAppActivityClass = Class.forName(AdReportKeys.PLAYER_CLASS_NAME);
			}
			if (unityAppActivityClass != null) {
				Field field = unityAppActivityClass.getDeclaredField(AdReportKeys.ACTIVITY_FIELD_NAME);
				field.setAccessible(true);
				Object field_obj = field.get(null);
				// When the named field is null or not an Activity, the first declared field whose
				// type name equals ACTIVITY_CLASS_NAME is read instead.
				if (field_obj != null && field_obj instanceof Activity) {
					setActivity((Activity) field_obj);
				} else {
					Field[] fields = unityAppActivityClass.getDeclaredFields();
					if (fields != null) {
						for (Field f : fields) {
							String type_name = f.getType().getName();
							if (type_name.equals(AdReportKeys.ACTIVITY_CLASS_NAME)) {
								f.setAccessible(true);
								setActivity((Activity )f.get(null));
								break;
							}
						}
					}
				}
				Activity appActivity = getActivity();
				
				if (appActivity != null ) {
					Object unityplayer_object = null;
					Class tempClass = appActivity.getClass();
					// Walks from the activity's class up to Object. The inner break stops only the
					// current class, so a matching field in a superclass replaces one found lower.
					while (tempClass != null) {
						try {
							Field[] fields = tempClass.getDeclaredFields();
							if (fields != null) {
								for (Field f : fields) {
									String type_name = f.getType().getName();
									if (AdReportKeys.PLAYER_CLASS_NAME.equals(type_name)) {
										f.setAccessible(true);
										unityplayer_object = f.get(appActivity);
										break;
									}
								}
							}
						} catch (Throwable tt) {
							tt.printStackTrace();
						} finally {
							tempClass = tempClass.getSuperclass();
						}
					}

					if (unityplayer_object != null) {
						
						Class unityPlayerClass = unityplayer_object.getClass();
						Method[] methods = unityPlayerClass.getDeclaredMethods();
						
						if (methods != null) {
							for (Method method : methods) {
								// Only methods declared directly on the player object's runtime
								// class are searched, and the first name match is kept.
								if (method.getName().equals(AdReportKeys.SEND_MESSAGE_METHOD_NAME)) {
									sUnitySendMessageMethod = method;
									sUnitySendMessageMethod.setAccessible(true);
									sUnityPlayerObject = unityplayer_object;
									break;
								}
							}
						}
					}
				}
				// 设置引擎类型！
				if (sUnitySendMessageMethod != null) {
					// Set only after the send-message method is found; otherwise the engine type
					// is left unchanged.
					setGameEngineType(11);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}  

	/**
	 * 1 stores accepted, 2 stores defined, and any other value stores unknown. Nothing is stored
	 * when no activity can be found.
	 */
	public static void updateAccessPrivacyInfoStatus(int status) {
		tryToGetGameActivity();
		Activity activity = getActivity();
		if (activity != null) {
			if (status == 1) {
				UPAdsSdk.updateAccessPrivacyInfoStatus(activity.getApplicationContext(),
						AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
			} else if (status == 2) {
				UPAdsSdk.updateAccessPrivacyInfoStatus(activity.getApplicationContext(),
						AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
			} else {
				UPAdsSdk.updateAccessPrivacyInfoStatus(activity.getApplicationContext(),
						AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown);
			}
		}
	}
	

	/**
	 * Reverses the update mapping: accepted gives 1 and defined gives 2. Unknown or a missing
	 * activity gives 0, so storing 5 and reading it back gives 0.
	 */
	public static int getAccessPrivacyInfoStatus() {
		tryToGetGameActivity();
		Activity activity = getActivity();
		if (activity != null) {
			AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum enums = UPAdsSdk
					.getAccessPrivacyInfoStatus(activity.getApplicationContext());
			if (enums == AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted) {
				return 1;
			} else if (enums == AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined) {
				return 2;
			} else {
				return 0;
			}
		}
		return 0;
	}
	
	public static void notifyAccessPrivacyInfoStatus(String gameObjectName, String gameFunctionName) {
		tryToGetGameActivity();
		Activity activity = getActivity();
		if (activity == null) {
			// The failure event reaches the game only if the send-message method was already
			// found.
			polyProxyCallback.onEvent(Function_Access_Privacy_Info_Failed, "The activity object is not got", "");
			return;
		}

		// Names set by iniSDK take priority over these arguments.
		if (TextUtils.isEmpty(sGameObjectName)) {
			sGameObjectName = gameObjectName;
			sGameFunctionName = gameFunctionName;
		}

		UPAdsSdk.notifyAccessPrivacyInfoStatus(activity.getApplicationContext(),
				new UPAdsSdk.UPAccessPrivacyInfoStatusCallBack() {
					@Override
					public void onAccessPrivacyInfoAccepted() {
						polyProxyCallback.onEvent(Function_Access_Privacy_Info_Accepted, "User consent", "");
					}

					@Override
					public void onAccessPrivacyInfoDefined() {
						polyProxyCallback.onEvent(Function_Access_Privacy_Info_Defined, "User refusal to authorize", "");
					}
				});
	}
	
	/**
	 * Unlike notifyAccessPrivacyInfoStatus, this sends no event when no activity can be found.
	 */
	public static void isEuropeanUnionUser(String gameObjectName, String gameFunctionName) {
		tryToGetGameActivity();
		Activity activity = getActivity();
		if (activity != null) {
			if (TextUtils.isEmpty(sGameObjectName)) {
				sGameObjectName = gameObjectName;
				sGameFunctionName = gameFunctionName;
			}
			
			UPAdsSdk.isEuropeanUnionUser(activity.getApplicationContext(),
					new UPAdsSdk.UPEuropeanUnionUserCheckCallBack() {
						@Override
						public void isEuropeanUnionUser(boolean isEU) {
							polyProxyCallback.onEvent(isEU ? Function_User_Is_European_User : Function_User_IsNot_European_User,
									"finished", "");
						}
					});
		}
	}
}
