/*
 * Shows a scrolling list of quotes chosen by the "quotesType" intent extra: a page of all quotes
 * starting at an offset, the favorites, or one author's quotes. onCreate fetches a cursor from
 * DAO, copies each row into a string map, and hands the list to LazyQuotesAdapter. Tapping a row
 * opens QuoteDialogActivity for that quote id. For the paged list, the page button offers 21
 * ranges, and choosing one relaunches this activity with a new "startFrom" offset. The database is
 * opened in onCreate and onResume and closed in onPause.
 */
package com.velrilia.successquotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

public class QuotesActivity extends Activity {
	//Types : 1 All ; 2 Favorites ; 3 Author Specific ;
	Integer quType;
	/**
	 * Each quote row becomes a map keyed by the KEY_ constants, so the adapter and the click
	 * handler read the same field names.
	 */
	ListView list;
	LazyQuotesAdapter adapter;
	Cursor c ;
	DAO db;
	HashMap<String, String> map;
	ArrayList<HashMap<String,String>> quotesList,pages;
	static final String KEY_ID = "_quid";
	static final String KEY_TEXT = "qu_text";
	static final String KEY_AUTHOR = "au_name";
	static final String KEY_FAVORITE = "qu_favorite";
	static final String KEY_PICTURE = "au_picture";
	static final String KEY_WEB_ID = "au_web_id";
	static final String KEY_PICTURE_SDCARD = "au_picture_sdcard";
	AlertDialog PageDialog;
	ImageButton page; 
	int itemSelected;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The DAO must be open before any query below, since every cursor is loaded in this
		// method.
		db = new DAO(QuotesActivity.this); db.open();	
		
		setContentView(R.layout.activity_quotes);
		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		// Getting type from intent
		quType = getIntent().getIntExtra("quotesType", 0);
		page = (ImageButton) findViewById(R.id.pager);
		// Load the cursor for the type; only the paged list keeps the page option visible
		if(quType != 0){
			// Type 1 is the only case that keeps the page button visible, because only that list
			// is split into offsets.
			switch(quType){
				// quotes ( Paged )
				case 1:	
					// With no "startFrom" extra on first launch, the list starts at offset "0";
					// after a page pick, the relaunched intent carries the chosen offset.
					if(getIntent().getStringExtra("startFrom") == null)
						c = db.getQuotes("0");
						else
						c = db.getQuotes(getIntent().getStringExtra("startFrom"));	
					break;
				// favorites ( The ones we favorite )
				case 2:
					c = db.getFavoriteQuotes();
					page.setVisibility(View.GONE);
					break;
				// quotes of one author
				case 3:
					c = db.getAuthorQuotes(getIntent().getStringExtra("AuthorId"));
					page.setVisibility(View.GONE);
					break;
				}
		}
		// If we have any quotes to show
		if(c.getCount() != 0){
			if(getIntent().getStringExtra("startLabel") != null){
					page = (ImageButton) findViewById(R.id.pager);
			}
		quotesList = new ArrayList<HashMap<String, String>>();
		list=(ListView)findViewById(R.id.list);
		// This is a do-while, so the row the cursor is on now is read before moveToNext is called.
		do {
			map = new HashMap<String, String>();
			map.put(KEY_ID, c.getString(c.getColumnIndex(KEY_ID)));
        	map.put(KEY_TEXT, c.getString(c.getColumnIndex(KEY_TEXT)));
        	map.put(KEY_AUTHOR, c.getString(c.getColumnIndex(KEY_AUTHOR)));	
        	map.put(KEY_PICTURE, c.getString(c.getColumnIndex(KEY_PICTURE)));
        	// The picture flag and web id are read as integers and stored as strings, because
        	// every map value is a String.
        	map.put(KEY_PICTURE_SDCARD, String.valueOf(c.getInt(c.getColumnIndex(KEY_PICTURE_SDCARD))));
        	map.put(KEY_WEB_ID, String.valueOf(c.getInt(c.getColumnIndex(KEY_WEB_ID))));
        	
        	quotesList.add(map);
			
        }while (c.moveToNext());
		
		

		adapter=new LazyQuotesAdapter(this, quotesList);	
		list.setAdapter(adapter);
		

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Getting data of this item
				map = quotesList.get(position);
				// Going to dialog quote activity
				Intent nextScreen = new Intent(QuotesActivity.this, QuoteDialogActivity.class);
				// Only the quote id and list type are passed on, so the dialog activity reads
				// everything else itself.
				nextScreen.putExtra("QuoteId", map.get(KEY_ID));
				nextScreen.putExtra("quotesType", quType);
		        startActivity(nextScreen);
			}
		});	
		// Page handle
		
		page.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Simple alert dialog for pages selection with numbers , we have 21 pages
		 		// 1. set the page labels   
		         CharSequence items[] = new CharSequence[] {"01 - 50", "51 - 100", "101 - 150", "151 - 200", "201 - 250", "251 - 300", "301 - 350", "351 - 400", "401 - 450", "451 - 500", "501 - 550", "551 - 600", "601 - 650", "651 - 700", "701 - 750", "751 - 800", "801 - 850", "851 - 900", "901 - 950", "951 - 1000", "1001 - ..."};
		         
		         pages = new ArrayList<HashMap<String, String>>();
		         
		         // Offsets run from 0 to 1000 in steps of 50, which gives 21 entries, one per
		         // label, so index i maps to offset 50*i. For example, item 3 ("151 - 200") gives
		         // "150".
		         int start = 0;
		         while(start <= 1000){
		        	HashMap<String, String> page = new HashMap<String, String>();
		     		page.put("start", String.valueOf(start));
		     		pages.add(page);
		        	start = start + 50;
		         }
		         
		         AlertDialog.Builder builder = new AlertDialog.Builder(QuotesActivity.this);
		 		// 2. set the dialog title   
		         builder.setTitle("Display Quotes");
		         
		         // The index stored at the last page pick pre-checks the current range; it
		         // defaults to the first range.
		         itemSelected = (getIntent().getIntExtra("itemSelected", 0));
		         
		         builder.setSingleChoiceItems(items, itemSelected, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int item) {
		            	 // Reusing this activity's own intent keeps quotesType at 1 and adds the
		            	 // new offset, label and index. Then finish and startActivity reload the
		            	 // list, with the animation turned off.
		            	 Intent intent = getIntent();
		            	 intent.putExtra("startFrom",pages.get(item).get("start"));
		            	 intent.putExtra("startLabel",items[item]);
		            	 intent.putExtra("itemSelected",item);
		            	 intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		            	 finish();		            	 
		            	 startActivity(intent);	          
		                }
		         });
		 		
		 		// 3. Dismiss button
		 		builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {

		                        public void onClick(DialogInterface dialog, int id) {

		                        }

		                });  
		         
		         // 4. Show dialog
				PageDialog = builder.create();
				PageDialog.show();
				
				
			}
		});
	}
	 
		// The rows have already been copied into quotesList, so the cursor can be released here.
		c.close();
	}

	// On resume ( Reopening Database )
	@Override
	protected void onResume() {
		// Together with closeDatabase in onPause, this keeps the database open only while the
		// activity is in the foreground.
		db.open();
		super.onResume();
	}
	// On pause ( Closing Database )
	@Override
	protected void onPause() {
		db.closeDatabase();
		super.onPause();
	}

	

}
