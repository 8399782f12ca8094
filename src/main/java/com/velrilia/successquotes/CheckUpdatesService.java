/*
 * Asks the site whether it has authors or quotes newer than the highest web ids stored locally,
 * and opens UpdatesDialogActivity when it does. onStartCommand reads both ids and builds the
 * request URL before passing the intent on. The worker thread's onHandleIntent then calls
 * checkUpdates. The dialog is started through the Handler made in the constructor, so it runs on
 * the thread that constructed the service.
 */
package com.velrilia.successquotes;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdatesService extends IntentService{
	Context context;
	DAO db;
	String siteUrl;Cursor c;
	int lastAuthor,lastQuote;
	String updatesUrl;
	JSONObject json;
	JSONArray  authors = null;
	JSONArray  quotes = null;
	String jsonResultNull = "";
	Handler mHandler;

	public CheckUpdatesService() {
		super("checkUpdatesService");
		mHandler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = getApplicationContext();
		db = new DAO(context);
		db.open();
		siteUrl = context.getResources().getString(R.string.siteUrl);
		
		lastAuthor = db.getLastAuthor();
		lastQuote = db.getLastQuote();
		// Closed here, as each start opens its own.
		db.closeDatabase();
		// For example, ids 12 and 340 give siteUrl + "site/get_updates/12/340".
		updatesUrl = siteUrl + "site/get_updates/" + String.valueOf(lastAuthor) + "/" + String.valueOf(lastQuote);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		db.closeDatabase();
		Log.e("destroy service", "destroy");
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(checkUpdates(updatesUrl)){
			 // Posting through mHandler moves the activity start off the worker thread.
			 mHandler.post(new Runnable() {
		        	@Override
		                    public void run() {
		        		Intent intent = new Intent(context, UpdatesDialogActivity.class);
		        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                startActivity(intent);
		                    }
		                });
		}
	}

	public boolean checkUpdates(String url){
		// Creating JSON Parser instance
		JSONParser jParser = new JSONParser();
		// getting JSON string from URL
		json =  jParser.getJSONFromUrl(url);
		try {
			// A missing response, or one lacking either array, returns false; otherwise at least
			// one non-empty array means there are updates.
			if(json != null && json.has("authors") && json.has("quotes")){
				authors = json.getJSONArray("authors");
				quotes = json.getJSONArray("quotes");
			}else{
				return false;
			}
			if(authors.length() == 0 && quotes.length() == 0){ return false; }

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
}
