/*
 * Wraps the SQLite database that DataBaseHandler provides. The constructor creates and opens it,
 * and open() must then be called to set the writable handle that every query uses. Quotes join
 * authors on qu_author = au_web_id, so quotes refer to authors by web id while _quid is the local
 * key. Query methods return cursors already on their first row, and the caller then owns them; the
 * count and id helpers close their own. updateSetting, getSettings, addAuthor and addQuote call
 * open() themselves.
 */
package com.velrilia.successquotes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public class DAO {
	// Database fields
	private SQLiteDatabase database;
	private DataBaseHandler dbHandler;
	// table names
	private static final String TABLE_QUOTES = "quotes";
	private static final String TABLE_AUTHORS = "authors";
	private static final String TABLE_SETTINGS = "settings";
	
    // Quotes Table Columns names
    private static final String QU_ID = "_quid";
    private static final String QU_TEXT = "qu_text";
    private static final String QU_AUTHOR = "qu_author";
    private static final String QU_FAVORITE = "qu_favorite";
    private static final String QU_WEB_ID = "qu_web_id";
	    
	// Authors Table Columns names
	private static final String AU_ID = "_auid";
	private static final String AU_NAME = "au_name";
	private static final String AU_PICTURE = "au_picture";
	private static final String AU_PICTURE_SDCARD = "au_picture_sdcard";
	private static final String AU_WEB_ID = "au_web_id";

	public DAO(Context context){
		dbHandler = new DataBaseHandler (context);
		try {
			dbHandler.createDataBase();
		} catch (IOException e) {
			// An IOException during creation becomes an Error, so no DAO is returned over a
			// database that could not be built.
			throw new Error("Unable to create database");
		}
		
		try {
			dbHandler.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
			
	}

	public Cursor getQuotes(String start){
		String limit = "50";
		// "1000" means all rows, and the limit becomes the total quote count. Otherwise pages of
		// 50 start at the given offset: start "50" gives LIMIT 50, 50, which is rows 51 to 100.
		if(start.equals("1000")){
			String query_count = "SELECT COUNT(_quid) AS count FROM quotes";
			Cursor c_count = database.rawQuery(query_count, null);
			c_count.moveToFirst();
			Integer count = c_count.getInt(c_count.getColumnIndex("count"));
			c_count.close();
			limit = String.valueOf(count);
		}

		String query = "SELECT * FROM " + TABLE_QUOTES + " JOIN " + TABLE_AUTHORS + " ON " + QU_AUTHOR + " = " + AU_WEB_ID + " LIMIT " + start + ", " + limit;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getFavoriteQuotes(){
		String query = "SELECT * FROM "+ TABLE_QUOTES + " JOIN " + TABLE_AUTHORS + " ON " + QU_AUTHOR 
				+ " = " + AU_WEB_ID +" WHERE " + QU_FAVORITE + " = 1";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
        return cursor;
	}

	public Cursor getAuthorQuotes(String authorID){
		String query = "SELECT * FROM "+ TABLE_QUOTES + " JOIN " + TABLE_AUTHORS + " ON " + QU_AUTHOR 
				+ " = " + AU_WEB_ID + " WHERE " + QU_AUTHOR + " = ?";
		// Bound argument compared with qu_author, so authorID must be an author's web id.
		Cursor cursor = database.rawQuery(query, new String[]{authorID});
		cursor.moveToFirst();
        return cursor;
	}

	public Cursor getOneQuote(String quoteID){
		// quoteID is matched against the local _quid.
		String query = "SELECT * FROM "+ TABLE_QUOTES + " JOIN " + TABLE_AUTHORS + " ON " + QU_AUTHOR + " = " + AU_WEB_ID + " WHERE " + QU_ID + " = ?";
		Cursor cursor = database.rawQuery(query, new String[]{quoteID});
		cursor.moveToFirst();
        return cursor;
	}

	public void addOrRemoveFavorites(String id,String favVal){
		ContentValues values = new ContentValues();
		values.put(QU_FAVORITE, favVal);
		// favVal is written as given; addQuote writes "0", and getFavoriteQuotes selects the value
		// 1.
		database.update(TABLE_QUOTES, values, QU_ID+"=?", new String[]{id});
	}

	public Cursor getAllAuthors(){
		// The LEFT JOIN keeps authors with no quotes, and they count 0 because COUNT(qu_author)
		// skips nulls. Grouping by au_name merges authors that share a name.
		String query = "SELECT *, COUNT(qu_author) AS count FROM authors LEFT JOIN quotes ON au_web_id = qu_author GROUP BY  au_name ORDER BY  au_name ASC";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
        return cursor;
	}
	
	public Integer getQuotesCount(){
		String query = "SELECT COUNT(qu_text) AS count FROM quotes";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		Integer count = cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		return count;
	}

	public Integer getQotdId(){
		// With an empty quotes table the cursor has no row, and getInt throws.
		String query = "SELECT _quid FROM quotes ORDER BY RANDOM() LIMIT 1";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		Integer quoteId = cursor.getInt(cursor.getColumnIndex("_quid"));
		cursor.close();
		return quoteId;
	}

    public void updateSetting(String col, String val){
    	open();
    	ContentValues values = new ContentValues();
        values.put(col, val);
        // No where clause, so every settings row receives the value.
        database.update(TABLE_SETTINGS, values, null, null);
    }

    public Cursor getSettings(){
    	open();
    	String query = "SELECT * FROM " + TABLE_SETTINGS;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
        return cursor;
    }

    public int getLastAuthor(){
    	// The highest web ids describe what the device already has; CheckUpdatesService sends them
    	// to the site.
    	String query = "SELECT au_web_id FROM "+ TABLE_AUTHORS + " ORDER BY " + AU_WEB_ID + " DESC LIMIT 1";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
        int lastAuthor = cursor.getInt(cursor.getColumnIndex(AU_WEB_ID));
        cursor.close();
        return lastAuthor;
    }

    public int getLastQuote(){
    	String query = "SELECT qu_web_id FROM quotes ORDER BY qu_web_id DESC LIMIT 1";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
        int lastQuote = cursor.getInt(cursor.getColumnIndex(QU_WEB_ID));
        cursor.close();
        return lastQuote;
    }


	public void addAuthor(String au_name, String au_picture, int au_web_id){
		
		open();

		ContentValues v = new ContentValues();
		v.put(AU_NAME, au_name);
		v.put(AU_PICTURE, au_picture);
		// Authors added here are flagged 1, so LazyAuthorsAdapter loads their picture from the
		// site instead of the assets.
		v.put(AU_PICTURE_SDCARD, 1);
		v.put(AU_WEB_ID, au_web_id);
		database.insert(DAO.TABLE_AUTHORS, null, v);

	}

	public void addQuote(String qu_text, int qu_author, int qu_web_id){
			
		open();

		ContentValues v = new ContentValues();
		v.put(QU_TEXT, qu_text);
		v.put(QU_AUTHOR, qu_author);
		// New quotes start as not favorite.
		v.put(QU_FAVORITE, "0");
		v.put(QU_WEB_ID, qu_web_id);
		database.insert(DAO.TABLE_QUOTES, null, v);

	
	}
		

	public void open() throws SQLException {
		// Reassigns the handle on every call; the add and settings methods call this to make sure
		// it is set.
		database = dbHandler.getWritableDatabase();
	}
		
	public void closeDatabase(){
		// Closes through the helper, so later queries need open() again.
		dbHandler.close();
	}

}
