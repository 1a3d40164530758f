// Part of the Ksyun video ad SDK stand-in (see KsyunAdSdk).
package com.ksc.ad.sdk;

public interface IKsyunAdListener {
	void onShowSuccess(String unitId);

	void onADComplete(String unitId);

	void onShowFailed(String unitId, int errorCode, String message);

	void onADClick(String unitId);

	void onADClose(String unitId);
}
