package com.jaldanix.tc3;

import android.app.Activity;
import android.util.Log;

import com.lantatra.tc3.mi.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game's link to its server: reads the server's switch for this game and channel, and sends
 * the game's events and session start and stop. Every call goes out on one background thread, in
 * the order given; a failed call is logged and never thrown at the caller.
 */
public class ServerLink {
	private static final String TAG = "ServerLink";

	/** The server's switch: false until the server says it is on. */
	public static volatile boolean isStartLine = false;

	private static String server = null;
	private static String game = null;
	private static String channel = null;
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	static void init(Activity activity, String xGame, String xChannel) {
		server = activity.getString(R.string.server_url);
		game = xGame;
		channel = xChannel;
		worker.execute(new Runnable() {
			public void run() {
				isStartLine = "on".equals(call("switch", ""));
			}
		});
	}

	static void sendEventInfo(String text) {
		send("event", text);
	}

	static void onStart() {
		send("start", "");
	}

	static void onStop() {
		send("stop", "");
	}

	private static void send(final String path, final String text) {
		worker.execute(new Runnable() {
			public void run() {
				call(path, text);
			}
		});
	}

	/** GET server/path?game=…&channel=…&text=…; returns the answer's first line, or null. */
	private static String call(String path, String text) {
		try {
			URL url = new URL(server + "/" + path + "?game=" + URLEncoder.encode(game, "UTF-8") + "&channel="
					+ URLEncoder.encode(channel, "UTF-8") + "&text=" + URLEncoder.encode(text, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				return reader.readLine();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.w(TAG, path + " " + text + " failed: " + e);
			return null;
		}
	}
}
