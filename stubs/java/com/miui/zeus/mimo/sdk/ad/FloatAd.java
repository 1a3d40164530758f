// Part of the MiMo ad SDK stand-in (see AdWorkerFactory): where float ads sit on the screen.
package com.miui.zeus.mimo.sdk.ad;

import android.view.Gravity;

public class FloatAd {
	static int gravity = Gravity.CENTER;

	public static void setGravity(int xGravity) {
		gravity = xGravity;
	}
}
