// Part of the Ksyun video ad SDK stand-in (see KsyunAdSdk).
package com.ksc.ad.sdk;

import java.util.Map;

public interface IKsyunAdInitResultListener {
	void onSuccess(Map<String, String> data);

	void onFailure(int errorCode, String message);
}
