/*
 * Robolectric tests of the daily quote. boot() sends BOOT_COMPLETED, runs the ResetAlarmsService
 * that the receiver started, and returns the alarm that service scheduled. fire() triggers that
 * alarm and returns notification 1. setUp stores a fixed alarmTime in MyPref, sets a ring volume,
 * and registers the default notification sound with ShadowMediaPlayer, whose create listener
 * collects each player. A TwitterStandIn HTTP server runs for the whole class, and its statuses
 * are cleared before each test, so each test sees only its own posts.
 */
package com.velrilia.successquotes;

import static com.velrilia.successquotes.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.TwitterStandIn;

/**
 * Jobs 7 and 8: the daily alarm set at boot, and the quote of the day it brings.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteOfTheDayTest {
	static final long ALARM_TIME = 1700000000000L;
	/**
	 * Started once for the class. startTwitter points twitter4j at its port.
	 */
	static HttpServer twitter;
	SharedPreferences myPref;
	/**
	 * Each MediaPlayer created while a test runs is added here, so sounds.get(0) is the first
	 * player created.
	 */
	List<MediaPlayer> sounds = new ArrayList<MediaPlayer>();

	@BeforeClass
	public static void startStandIn() throws Exception {
		twitter = startTwitter();
	}

	@AfterClass
	public static void stopStandIn() {
		twitter.stop(0);
	}

	@Before
	public void setUp() {
		TwitterStandIn.statuses.clear();
		myPref = app().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// commit writes synchronously, so the service and receiver read this value straight away.
		myPref.edit().putLong("alarmTime", ALARM_TIME).commit();
		// The host's notification sound, and a volume to hear it.
		((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// MediaInfo(100, 0) gives the sound a 100 ms duration and no preparation delay, so a
		// player created for it can start at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
	}

	/** BOOT_COMPLETED, then the service that the receiver starts; answers the alarm it sets. */
	static ShadowAlarmManager.ScheduledAlarm boot() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast, so the receiver runs and queues its
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(ResetAlarmsService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records started services, so the test builds this one itself and calls
		// onHandleIntent directly on the test thread.
		Robolectric.buildService(ResetAlarmsService.class, service).create().get().onHandleIntent(service);
		// peekNextScheduledAlarm returns the next alarm without removing it from the shadow's
		// list.
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	static Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		// Idling lets AlarmReceiver handle the broadcast before notification 1 is read. That read
		// is null when nothing was posted.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	@Test
	public void bootSetsTheDailyAlarmAtAlarmTime() {
		ShadowAlarmManager.ScheduledAlarm alarm = boot();
		assertEquals(ALARM_TIME, alarm.getTriggerAtMs());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void theAlarmPostsTheQuoteOfTheDayWhichOpensInTheDialog() throws Exception {
		Notification notification = fire(boot());
		// 86400000 ms is one day. After firing, alarmTime must sit exactly one day past
		// ALARM_TIME.
		assertEquals(ALARM_TIME + 86400000, myPref.getLong("alarmTime", 0));
		assertEquals("Quote of the day", notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(sounds.get(0).isPlaying());

		// The content intent holds a list of intents; the test launches the last one, the screen
		// shown on top.
		Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
		QuoteDialogActivity dialog = launch(QuoteDialogActivity.class, opens[opens.length - 1]);
		DAO db = new DAO(app());
		db.open();
		// QOTD in MyPref holds the quote id the alarm chose. The same id is later expected as the
		// first favourite.
		Cursor qotd = db.getOneQuote(myPref.getString("QOTD", ""));
		assertEquals("\"" + qotd.getString(qotd.getColumnIndex("qu_text")) + "\"", dialog.text.getText().toString());
		dialog.findViewById(R.id.star).performClick();
		assertEquals(myPref.getString("QOTD", ""), db.getFavoriteQuotes().getString(0));
		// This test never logs in to Twitter, so nothing may be tweeted.
		assertTrue(TwitterStandIn.statuses.isEmpty());
	}

	@Test
	public void withNotifyMeOffTheQuoteIsChosenButNotPosted() {
		DAO db = new DAO(app());
		// With notify_me set to "0", the alarm still picks a quote but posts no notification and
		// plays no sound.
		db.updateSetting("notify_me", "0");
		assertNull(fire(boot()));
		assertTrue(myPref.getString("QOTD", "").length() > 0);
		assertTrue(sounds.isEmpty());
	}

	@Test
	public void theQuoteOfTheDayIsTweetedWhenSharingIsOnLoggedInAndOnline() throws Exception {
		connect(true);
		logInToTwitter(true);
		// As on a device, the network refuses the main thread.
		ProxySelector host = ProxySelector.getDefault();
		// HttpURLConnection asks the default ProxySelector for every URL. Throwing when the caller
		// is on the main looper fails any main-thread request, so the tweet reaches the server
		// only if it is sent from a background thread.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					throw new NetworkOnMainThreadException();
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			fire(boot());
			waitFor(() -> TwitterStandIn.statuses.size() == 1);
		} finally {
			// The host selector is restored even when waiting fails, so later tests connect
			// normally.
			ProxySelector.setDefault(host);
		}
		DAO db = new DAO(app());
		db.open();
		Cursor qotd = db.getOneQuote(myPref.getString("QOTD", ""));
		// The tweet is the quote text, " - ", then the author name.
		assertEquals(qotd.getString(qotd.getColumnIndex("qu_text")) + " - " + qotd.getString(qotd.getColumnIndex("au_name")),
				TwitterStandIn.statuses.get(0));
		// Offline, the next alarm tweets nothing, so the count stays at one.
		connect(false);
		fire(boot());
		assertEquals(1, TwitterStandIn.statuses.size());
	}
}
