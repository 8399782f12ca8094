/*
 * Puts the quotes SQLite database in place and opens it. createDataBase copies the bundled asset
 * file into the app's database path, and openDataBase then opens it through SQLiteOpenHelper at
 * version 1. The create and upgrade hooks do nothing, so the schema comes only from the copied
 * file. createDataBase must run first: otherwise getWritableDatabase creates an empty file, and
 * the copy is then skipped.
 */
package com.velrilia.successquotes;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the quotes database, copied on first run from the one bundled in assets.
 */
public class DataBaseHandler extends SQLiteOpenHelper {
	private static final String DB_NAME = "successquotes.db";
	private Context myContext;

	public DataBaseHandler(Context context) {
		super(context, DB_NAME, null, 1);
		myContext = context;
	}

	public void createDataBase() throws IOException {
		File dbFile = myContext.getDatabasePath(DB_NAME);
		// An existing file is kept as it is; the asset is never copied over it.
		if (dbFile.exists()) {
			return;
		}
		dbFile.getParentFile().mkdirs();
		InputStream input = myContext.getAssets().open(DB_NAME);
		OutputStream output = new FileOutputStream(dbFile);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = input.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}
		output.close();
		input.close();
	}

	public void openDataBase() throws SQLException {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
