// Part of the Ksyun video ad SDK stand-in (see KsyunAdSdk).
package com.ksc.ad.sdk;

public interface IKsyunAdLoadListener {
	void onAdInfoSuccess();

	void onAdInfoFailed(int errorCode, String message);

	void onAdLoaded(String unitId);
}
