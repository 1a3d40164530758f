// Part of the Ksyun video ad SDK stand-in (see KsyunAdSdk): the settings init is handed.
package com.ksc.ad.sdk;

public class KsyunAdSdkConfig {
	int sdkEnvironment;
	boolean showCloseBtnOfRewardVideo = true;

	public void setSdkEnvironment(int environment) {
		sdkEnvironment = environment;
	}

	public void setShowCloseBtnOfRewardVideo(boolean show) {
		showCloseBtnOfRewardVideo = show;
	}
}
