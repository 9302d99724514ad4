package com.leanplum.customtemplates;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Forwards interstitial events to whichever tracking SDK is found on the classpath at runtime.
 */
public class SpInterstitialTracker {

	private static String TAG = "SpInterstitialTracker";

	private enum Sdk {
		UNKNOWN,
		NONE,
		ANDROID,
		UNITY
	}

	private static Sdk mSdkType = Sdk.UNKNOWN;

	/**
	 * Probes once and caches the result in mSdkType. If the Unity player class exists but the
	 * support class does not, the outer catch still tries the platform class, so the type ends as
	 * ANDROID or NONE.
	 */
	private static Sdk getSdkType()
	{
		if (mSdkType == Sdk.UNKNOWN) {
			try {
				Class.forName("com.unity3d.player.UnityPlayer");
				mSdkType = Sdk.UNITY;
				mTrackingClass = Class.forName("com.cydero.unity.UnitySupport");
			}
			catch (ClassNotFoundException e) {
				try {
					Class cyderoPlatformClass = Class.forName("com.cydero.platform.CyderoPlatform");
					if (cyderoPlatformClass != null) {
						mSdkType = Sdk.ANDROID;
						mTrackingClass = cyderoPlatformClass;
					}
				} catch (ClassNotFoundException ne) {
					mSdkType = Sdk.NONE;
				}
			}

		}
		return mSdkType;
	}

	private static Class mTrackingClass;

	public enum InterstitialAction {
		SHOW,
		DISMISS,
		ACCEPT,
		ALT,
		CANCEL,
		ERROR
	}

	public enum InterstitialType {
		Interstitial,
		WebInterstitial,
		CyderoCustomInterstitial,
		CyderoHtmlInterstitial,
		CyderoDropInInterstitial
	}

	public static void trackShow(InterstitialType type) {
		trackInterstitial(type, InterstitialAction.SHOW, "");
	}

	public static void trackDismiss(InterstitialType type) {
		trackInterstitial(type, InterstitialAction.DISMISS, "");
	}

	public static void trackAcceptAction(InterstitialType type) {
		trackInterstitial(type, InterstitialAction.ACCEPT, "");
	}

	public static void trackAltAction(InterstitialType type, String info) {
		trackInterstitial(type, InterstitialAction.ALT, info);
	}

	public static void trackCancelAction(InterstitialType type) {
		trackInterstitial(type, InterstitialAction.CANCEL, "");
	}

	public static void trackError(InterstitialType type, String info) {
		trackInterstitial(type, InterstitialAction.ERROR, info);
	}

	// Send the event to the Unity or Android tracking SDK found at runtime
	private static void trackInterstitial(final InterstitialType _type, final InterstitialAction _action, String _info) {

		try {
			if (getSdkType() == Sdk.UNITY && mTrackingClass != null) {

				// For Unity, the event is passed as one JSON string through the static
				// invokeSendMessage. Any failure there is only logged.
				Method invokeSendMessage = mTrackingClass.getMethod("invokeSendMessage",
						String.class, String.class, String.class);

				JSONObject parameters = new JSONObject();

				try {
					parameters.put("interstitial_type", _type.toString());
					parameters.put("interstitial_action", _action.toString().toLowerCase());
					parameters.put("interstitial_info", _info);
					invokeSendMessage.invoke(null, "CyderoPlatform", "TrackInterstitial", parameters.toString());

				} catch (Exception e) {
					Log.d(TAG, "Error tracking Interstitial event against Unity SDK: " + e.getMessage());
				}

			}
			else if (getSdkType() == Sdk.ANDROID && mTrackingClass != null) {

				Method getInstanceMethod = mTrackingClass.getMethod("getInstance");
				Method trackCustomEventMethod = mTrackingClass.getMethod("trackCustomEvent",
						String.class, Map.class, boolean.class);

				try {
					Object result = getInstanceMethod.invoke(null);

					// Interstitial with leanplum properties
					Map eventProperties = new HashMap<String, String>();
					eventProperties.put("interstitial_type", _type.toString());
					eventProperties.put("interstitial_action", _action.toString().toLowerCase());
					eventProperties.put("interstitial_info", _info);

					// For Android, the event goes to the singleton's trackCustomEvent under the
					// name "leanplum". Only reflection access and invocation errors are caught
					// here.
					trackCustomEventMethod.invoke(result, "leanplum", eventProperties, true);

				} catch (IllegalAccessException e) {
					Log.d(TAG, "Error tracking Interstitial event against Android SDK - getInstance: " + e.getMessage());
				} catch (InvocationTargetException e) {
					Log.d(TAG, "Error tracking Interstitial event against Android SDK - getInstance: " + e.getMessage());
				}
			}

		} catch (NoSuchMethodException e) {
			Log.d(TAG, e.getMessage());
		}
	}
}
