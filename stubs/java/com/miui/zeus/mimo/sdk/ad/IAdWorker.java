// Part of the MiMo ad SDK stand-in (see AdWorkerFactory): one ad slot of one kind.
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
	void load(String adId);

	void show();

	void loadAndShow(String adId);

	boolean isReady();

	void recycle();
}
