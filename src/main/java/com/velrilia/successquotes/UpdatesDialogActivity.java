/*
 * Shows a yes/no dialog as soon as the activity is created. It opens a DAO for the activity's
 * lifetime and closes it in onDestroy. It builds the updates URL from the siteUrl resource and the
 * two ids that db returns. Yes runs addUpdates, which downloads that JSON off the main thread,
 * writes each author and quote through the same DAO and then finishes the activity. No finishes at
 * once.
 */
package com.velrilia.successquotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether to add the new authors and quotes that CheckUpdatesService found on the site.
 */
public class UpdatesDialogActivity extends Activity {
	DAO db;
	String updatesUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new DAO(this);
		db.open();
		// The same URL CheckUpdatesService asked, from the highest local web ids.
		updatesUrl = getResources().getString(R.string.siteUrl) + "site/get_updates/"
				+ String.valueOf(db.getLastAuthor()) + "/" + String.valueOf(db.getLastQuote());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Success Quotes");
		builder.setMessage("New quotes are available. Add them now?");
		// The dialog is not cancelable, so back or an outside tap cannot dismiss it; only the two
		// buttons end it.
		builder.setCancelable(false);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new addUpdates().execute(updatesUrl);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		builder.show();
	}

	@Override
	protected void onDestroy() {
		db.closeDatabase();
		super.onDestroy();
	}

	/**
	 * Fetches the updates again and adds each author and quote to the database.
	 */
	class addUpdates extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {
			JSONObject json = new JSONParser().getJSONFromUrl(args[0]);
			// An unreachable site or an answer that is not JSON makes getJSONFromUrl return null.
			// The task then finishes the activity with nothing added.
			if (json == null) {
				return null;
			}
			try {
				// Authors are added before quotes. A missing key or array throws JSONException,
				// which stops the import at that entry; rows already added stay.
				JSONArray authors = json.getJSONArray("authors");
				for (int i = 0; i < authors.length(); i++) {
					JSONObject a = authors.getJSONObject(i);
					db.addAuthor(a.getString("au_name"), a.getString("au_picture"), a.getInt("au_web_id"));
				}
				JSONArray quotes = json.getJSONArray("quotes");
				for (int i = 0; i < quotes.length(); i++) {
					JSONObject q = quotes.getJSONObject(i);
					db.addQuote(q.getString("qu_text"), q.getInt("qu_author"), q.getInt("qu_web_id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			finish();
		}
	}
}
