/*
 * Static entry point for recommended ads. init sets up the shared managers and SDKs and gives the
 * RecommendedAdEngine singleton its app key. The factory methods create interstitial or reward ads
 * and record each one's id in useIds. destroy uses that list to remove every recorded listener,
 * then releases the engine.
 */
package com.sw.playablead.app;

import android.content.Context;

import com.sm.up.decode.UpDecode;
import com.up.ads.UpBaseSdk;

import java.util.ArrayList;

import unnamed.PlayableLog;
import unnamed.PlayableAdManager;
import unnamed.RecommendedAdEngine;

public final class PlayableRecommendedAd {

	/**
	 * Holds the toString of each ad made by the factories. Because an ad's userId comes from the
	 * same toString, these entries match the listener keys.
	 */
	private static ArrayList<String> useIds = new ArrayList<String>();

	/**
	 * 初始化SDK
	 */
	public static void init(Context aContext, String aAppKey){
		// The two-argument form always initialises in test mode.
		PlayableRecommendedAd.init(aContext, aAppKey, true);
	}

	/**
	 * 初始化SDK
	 */
	public static void init(Context aContext, String aAppKey, boolean aIsTest){
		PlayableAdManager.getInstance().init(aContext);
		UpBaseSdk.init(aContext, aIsTest);
		UpDecode.initWithContext(aContext);
		RecommendedAdEngine.getInstance().setAppKey(aAppKey);
		PlayableAdManager.getInstance().setEnv("PlayableRecommendedAd", aIsTest);
	}
	public static void setDebug(boolean aIsDebug){
		PlayableLog.setDebugEnabled(aIsDebug);
	}

	public static PlayableRecommendedInterstitialAd newIlAd(){
		PlayableRecommendedInterstitialAd tempAd = new PlayableRecommendedInterstitialAd();
		useIds.add(tempAd.toString());
		return tempAd;
	}

	public static PlayableRecommendedRewardAd newRdAd(){
		PlayableRecommendedRewardAd tempAd = new PlayableRecommendedRewardAd();
		useIds.add(tempAd.toString());
		return tempAd;
	}

	public static void destroy(){
		// Removes the listener for each recorded ad, then clears the list so ads created later are
		// tracked afresh.
		for(int i = 0; i < useIds.size(); i++){
			PlayableAdManager.getInstance().removeListener(useIds.get(i));
		}
		useIds.clear();
		RecommendedAdEngine.getInstance().release();
	}
}
