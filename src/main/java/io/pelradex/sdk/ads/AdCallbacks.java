/*
 * Relays ad lifecycle events to the game and keeps AdMob state in step with them. AdNotAvailable
 * and AdFinished also clear the AdMob interstitial or rewarded-video enabled flags through the
 * AdMobManager singleton. AdFinished also attaches any pending AdMob reward, hides the spinner and
 * closes AdMobAdActivity. The spinner helpers keep the views they create in static fields, so
 * hideSpinner hides whatever spinner was shown last by any instance.
 */
package io.pelradex.sdk.ads;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.ads.admob.AdMobAdActivity;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.p;

/**
 * Sends ad events to the registered OnAdsListener or, when none is set, to the Unity object
 * "PelradexSDK"; an event goes to only one of the two.
 */
public class AdCallbacks {
	/**
	 * Static, so it is shared by all instances; showBasicSpinner sets it and hideSpinner clears
	 * it.
	 */
	private static ProgressBar progressBar;
	private        OnAdsListener adsListener;
	private static p advancedProgressBar;

	/**
	 * With no listener, every event goes to UnityPlayer.UnitySendMessage.
	 */
	public AdCallbacks() {
		adsListener = null;
	}

	public AdCallbacks(OnAdsListener adsListener) {
		LoggingUtil.v("Called AdCallbacks.AdCallbacks(OnAdsListener adsListener)");

		this.adsListener = adsListener;
	}

	public void AdsInitialized() {
		LoggingUtil.v("Called AdCallbacks.AdsInitialized()");
		if( adsListener != null ) {
			adsListener.AdsInitialized();
			return;
		}

		LoggingUtil.v("Called UnityAdCallbacks.AdsInitialized()");
		try {
			// A NoClassDefFoundError here means the Unity player class is absent at runtime; the
			// event is then only logged.
			UnityPlayer.UnitySendMessage("PelradexSDK", "AdsInitialized", "");
		} catch (NoClassDefFoundError e) {
			LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
		}
	}

	public void AdAvailable(String adType) {
		LoggingUtil.v("Called AdCallbacks.AdAvailable(String type)");
		if( adsListener != null ) {
			adsListener.AdAvailable(adType);
			return;
		}

		LoggingUtil.v("Called AdCallbacks.AdAvailable(String type)");
		try {
			UnityPlayer.UnitySendMessage("PelradexSDK", "AdAvailable", adType);
		} catch (NoClassDefFoundError e) {
			LoggingUtil.v("You need to register the OnAdsListener in order to receive information or something went wrong with Unity");
		}
	}

	public void AdNotAvailable(String adType) {
		LoggingUtil.v("Called AdCallbacks.AdNotAvailable()");
		LoggingUtil.d("AdNotAvailable Type: " + adType);

		LoggingUtil.v("Called NativeAdCallbacks.AdNotAvailable(String type)");
		if( adsListener != null ) {
			adsListener.AdNotAvailable(adType);
		} else {
			LoggingUtil.v("Called UnityAdCallbacks.AdNotAvailable(String type)");
			try {
				UnityPlayer.UnitySendMessage("PelradexSDK", "AdNotAvailable", adType);
			} catch (NoClassDefFoundError e) {
				LoggingUtil.v("You need to register the OnAdsListener in order to receive information or something went wrong with Unity");
			}
		}
		// Runs after dispatch whichever target got the event. Matching ignores case and
		// surrounding spaces, so " RewardVideo" disables rewarded video, while other types such as
		// banner change no flag. A null adType throws here.
		if(adType.toLowerCase().trim().equals("interstitial")) {
			AdMobManager.getInstance().getAdMobInterstitial().isInterstitialEnabled = false;
		} else if(adType.toLowerCase().trim().equals("rewardvideo")) {
			AdMobManager.getInstance().getAdMobRewardedVideo().isVideoEnabled = false;
		}
	}

	public void AdStart(String adType) {
		LoggingUtil.v("Called AdCallbacks.AdStart()");
		if( adsListener != null ) {
			adsListener.AdStart(adType);
			return;
		}

		LoggingUtil.v("Called UnityAdCallbacks.AdStart()");
		try {
			UnityPlayer.UnitySendMessage("PelradexSDK", "AdStart", adType);
		} catch (NoClassDefFoundError e) {
			LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
		}
	}

	public void AdFinished(String mediationNetwork, String adType, String reason) {
		LoggingUtil.v("Called AdCallbacks.AdFinished(String network, String adType, String reason)");
		// One catch covers JSON building, the AdMob step and dispatch. An exception from any of
		// them, including a null network reaching the switch, ends the method without sending the
		// event.
		try {
			JSONObject obj = new JSONObject();
			obj.put("network", mediationNetwork);
			obj.put("type", adType);
			obj.put("reason", reason);
			// Only AdMob gets extra handling; other networks go straight to dispatch with the
			// three fields.
			switch(mediationNetwork) {
				case "AdMob":
					// This is an exact, case-sensitive match, unlike in AdNotAvailable. The reward
					// is cleared after copying so a later finish does not carry it again.
					if(adType.equals("rewardVideo") && AdMobManager.getInstance().getAdMobRewardedVideo().getVideoReward() != null) {
						obj.put("reward", AdMobManager.getInstance().getAdMobRewardedVideo().getVideoReward());
						AdMobManager.getInstance().getAdMobRewardedVideo().setVideoReward(null);
					}
					LoggingUtil.d("AdMob ad finished");
					// Any AdMob type other than exactly interstitial takes the else branch and
					// resets rewarded-video state.
					if(adType.equals("interstitial")) {
						AdMobManager.getInstance().getAdMobInterstitial().isInterstitialEnabled = false;
						AdMobManager.getInstance().setSelectedInterstitialPriorityConfig(null);
					} else {
						AdMobManager.getInstance().getAdMobRewardedVideo().isVideoEnabled = false;
						AdMobManager.getInstance().setSelectedRewardVideoPriorityConfig(null);
					}
					hideSpinner();
					if(AdMobAdActivity.activity != null) {
						AdMobAdActivity.activity.finish();
					}
					break;
			}
			if( adsListener != null ) {
				adsListener.AdFinished(obj.toString());
			} else {
				LoggingUtil.d("Sending AdFinished to Unity");
				UnityPlayer.UnitySendMessage("PelradexSDK", "AdFinished", obj.toString());
			}
		} catch(NullPointerException | NoClassDefFoundError | JSONException e) {
			LoggingUtil.v("You need to register the OnAdsListener in order to receive information or something went wrong with Unity");
		}
	}

	/**
	 * The returned view carries RelativeLayout params centred in the parent, which apply only once
	 * the caller adds it to a RelativeLayout. A null return means construction threw, so the
	 * caller can use showBasicSpinner instead.
	 */
	public p showAdvanceSpinner(Context context) {
		LoggingUtil.v("Called AdCallbacks.showAdvanceSpinner(Context context)");
		LoggingUtil.d("Showing advanced spinner!!");
		try {
			advancedProgressBar = new p(context);
			RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT
					);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			advancedProgressBar.setLayoutParams(params);
			advancedProgressBar.setVisibility(View.VISIBLE);
			return advancedProgressBar;
		} catch(NoClassDefFoundError | NullPointerException e) {
			LoggingUtil.d("Could not show advanced spinner! Falling back to basic spinner!");
			return null;
		}
	}

	/**
	 * Builds a large indeterminate ProgressBar, centred the same way. It replaces any earlier
	 * basic spinner in the static field without hiding that one.
	 */
	public ProgressBar showBasicSpinner(Context context) {
		LoggingUtil.v("Called AdCallbacks.showBasicSpinner(Context context)");
		LoggingUtil.d("Showing basic spinner!!");
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT
				);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(params);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.VISIBLE);
		return progressBar;
	}

	/**
	 * Hides and forgets both spinner kinds; null fields are skipped, so a second call does
	 * nothing.
	 */
	public void hideSpinner() {
		LoggingUtil.v("Called AdCallbacks.hideSpinner()");
		LoggingUtil.d("Hiding spinner!!");
		if(advancedProgressBar != null) {
			advancedProgressBar.setVisibility(View.GONE);
			advancedProgressBar = null;
		}
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
			progressBar = null;
		}
	}
}
