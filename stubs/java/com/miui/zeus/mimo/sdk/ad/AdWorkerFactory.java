// Stand-in for the MiMo ad SDK (an ad service, not rebuilt here). A worker answers through the main
// thread's queue, as the network SDK does: load makes it ready; show puts a plain placeholder (one
// solid shape naming the kind) in its container; recycle removes it. A tap on a shown placeholder is
// the user's click and, for the download kind, the finished download task.
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {
	// One colour a kind, in AdType's order; the text on them is white.
	private static final int[] COLORS = { 0xFF1565C0, 0xFF2E7D32, 0xFF6A1B9A, 0xFFE65100, 0xFFC62828 };
	private static final String[] WORDS = { "banner", "splash", "interstitial", "float", "download" };

	public static IAdWorker getAdWorker(Context context, final ViewGroup container, final MimoAdListener listener,
			final AdType type) {
		return new IAdWorker() {
			private boolean ready = false;
			private View shown = null;

			public void load(String adId) {
				ready = true;
				post(new Runnable() {
					public void run() {
						listener.onAdLoaded(1);
					}
				});
			}

			public void show() {
				if (!ready) {
					post(new Runnable() {
						public void run() {
							listener.onAdFailed("no ad loaded");
						}
					});
					return;
				}
				ready = false;
				recycleView();
				TextView view = new TextView(container.getContext());
				view.setText(WORDS[type.ordinal()]);
				view.setTextColor(Color.WHITE);
				view.setBackgroundColor(COLORS[type.ordinal()]);
				view.setPadding(24, 24, 24, 24);
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listener.onAdClick();
						if (type == AdType.AD_STIMULATE_DOWNLOAD)
							listener.onStimulateSuccess();
					}
				});
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				if (type == AdType.AD_FLOAT_AD)
					params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, FloatAd.gravity);
				container.addView(view, params);
				shown = view;
				post(new Runnable() {
					public void run() {
						listener.onAdPresent();
					}
				});
			}

			public void loadAndShow(String adId) {
				load(adId);
				show();
			}

			public boolean isReady() {
				return ready;
			}

			public void recycle() {
				ready = false;
				recycleView();
			}

			private void recycleView() {
				if (shown != null)
					container.removeView(shown);
				shown = null;
			}
		};
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
