package com.velrilia.successquotes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.TwitterStandIn;

/**
 * The steps a user takes, joined as the app joins them, from the launcher on.
 */
class Steps {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static <T extends Activity> T launch(Class<T> activity, Intent intent) {
		// setup runs create, start and resume and makes the activity visible, so views can be
		// found and clicked.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Taps a button of the main screen and opens the screen it starts. */
	static Activity fromMain(int button) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(button).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Only the authors button leads to AuthorsActivity; quotes and favourites share
		// QuotesActivity.
		Class<? extends Activity> screen = button == R.id.authors ? AuthorsActivity.class : QuotesActivity.class;
		return launch(screen, next);
	}

	/** Taps a row of a list and opens the screen it starts. */
	static <T extends Activity> T tapRow(Activity screen, ListView list, int position, Class<T> next) {
		shadowOf(list).performItemClick(position);
		return launch(next, shadowOf(screen).getNextStartedActivity());
	}

	static QuoteDialogActivity openQuote(int position) {
		QuotesActivity quotes = (QuotesActivity) fromMain(R.id.quotes);
		return tapRow(quotes, quotes.list, position, QuoteDialogActivity.class);
	}

	static View row(ListView list, int position) {
		// A fresh row view from the adapter, so no layout pass is needed to read it.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void connect(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// null means no active network, which ConnectionDetector reads as offline.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The Twitter stand-in, at the address twitter4j takes from its system property. */
	static HttpServer startTwitter() throws IOException {
		// Port 0 takes any free port; the real one is read back for the base URL.
		HttpServer twitter = TwitterStandIn.start(0);
		System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + twitter.getAddress().getPort() + "/1.1/");
		return twitter;
	}

	static void logInToTwitter(boolean shareQuoteOfTheDay) {
		// share_t_qotd decides whether the quote of the day is also tweeted.
		app().getSharedPreferences("twitterPref", 0).edit().putBoolean("isTwitterLogedIn", true)
				.putString("oauth_token", "token").putString("oauth_token_secret", "secret")
				.putBoolean("share_t_qotd", shareQuoteOfTheDay).commit();
	}

	/** Runs the main looper until background work has posted what is awaited, for ten seconds at most. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			// Checked before each sleep, so a condition never met fails after ten seconds instead
			// of hanging.
			assertTrue("still waiting after ten seconds", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Idling the main looper runs the onPostExecute work that background threads posted.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
