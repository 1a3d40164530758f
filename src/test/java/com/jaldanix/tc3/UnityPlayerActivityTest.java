package com.jaldanix.tc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ksc.ad.sdk.IKsyunAdInitResultListener;
import com.ksc.ad.sdk.KsyunAdSdk;
import com.ksc.ad.sdk.KsyunAdSdkConfig;
import com.lantatra.ad.AdView;
import com.lantatra.tc3.mi.R;

import linkserver.LinkServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the game and Android ask of the app, through the activity as Android starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
	/**
	 * Set by launch; stays null if a test fails before launch, which is why stopServer checks it.
	 */
	private LinkServer server;
	private ActivityController<UnityPlayerActivity> controller;
	private UnityPlayerActivity activity;

	/** Starts the server stand-in with the given switch, launches the activity and lets its 1 s ad setup run. */
	private void launch(boolean switchOn) throws Exception {
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		server = new LinkServer(port, switchOn);
		AdView.mHasStimulate = false; // static: left by an earlier test
		controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		activity = controller.get();
		// Advances the main looper's clock, running every callback posted or delayed up to 1000 ms
		// from now.
		Play.pass(1000);
	}

	@After
	public void stopServer() {
		// Stopping frees the port, so the next test's launch can bind it again.
		if (server != null)
			server.stop();
	}

	/** Waits until the server has had these event texts, in this order, and returns all it had. */
	private List<String> events(String... texts) throws InterruptedException {
		// LinkServer writes each call as "path game/channel text", so this prefix keeps only event
		// calls for the game and channel pair the activity sends, leaving the bare text.
		return received("event p9/62 ", texts);
	}

	/** Waits until the server has had these calls (the part after prefix), in this order. */
	private List<String> received(String prefix, String... texts) throws InterruptedException {
		// Rebuilt on each try from the whole list, which only grows; the CopyOnWriteArrayList lets
		// this loop read while the server thread adds.
		List<String> got = new ArrayList<>();
		// Up to 100 tries 50 ms apart, so about 5 s before failing.
		for (int tries = 0; tries < 100; tries++) {
			got.clear();
			for (String line : server.received)
				if (line.startsWith(prefix))
					got.add(line.substring(prefix.length()));
			// The texts need only form a subsequence of got: with got [A, X, B] and texts [A, B],
			// next goes 0, 1, stays 1, then 2 and matches. Repeated texts need as many repeats, in
			// order.
			int next = 0;
			for (String text : got)
				if (next < texts.length && text.equals(texts[next]))
					next++;
			if (next == texts.length)
				return got;
			Thread.sleep(50);
		}
		throw new AssertionError("expected " + List.of(texts) + " in order, server had " + got);
	}

	/** Nothing in the app makes a video load or show fail: re-initialising the stand-in with an empty app id does. */
	private void uninitialiseVideoSdk() {
		KsyunAdSdk.getInstance().init(activity, "", new KsyunAdSdkConfig(), new IKsyunAdInitResultListener() {
			public void onSuccess(Map<String, String> data) {
			}

			public void onFailure(int errorCode, String message) {
			}
		});
	}

	private static List<String> game() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
			messages.add(item.msg);
		return messages;
	}

	private int injected() {
		int count = 0;
		for (String message : game())
			count += message.startsWith("injectEvent") ? 1 : 0;
		return count;
	}

	@Test
	public void launchAddsFocusedUnityViewAndSetsUpServerAdsAndSdks() throws Exception {
		launch(false);
		assertTrue(activity.mUnityPlayer.isFocused());
		// The expected bottom margin is 54 dp in pixels: at density 1.5 it is 81.
		int strip = Math.round(54 * activity.getResources().getDisplayMetrics().density);
		assertEquals(strip, ((ViewGroup.MarginLayoutParams) activity.mUnityPlayer.getLayoutParams()).bottomMargin);
		assertEquals(1, ShadowLog.getLogsForTag("ydSendLogUtil").size());
		assertTrue(List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
				.contains("android.permission.READ_PHONE_STATE"));
		assertTrue(AdView.mHasStimulate);
		events("视频sdk初始化成功", "加载视频成功");
		// The switch call carries empty text, so the line ends in the space before it.
		assertTrue(server.received.contains("switch p9/62 "));
	}

	@Test
	public void lifecycleReachesUnityServerAndScreenFlag() throws Exception {
		launch(false);
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// The flag must be set while resumed and cleared once stopped.
		assertNotEquals(0, activity.getWindow().getAttributes().flags & keepOn);
		controller.pause().stop();
		assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
		events("视频sdk初始化成功");
		controller.configurationChange(new Configuration());
		activity.onWindowFocusChanged(true);
		// ACTION_MULTIPLE is injected by dispatchKeyEvent, ACTION_DOWN through onKeyDown
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 2));
		assertEquals(1, injected());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		activity.onTouchEvent(touch);
		activity.onGenericMotionEvent(touch);
		// From 1, the key down, touch and generic motion each add one injection to reach 4.
		assertEquals(4, injected());
		controller.destroy();
		List<String> game = game();
		// Resume comes from setup, pause from controller.pause, and quit must be the last thing
		// the game hears, on destroy.
		assertEquals(List.of("resume", "pause", "quit"), List.of(game.get(0), game.get(1), game.get(game.size() - 1)));
		assertTrue(game.contains("windowFocusChanged true"));
		assertTrue(game.stream().anyMatch(m -> m.startsWith("configurationChanged")));
		// An empty prefix matches whole lines, so start and stop, both with empty text, must
		// arrive in that order.
		received("", "start p9/62 ", "stop p9/62 ");
	}

	@Test
	public void addEventReachesServerIntactAndInOrder() throws Exception {
		launch(false);
		// Ampersand, equals, percent, plus, question mark and non-ASCII text check that the
		// client's encoding and the server's decoding round-trip each value; unencoded, the
		// ampersand would split the query.
		activity.addEvent("中文 a&b=c 100%+?");
		activity.addEvent("第二");
		events("中文 a&b=c 100%+?", "第二");
	}

	@Test
	public void addEventWithNoServerListeningDoesNotThrow() throws Exception {
		launch(false);
		// With no listener, ServerLink's call fails with an IOException that it only logs, so the
		// payment message must still reach the game.
		server.stop();
		activity.addEvent("无人接收");
		activity.buySuccess();
		assertTrue(game().contains("UnitySendMessage SDK.paySuccess(1234)"));
	}

	@Test
	public void switchOnRefreshesBannerEveryTenSeconds() throws Exception {
		launch(true);
		events("视频sdk初始化成功");
		Play.pass(10000);
		events("显示banner", "banner显示成功");
		assertNotNull(Play.tap(activity, "banner"));
		Play.pass(10000);
		events("显示banner", "banner显示成功", "显示banner", "banner显示成功");
	}

	@Test
	public void switchOffLeavesBannerAlone() throws Exception {
		launch(false);
		events("视频sdk初始化成功");
		Play.pass(10000);
		activity.addEvent("标记");
		// ServerLink's one worker sends in order, so once the marker has arrived any banner event
		// sent before it has too.
		assertFalse(events("标记").contains("显示banner"));
	}

	@Test
	public void rewardVideoPlaysThroughAndReloads() throws Exception {
		launch(false);
		activity.showAd();
		Play.pass(0);
		events("显示视频", "视频播放成功", "视频奖励完成", "视频关闭", "加载视频成功");
	}

	@Test
	public void rewardVideoShownBeforeReloadFailsAndReloads() throws Exception {
		launch(false);
		activity.showAd();
		activity.showAd();
		Play.pass(0);
		// The first show takes the only loaded unit, so the second fails with code 3, and each
		// path loads again, giving two load successes.
		events("视频播放成功", "视频播放失败:erroCode=3;erroMsg=ad not loaded", "加载视频成功", "加载视频成功");
	}

	@Test
	public void failedVideoLoadRetriesAfterTwentySeconds() throws Exception {
		launch(false);
		uninitialiseVideoSdk();
		activity.showAd();
		Play.pass(0);
		events("视频播放失败:erroCode=3;erroMsg=ad not loaded", "加载视频失败:sdk not initialised", "20后再次加载视频");
		// The marker at 19 s must sit between the two failures, showing the retry waits the full
		// 20 s.
		Play.pass(19000);
		activity.addEvent("19 s");
		Play.pass(1000);
		events("加载视频失败:sdk not initialised", "19 s", "加载视频失败:sdk not initialised");
	}

	@Test
	public void getItemPaysTheGameOnlyWhenTheVideoRewards() throws Exception {
		launch(false);
		activity.getItem();
		// The reward comes through the looper, so nothing is paid until pass runs it.
		assertFalse(game().contains("UnitySendMessage SDK.paySuccess(1234)"));
		Play.pass(0);
		assertTrue(game().contains("UnitySendMessage SDK.paySuccess(1234)"));
		events("显示视频", "视频播放成功", "视频奖励完成");
		uninitialiseVideoSdk();
		activity.getItem();
		Play.pass(0);
		assertEquals(List.of("UnitySendMessage SDK.paySuccess(1234)", "UnitySendMessage SDK.payFail(1234)"),
				game().stream().filter(m -> m.startsWith("UnitySendMessage")).toList());
	}

	@Test
	public void showInterstitialShowsItAndLoadsAgain() throws Exception {
		launch(false);
		activity.showInterstitial();
		assertNotNull(Play.tap(activity, "interstitial"));
		activity.showInterstitial();
		Play.pass(0);
		assertNotNull(Play.tap(activity, "interstitial"));
		events("显示插屏", "显示插屏");
	}

	@Test
	public void interstitialNotReadyIsLoadedThenShown() throws Exception {
		launch(false);
		AdView ad = new AdView();
		ad.init(activity);
		ad.loadAd(AdView.interstitial_ID);
		// Recycling the worker makes it not ready, yet a view is still expected at once after
		// showAd.
		ad.onDestroy(AdView.interstitial_ID);
		ad.showAd(AdView.interstitial_ID);
		assertNotNull(Play.tap(activity, "interstitial"));
	}

	@Test
	public void selectedShowsDownloadAdAndTaskDonePaysAndReloads() throws Exception {
		launch(false);
		activity.selected();
		events("显示激励下载");
		// A tap on the download placeholder reports both the click and the finished download task.
		Play.tap(activity, "download").performClick();
		Play.pass(0);
		events("显示激励下载", "激励下载点击", "完成激励下载任务");
		assertTrue(game().contains("UnitySendMessage SDK.selectedSuccess(1234)"));
		assertNull(Play.tap(activity, "download"));
		assertTrue(AdView.mHasStimulate);
		activity.selected();
		assertNotNull(Play.tap(activity, "download"));
	}

	@Test
	public void selectedClosedWithButtonOneFailsAndHides() throws Exception {
		launch(false);
		activity.selected();
		Play.tap(activity, activity.getString(R.string.close)).performClick();
		assertTrue(game().contains("UnitySendMessage SDK.selectedFail(1234)"));
		assertNull(Play.tap(activity, "download"));
		events("显示激励下载", "激励下载加载关闭");
	}

	@Test
	public void selectedWithNoDownloadAdLoadedFallsBackToVideo() throws Exception {
		launch(false);
		activity.selected();
		activity.selected(); // shown already and not loaded again: the show fails
		Play.pass(0);
		// The failed show must leave this false, so the next selected falls back to a reward
		// video.
		assertFalse(AdView.mHasStimulate);
		activity.selected();
		Play.pass(0);
		assertTrue(game().contains("UnitySendMessage SDK.selectedSuccess(1234)"));
		events("激励下载加载失败:no ad loaded", "显示激励下载失败", "显示视频", "视频播放成功");
	}

	@Test
	public void passOverShowsInterstitialThenVideoHalfASecondLater() throws Exception {
		launch(false);
		activity.passOver();
		Play.pass(400);
		activity.addEvent("400 ms");
		Play.pass(100);
		// The marker at 400 ms must land between the interstitial and the video sent at 500 ms.
		events("显示插屏", "400 ms", "显示视频");
		assertNotNull(Play.tap(activity, "interstitial"));
	}

	@Test
	public void messagesReachGameObjectSdk() throws Exception {
		launch(false);
		activity.buySuccess();
		activity.buyFail();
		activity.selectedSuccess();
		activity.selectedFail();
		// "UnitySendMessage SDK." is 21 characters and "(1234)" is 6, so "UnitySendMessage
		// SDK.payFail(1234)" gives "payFail".
		assertEquals(List.of("paySuccess", "payFail", "selectedSuccess", "selectedFail"), game().stream()
				.filter(m -> m.startsWith("UnitySendMessage SDK.")).map(m -> m.substring(21, m.length() - 6)).toList());
	}

	@Test
	public void exitGameAsksAndCancelLetsTheGameGoOn() throws Exception {
		launch(false);
		activity.exitGame();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("退出", shadowOf(dialog).getTitle().toString());
		assertEquals("确定要退出游戏", shadowOf(dialog).getMessage().toString());
		// The confirm button must exist but is not pressed; only cancel is tapped, so the activity
		// must not finish.
		assertNotNull(Play.tap(activity, "确定"));
		Play.tap(activity, "取消退出").performClick();
		Play.pass(0);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void splashIsShownAtOnceAndFloatAdOnTheDecorView() throws Exception {
		launch(false);
		AdView ad = new AdView();
		ad.init(activity);
		ad.showAd(AdView.float_ID); // never loaded: caught, nothing shown
		ad.loadAd(AdView.splash_ID);
		assertNotNull(Play.tap(activity, "splash"));
		ad.loadAd(AdView.float_ID);
		ad.showAd(AdView.float_ID);
		// A float ad must hang on the window's decor view.
		assertEquals(activity.getWindow().getDecorView(), Play.tap(activity, "float").getParent());
	}

	@Test
	public void onDestroyRecyclesOneKindAndOnDestroyAllEvery() throws Exception {
		launch(false);
		AdView ad = new AdView();
		ad.init(activity);
		ad.loadAd(AdView.splash_ID);
		ad.loadAd(AdView.banner_ID);
		ad.showAd(AdView.banner_ID);
		ad.onDestroy(AdView.banner_ID);
		// Destroying the banner kind must leave the splash shown, until onDestroyAll removes every
		// kind.
		assertNull(Play.tap(activity, "banner"));
		assertNotNull(Play.tap(activity, "splash"));
		ad.onDestroyAll();
		assertNull(Play.tap(activity, "splash"));
	}
}
