// Stand-in for the Ksyun reward-video ad SDK (an ad service, not rebuilt here). It answers through
// the main thread's queue: init succeeds for a non-empty app id; loadAd loads the unit (it fails
// before a successful init); showAd plays a loaded unit to its end, or fails for one not loaded.
package com.ksc.ad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class KsyunAdSdk {
	private static final KsyunAdSdk instance = new KsyunAdSdk();

	private boolean initialised = false;
	private IKsyunAdListener adListener = null;
	private final Set<String> loaded = new HashSet<String>();

	public static KsyunAdSdk getInstance() {
		return instance;
	}

	public void init(Activity activity, final String appId, KsyunAdSdkConfig config,
			final IKsyunAdInitResultListener listener) {
		initialised = appId != null && !appId.isEmpty();
		loaded.clear();
		post(new Runnable() {
			public void run() {
				if (initialised)
					listener.onSuccess(new HashMap<String, String>());
				else
					listener.onFailure(1, "empty app id");
			}
		});
	}

	public void setAdListener(IKsyunAdListener listener) {
		adListener = listener;
	}

	public void loadAd(final String unitId, final IKsyunAdLoadListener listener) {
		final boolean ok = initialised;
		if (ok)
			loaded.add(unitId);
		post(new Runnable() {
			public void run() {
				if (!ok) {
					listener.onAdInfoFailed(2, "sdk not initialised");
					return;
				}
				listener.onAdInfoSuccess();
				listener.onAdLoaded(unitId);
			}
		});
	}

	public void showAd(Activity activity, final String unitId) {
		final boolean ok = loaded.remove(unitId);
		Log.i("KsyunAdSdk", "showAd " + unitId + (ok ? "" : ": not loaded"));
		post(new Runnable() {
			public void run() {
				if (adListener == null)
					return;
				if (!ok) {
					adListener.onShowFailed(unitId, 3, "ad not loaded");
					return;
				}
				adListener.onShowSuccess(unitId);
				adListener.onADComplete(unitId);
				adListener.onADClose(unitId);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
