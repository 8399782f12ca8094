/*
 * Runs the main screen. On creation it starts the update-check and alarm-reset services, then
 * wires its three buttons to one click listener that opens either the authors list or the quotes
 * list.
 */
package com.velrilia.successquotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: opens all quotes, the favourites or the authors, and starts the update check and
 * the daily alarm.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		startService(new Intent(this, CheckUpdatesService.class));
		startService(new Intent(this, ResetAlarmsService.class));

		View.OnClickListener open = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (v.getId() == R.id.authors) {
					intent = new Intent(MainActivity.this, AuthorsActivity.class);
				} else {
					intent = new Intent(MainActivity.this, QuotesActivity.class);
					// quotesType tells QuotesActivity which list to show: 1 for the quotes button
					// and 2 for any other button reaching this branch, which is only favorites.
					// The authors intent carries no extra.
					intent.putExtra("quotesType", v.getId() == R.id.quotes ? 1 : 2);
				}
				startActivity(intent);
			}
		};
		findViewById(R.id.quotes).setOnClickListener(open);
		findViewById(R.id.favorites).setOnClickListener(open);
		findViewById(R.id.authors).setOnClickListener(open);
	}
}
