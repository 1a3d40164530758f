// Stand-in for the log-upload SDK (a service that can't be had here): start only logs that it ran.
package com.android.ldj.ydSendLog;

import android.content.Context;
import android.util.Log;

public class ydSendLogUtil {
	private static final ydSendLogUtil instance = new ydSendLogUtil();

	public static ydSendLogUtil GetInstance() {
		return instance;
	}

	public void start(Context context, boolean upload) {
		Log.i("ydSendLogUtil", "start " + context.getPackageName() + " upload=" + upload);
	}
}
