package com.jaldanix.tc3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.lantatra.ad.AdView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): does the host's part. Android, here Robolectric, launches UnityPlayerActivity;
 * then each step of -Dsteps is taken in turn: a number lets that many milliseconds pass, a public
 * method of the activity is called by name as the game calls it, ad.METHOD or ad.METHOD:ID calls
 * the activity's AdView, with one of its ids (ad.loadAd:splash_ID), and any other word taps the
 * visible button or dialog button with that text. Prints what the game receives and what AdView and ServerLink log.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		int printed = print(0);
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			System.out.println("step " + step);
			if (step.matches("\\d+"))
				pass(Long.parseLong(step));
			else if (isMethod(step))
				UnityPlayerActivity.class.getMethod(step).invoke(activity);
			else if (step.startsWith("ad.")) {
				String[] call = step.substring(3).split(":");
				Field ad = UnityPlayerActivity.class.getDeclaredField("ad");
				ad.setAccessible(true);
				if (call.length == 1)
					AdView.class.getMethod(call[0]).invoke(ad.get(activity));
				else
					AdView.class.getMethod(call[0], String.class).invoke(ad.get(activity), AdView.class.getField(call[1]).get(null));
			} else {
				View view = tap(activity, step);
				if (view == null)
					throw new IllegalArgumentException("no method, and nothing visible reads " + step);
				view.performClick();
			}
			pass(0);
			Thread.sleep(200); // lets ServerLink's thread send what the step gave
			printed = print(printed);
		}
	}

	static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The visible view, in the open dialog or the activity, whose text is exactly text. */
	static View tap(UnityPlayerActivity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (((TextView) view).getText().toString().equals(text))
				return view;
		return null;
	}

	private static boolean isMethod(String name) {
		try {
			UnityPlayerActivity.class.getMethod(name);
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	private static int print(int from) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (ShadowLog.LogItem item : logs.subList(from, logs.size()))
			if (List.of("UnityPlayer", "ServerLink", "AdView").contains(item.tag))
				System.out.println("  " + item.tag + ": " + item.msg);
		return logs.size();
	}
}
