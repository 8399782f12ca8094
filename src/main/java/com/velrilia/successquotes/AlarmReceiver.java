/*
 * Runs each time the daily alarm fires. It moves the stored alarm time on by a day, picks a random
 * quote id and saves it under "QOTD". When the settings row has notify_me set to "1", it posts a
 * notification that opens QuoteDialogActivity and plays the default notification sound. It then
 * loads that quote's text and author through DAO. When a connection is present and the twitterPref
 * preferences both enable sharing and mark a login, it posts "text - author" as a status on a
 * background thread. The quote and consumer credentials reach updateTwitterStatus only through
 * fields, so onReceive must set them before that thread starts.
 */
package com.velrilia.successquotes;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Fields hold per-broadcast state: the cursors, the composed quote, and the consumer key and
 * secret that the tweet thread reads later.
 */
public class AlarmReceiver extends BroadcastReceiver{
	Cursor c,c2;
	String text,author,quote;
	DAO db;
	SharedPreferences mSharedPreferences;
	ProgressDialog pDialog;
	Handler mHandler;
	String TWITTER_CONSUMER_KEY ; 	  
	String TWITTER_CONSUMER_SECRET ;  
	/**
	 * The three key constants are looked up in twitterPreferences, which is the "twitterPref" file
	 * opened in onReceive.
	 */
	static String PREFERENCE_NAME = "twitter_oauth"; 
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token"; 
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret"; 
	static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn"; 	
	/**
	 * Static, so it is shared by every receiver instance; each onReceive reassigns it before the
	 * tweet thread can read it.
	 */
	private static SharedPreferences twitterPreferences;
	private ConnectionDetector cd;


	@Override
	public void onReceive(Context context, Intent intent) {

		mSharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = mSharedPreferences.edit();
		// With no stored value the current time is the base, so the first run stores now plus
		// INTERVAL_DAY (86,400,000 ms).
		long alarm_time = mSharedPreferences.getLong("alarmTime", System.currentTimeMillis());

		// Moves the stored alarm time forward one day.
		e.putLong("alarmTime", alarm_time + AlarmManager.INTERVAL_DAY);
		e.commit();


		// Read on every broadcast so that the background thread finds them in fields.
		TWITTER_CONSUMER_KEY = context.getResources().getString(R.string.TWITTER_CONSUMER_KEY); 	  
		TWITTER_CONSUMER_SECRET = context.getResources().getString(R.string.TWITTER_CONSUMER_SECRET);


		// open() sets the writable handle that getQotdId and the other DAO queries use.
		db = new DAO(context);
		db.open();
		mHandler = new Handler();

		//quote of the day
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_medium);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		    .setTicker("Success Quotes")
		    .setLargeIcon(largeIcon)
		    .setSmallIcon(R.drawable.app_icon_small)
		    .setContentTitle("Success Quotes")
		    .setContentText("Quote of the day")
		    .setAutoCancel(true);
		// A random local _quid from quotes, which getOneQuote below matches against the same
		// column.
		int idNumber = db.getQotdId();
		
		twitterPreferences = context.getSharedPreferences(
				"twitterPref", Context.MODE_PRIVATE);
		// Saved in MyPref as a string: id 42 is stored as "42".
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("QOTD", String.valueOf(idNumber));
		editor.commit();

		
		// getSettings reopens the database and returns a cursor already on its first row; only
		// that row's notify_me value decides whether to notify.
		c2 = db.getSettings();
		String notify = c2.getString(c2.getColumnIndex("notify_me"));
		c2.close();
		
		if(notify.equals("1")){
			// addParentStack puts the activity's declared parents under this intent, so Back from
			// the dialog leads to them.
			Intent in = new Intent(context, QuoteDialogActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			in.putExtra("isQOTD", 1);	
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(QuoteDialogActivity.class);
			stackBuilder.addNextIntent(in);
			// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with request
			// code 0, so isQOTD is always present.
			PendingIntent pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pIntent);

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Fixed id 1, so each day's notification replaces the previous one instead of
			// stacking.
			mNotificationManager.notify(1, mBuilder.build());	
			
			Uri notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context, notiSound);
			r.play();
		}
		
		// Makes sure a writable handle is set before the quote lookup.
		db.open();
		c = db.getOneQuote(String.valueOf(idNumber));
		text = c.getString(c.getColumnIndex("qu_text"));
		author = c.getString(c.getColumnIndex("au_name"));
		c.close();
		db.closeDatabase();
		// For example, text "Act now" by author "Author" gives "Act now - Author".
		quote = text + " - " + author;
		
		//share quote of the day by tweet
		cd = new ConnectionDetector(context);
		// Both a connection and share_t_qotd (default false) are needed; the login flag is checked
		// next.
		if(cd.isConnectingToInternet() && twitterPreferences.getBoolean("share_t_qotd", false)){
			if(isTwitterLoggedInAlready()){
				// The post goes out on its own thread, as the network is refused on the main one.
				new Thread(new Runnable() {
					public void run() {
						updateTwitterStatus(quote);
					}
				}).start();
			}
		}


	}//end onReceive function
	
	
	
	
    /**
     * Function to update status
     * */
    private Boolean updateTwitterStatus(String tweet) {
    	
        Log.d("Tweet Text","> " + tweet);
        try {
            // The twitter4j configuration carries the consumer key and secret read in onReceive.
            // It is paired with the user's stored access token and secret, which fall back to
            // empty strings when missing.
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
            builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);

            // Access Token 
            String access_token = twitterPreferences.getString(PREF_KEY_OAUTH_TOKEN, ""); 
            // Access Token Secret 
            String access_token_secret = twitterPreferences.getString(PREF_KEY_OAUTH_SECRET, ""); 

            AccessToken accessToken = new AccessToken(access_token, access_token_secret);
            Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

            // Update status
            Status response = twitter.updateStatus(tweet);
            Log.e("response","r :" + response);

            Log.d("Status", "> " + response.getText());
        } catch (TwitterException e) {
            // Error in updating status
            Log.d("Twitter Update Error", e.getMessage());
            // A TwitterException is only logged; it cannot affect the notification, because this
            // runs on its own thread after onReceive.
            e.printStackTrace();
        }
        return null;
    }
    
    
 

    /**
     * Check user already logged in your application using twitter Login flag is
     * fetched from Shared Preferences
     * */
    private boolean isTwitterLoggedInAlready() {
        // return twitter login status from Shared Preferences
        return twitterPreferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
    }


}
