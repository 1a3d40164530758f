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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): does the host's part. Android, here Robolectric, launches UnityPlayerActivity;
 * then each step of -Dsteps is taken in turn: a number lets that many milliseconds pass, a public
 * method of the activity is called by name as the game calls it, and any other word taps the
 * visible button or dialog button with that text. Prints what the game receives.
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
			else
				tap(activity, step).performClick();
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
			if (item.tag.equals("UnityPlayer") || item.tag.equals("ServerLink"))
				System.out.println("  " + item.tag + ": " + item.msg);
		return logs.size();
	}
}
