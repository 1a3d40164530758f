/*
 * Hosts a Unity player and runs two ad channels beside it: a banner/interstitial AdView and a
 * rewarded video SDK. The Unity view fills the width above a 54 dp strip at the bottom, and every
 * lifecycle, configuration, focus and input event is forwarded to it. getItem sets itemPending
 * before showing a video, and the video listener later clears the flag and sends paySuccess or
 * payFail to the Unity object "SDK". timerHandler is shared by the banner refresh loop and the
 * video reload retries, and onDestroy clears both. Ad and lifecycle events are reported through
 * ServerLink.
 */
package com.jaldanix.tc3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.ldj.ydSendLog.ydSendLogUtil;
import com.lantatra.ad.AdView;
import com.ksc.ad.sdk.IKsyunAdInitResultListener;
import com.ksc.ad.sdk.IKsyunAdListener;
import com.ksc.ad.sdk.IKsyunAdLoadListener;
import com.ksc.ad.sdk.KsyunAdSdk;
import com.ksc.ad.sdk.KsyunAdSdkConfig;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class UnityPlayerActivity extends Activity {
	protected UnityPlayer mUnityPlayer;

	private AdView ad = null;
	private Activity m_activity = null;

	private String TAG = "UnityPlayerActivity";
	/**
	 * Banner refresh period in milliseconds: 1000 * 10 = 10000.
	 */
	private int bannerRefreshTime = 1000 * 10;
	/**
	 * Wait before retrying a failed video load: 1000 * 20 = 20000 ms.
	 */
	private int videoReloadingTime = 1000 * 20;
	/**
	 * The first complete, failed or closed callback after getItem clears this flag, so each
	 * request sends at most one pay message to Unity.
	 */
	private boolean itemPending = false;
	private Handler timerHandler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		
		mUnityPlayer = new UnityPlayer(this);
		
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Leaves a 54 dp strip below the Unity view. At density 2.0, dip2px turns 54 into 108 px.
		fl.setMargins(0, 0, 0, dip2px(this, 54));
		addContentView(mUnityPlayer, fl);
		mUnityPlayer.requestFocus();
		
		m_activity = this;
		ServerLink.init(m_activity, "p9", "62");

		// ad is assigned only when this runs, one second after onCreate. Every method that uses ad
		// therefore needs this to have run first.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ad = new AdView();
				ad.init(m_activity);
				ad.loadAd(AdView.banner_ID);
				ad.loadAd(AdView.interstitial_ID);
				ad.loadAd("YOUR_LANTATRA_AD_ID_3");
			}
		}, 1000);
		
		// The first refresh fires after 10000 ms, well after the 1000 ms delay that creates ad.
		scheduleBannerRefresh();

		KsyunAdSdkConfig sdkConfig = new KsyunAdSdkConfig();
		sdkConfig.setSdkEnvironment(2);
		sdkConfig.setShowCloseBtnOfRewardVideo(false);
		KsyunAdSdk.getInstance().init(this, "YOUR_KSYUN_APP_ID", sdkConfig, new IKsyunAdInitResultListener() {
			@Override
			public void onSuccess(Map<String, String> data) {
				addEvent("视频sdk初始化成功");
				// The listener is installed only when init succeeds. If init fails, no video
				// callback ever reaches itemPending.
				KsyunAdSdk.getInstance().setAdListener(new IKsyunAdListener() {
					@Override
					public void onShowSuccess(String unitId) {
						addEvent("视频播放成功");
						// Loads the next video as soon as one shows, so the next showAd has one
						// ready.
						preLoadNextAd(unitId);
					}

					@Override
					public void onADComplete(String unitId) {
						Log.d(TAG, "setAdListener->onADComplete");
						addEvent("视频奖励完成");
						// Reward granted. Clearing the flag here means the close callback that
						// follows sends no payFail.
						if (itemPending) {
							itemPending = false;
							buySuccess();
						}
					}

					@Override
					public void onShowFailed(String unitId, int errorCode, String message) {
						Log.d(TAG, "setAdListener->onShowFailed");
						addEvent("视频播放失败:" + "erroCode=" + errorCode + ";erroMsg=" + message);
						if (itemPending) {
							itemPending = false;
							buyFail();
						}
						preLoadNextAd(unitId);
					}

					@Override
					public void onADClick(String unitId) {
						addEvent("视频点击");
					}

					@Override
					public void onADClose(String unitId) {
						addEvent("视频关闭");
						// A close with the flag still set means the reward never completed, so the
						// request counts as failed.
						if (itemPending) {
							itemPending = false;
							buyFail();
						}
					}
				});

				// First load after a successful init. Later loads come from the show callbacks and
				// the retry path.
				preLoadNextAd("YOUR_KSYUN_AD_SLOT_ID");
			}

			@Override
			public void onFailure(int errorCode, String message) {
				addEvent("视频sdk初始化失败:" + "errCode=" + errorCode + ";errMsg=" + message);
			}
		});

		ydSendLogUtil.GetInstance().start(m_activity, true);
	}

	public void showAd() {
		// Does not touch itemPending, so a plain show sends no pay message unless an earlier
		// getItem is still pending.
		showAd("YOUR_KSYUN_AD_SLOT_ID");
	}

	public void showInterstitial() {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				ad.showAd(AdView.interstitial_ID);

			}
		});
	}

	/**
	 * paySuccess is sent when the video's reward completes; payFail when the show fails or the
	 * video is closed before that.
	 */
	public void getItem() {
		itemPending = true;
		showAd("YOUR_KSYUN_AD_SLOT_ID");
	}

	public void selected() {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				ad.showAd("YOUR_LANTATRA_AD_ID_3");

			}
		});
	}

	/**
	 * Shows the interstitial on the UI thread, then the rewarded video 500 ms later.
	 */
	public void passOver() {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				ad.showAd(AdView.interstitial_ID);
			}
		});
		new Handler().postDelayed(new Runnable() {
			public void run() {
				showAd("YOUR_KSYUN_AD_SLOT_ID");
			}
		}, 500);
	}

	public void addEvent(String text) {
		ServerLink.sendEventInfo(text);
	}

	/**
	 * Sends paySuccess to the Unity GameObject "SDK". buyFail and the selected methods use the
	 * same object.
	 */
	public void buySuccess() {
		UnityPlayer.UnitySendMessage("SDK", "paySuccess", "1234");
	}

	public void buyFail() {
		UnityPlayer.UnitySendMessage("SDK", "payFail", "1234");
	}

	public void selectedSuccess() {
		UnityPlayer.UnitySendMessage("SDK", "selectedSuccess", "1234");
	}

	public void selectedFail() {
		UnityPlayer.UnitySendMessage("SDK", "selectedFail", "1234");
	}

	public void exitGame() {
		Log.i(TAG, "exitGame()");
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(m_activity);
				mBuilder.setTitle("退出");
				mBuilder.setMessage("确定要退出游戏");
				mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Releases AdView resources before finish, because System.exit then ends
						// the process at once.
						ad.onDestroyAll();

						m_activity.finish();
						System.exit(0);
					}
				});

				mBuilder.setNegativeButton("取消退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				mBuilder.create().show();
			}
		});
	}

	private void preLoadNextAd(String unitId) {
		KsyunAdSdk.getInstance().loadAd(unitId, new IKsyunAdLoadListener() {
			@Override
			public void onAdInfoSuccess() {
				addEvent("加载视频成功");
			}

			@Override
			public void onAdInfoFailed(int errorCode, String message) {
				// Each failure schedules another load after 20000 ms. Retries keep going until a
				// load succeeds or onDestroy clears timerHandler.
				addEvent("加载视频失败:" + message);
				addEvent("20后再次加载视频");
				timerHandler.postDelayed(new Runnable() {
					public void run() {
						// Retries with the fixed slot id, not the unitId passed in.
						preLoadNextAd("YOUR_KSYUN_AD_SLOT_ID");
					}
				}, videoReloadingTime);
			}

			@Override
			public void onAdLoaded(String unitId) {
			}
		});
	}

	private void showAd(final String unitId) {
		// The event is logged on the calling thread. The SDK show call is moved to the UI thread,
		// which is why unitId is final.
		addEvent("显示视频");
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KsyunAdSdk.getInstance().showAd(UnityPlayerActivity.this, unitId);
			}
		});
	}

	// Periodically checks the banner ad and reschedules itself
	private void scheduleBannerRefresh() {

		// Reschedules itself every 10000 ms, so it keeps running after onStop; onDestroy cancels it.
		timerHandler.postDelayed(new Runnable() {
			public void run() {
				ad.refreshBanner();
				scheduleBannerRefresh();
			}
		}, bannerRefreshTime);
	}

	/**
	 * Converts dp to pixels with the display density and truncates by the cast. For example, 54 dp
	 * at density 1.5 gives 81.0, which becomes 81.
	 */
	private int dip2px(Context context, float dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
	}

	@Override
	protected void onStart() {
		super.onStart();
		ServerLink.onStart();
		//全局屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
	}

	@Override
	protected void onStop() {
		super.onStop();
		ServerLink.onStop();
		//取消屏幕常亮
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	protected void onDestroy() {
		// Drops the pending banner refresh and video retries before the player quits, so neither
		// runs after destruction.
		timerHandler.removeCallbacksAndMessages(null);
		mUnityPlayer.quit();
		super.onDestroy();
		
	}

	// Pause Unity
	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
		
	}

	// Resume Unity
	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();

		

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE key events go straight to Unity. All others take normal dispatch, which
		// reaches onKeyDown and onKeyUp and is injected there.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	
}
