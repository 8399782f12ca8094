/*
 * Shows every author with a quote count, loaded once from DAO.getAllAuthors into maps keyed by the
 * column-name constants, with a native ad shown alongside. A search box, toggled by the search
 * button, builds a filtered copy on each keystroke and swaps it into the list. A click reads from
 * the filtered copy when it is non-empty and from the full list otherwise, then opens
 * QuotesActivity for that author. The database is opened in onResume and closed in onPause, and
 * onRestart relaunches the activity so the list is rebuilt.
 */
package com.velrilia.successquotes;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthorsActivity extends Activity{
	DAO db;
	Cursor cu;
	ArrayList<HashMap<String, String>> authorsList;
	int textlength=0;
	ArrayList<HashMap<String, String>> authorsListSort = new ArrayList<HashMap<String, String>>();
	EditText inputSearch;
	ListView list;
	LazyAuthorsAdapter adapter;
	LazyAuthorsAdapter adapterSort;
	ImageButton search;
	static final String KEY_ID = "_auid";
	static final String KEY_NAME = "au_name";
	static final String KEY_PICTURE = "au_picture";
	static final String KEY_PICTURE_SDCARD = "au_picture_sdcard";
	static final String KEY_WEB_ID = "au_web_id";
	static final String KEY_QUOTES_NUM = "quotes_num";
	static final String KEY_COUNT = "count";
	HashMap<String,String> map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		db = new DAO(this);
		db.open();
		Cursor c = db.getAllAuthors();
	    // With no rows, no layout is set and the screen stays empty.
	    if(c.getCount() != 0){	

		setContentView(R.layout.activity_authors);
		authorsList = new ArrayList<HashMap<String, String>>();
		// The do-while starts on the row that getAllAuthors already moved to; the count check
		// guarantees that row exists.
		do{
			map = new HashMap<String, String>();
			map.put(KEY_ID, c.getString(c.getColumnIndex(KEY_ID)));
			map.put(KEY_NAME, c.getString(c.getColumnIndex(KEY_NAME)));
			map.put(KEY_PICTURE, c.getString(c.getColumnIndex(KEY_PICTURE)));
			// Integer columns are kept as strings, for example the picture flag 1 becomes "1",
			// which LazyAuthorsAdapter parses back.
			map.put(KEY_PICTURE_SDCARD, String.valueOf(c.getInt(c.getColumnIndex(KEY_PICTURE_SDCARD))));
			map.put(KEY_WEB_ID, String.valueOf(c.getInt(c.getColumnIndex(KEY_WEB_ID))));
			// quotes_num is filled from the query's "count" alias.
			map.put(KEY_QUOTES_NUM, c.getString(c.getColumnIndex(KEY_COUNT)));
			authorsList.add(map);
		}while(c.moveToNext());

		//admob native express
		NativeExpressAdView adView = (NativeExpressAdView)findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);

		// Getting adapter by passing xml data ArrayList
		list = (ListView) findViewById(R.id.list);
		adapter = new LazyAuthorsAdapter(this, authorsList);
		list.setAdapter(adapter);

		// Click event for single list row
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index whichever list is shown. Clearing the search matches every name,
				// so the filtered copy then equals the full list.
				if (authorsListSort.size() != 0) {
					map = authorsListSort.get(position);
				} else{
					map = authorsList.get(position);
				}
				Intent intent = new Intent(AuthorsActivity.this, QuotesActivity.class);
				// au_web_id is the value that DAO.getAuthorQuotes compares with qu_author;
				// quotesType 3 goes with it as an extra.
				intent.putExtra("AuthorId", map.get(KEY_WEB_ID));
				intent.putExtra("quotesType", 3);
				startActivity(intent);
			}
		});

		search = (ImageButton) findViewById(R.id.search);
		inputSearch = (EditText) findViewById(R.id.inputSearch);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//toggle show and hide
				if(inputSearch.getVisibility() == View.GONE){
					inputSearch.setVisibility(View.VISIBLE);
				}else{
					// Clearing the text fires onTextChanged with "", which every name starts with,
					// so the full list is shown again.
					inputSearch.setText("");
					inputSearch.setVisibility(View.GONE);
				}
			}
		});

		inputSearch = (EditText) findViewById(R.id.inputSearch);
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Rebuilt from scratch on every change.
				authorsListSort.clear();
				
				for (int i = 0; i < authorsList.size();i++) {
					map = authorsList.get(i);
					String onID = map.get(KEY_ID);

					String onName = map.get(KEY_NAME);
					String onPicture = map.get(KEY_PICTURE);
					String onPictureSdcard = map.get(KEY_PICTURE_SDCARD);
					String onWebID = map.get(KEY_WEB_ID);
					String onQuotesNum = map.get(KEY_QUOTES_NUM);
					
					//search by words start
					if(onName.toLowerCase().startsWith(s.toString().toLowerCase()) || onName.toLowerCase().contains(" " + s.toString().toLowerCase())){
						map = new HashMap<String, String>();
						map.put(KEY_ID, onID);
						map.put(KEY_NAME, onName);
						map.put(KEY_PICTURE, onPicture);
						map.put(KEY_PICTURE_SDCARD, onPictureSdcard);
						map.put(KEY_WEB_ID, onWebID);
						map.put(KEY_QUOTES_NUM, onQuotesNum);
						authorsListSort.add(map);
					}
				}	
				// A new adapter is built on every keystroke.
				adapterSort = new LazyAuthorsAdapter(AuthorsActivity.this, authorsListSort);
				list.setAdapter(adapterSort);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});



	 }
		// Runs on both paths; when rows exist they have already been copied into maps.
		c.close();
	}//end on create

	@Override
	protected void onResume() {
		// Reopened here because onPause closes it.
		db.open();
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// Relaunching with the same intent rebuilds the list from the database; NO_ANIMATION hides
		// the switch.
		Intent intent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
	    startActivity(intent);
		super.onRestart();
	}

	@Override
	protected void onPause() {
		db.closeDatabase();
		super.onPause();
	}

}
