/*
 * Binds each quote map in the list to a freshly inflated row that shows the quoted text in a
 * bundled font, the author name and the author picture. The picture comes from the app's bundled
 * assets when the map's au_picture_sdcard value parses to 0. Otherwise it is loaded through
 * ImageLoader from the siteUrl string resource plus an uploads path.
 */
package com.velrilia.successquotes;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class LazyQuotesAdapter extends BaseAdapter {
	Context context;

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so all adapters share one inflater, and each new adapter replaces it with one from
	 * its own activity.
	 */
	private static LayoutInflater inflater = null;
	private ImageLoader imgLoader;
	String siteUrl;
	String auPictureDir;
	Typeface tf;

	/**
	 * The list is kept by reference, so getCount and getView see later changes made to it by its
	 * owner.
	 */
	public LazyQuotesAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		context = a;
		imgLoader = new ImageLoader(activity);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = inflater.inflate(R.layout.quote_list_row, null);

		TextView text = (TextView) vi.findViewById(R.id.text); 
		tf = Typeface.createFromAsset(activity.getAssets(),
				"fonts/vijaya.ttf");
		text.setTypeface(tf);
		
		TextView author = (TextView) vi.findViewById(R.id.author); 
		ImageView picture = (ImageView) vi.findViewById(R.id.picture); 
		
		// Each map must hold qu_text, au_name, au_picture_sdcard and au_picture; a missing key
		// fails on trim, and a non-numeric au_picture_sdcard makes parseInt throw.
		HashMap<String, String> quote = data.get(position);

		text.setText("\"" + quote.get("qu_text").trim()
				+ "\"");
		author.setText(quote.get("au_name").trim());
		if (Integer.parseInt(quote.get("au_picture_sdcard")) == 0) {
			AssetManager assetManager = context.getAssets();
			InputStream istr = null;
			try {
				// For an au_picture of "a.jpg" the asset path is authors_pics/a.jpg.
				istr = assetManager.open("authors_pics/"
						+ quote.get("au_picture"));
			} catch (IOException e) {
				e.printStackTrace();
			}

			Bitmap bmp = BitmapFactory.decodeStream(istr);
			picture.setImageBitmap(bmp);
			try {
				// The stream is closed only after decodeStream has read the whole bitmap from it.
				if (istr != null) istr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			siteUrl =  context.getResources().getString(
					R.string.siteUrl);
			// With a siteUrl ending in a slash, the final URL is siteUrl followed by
			// global/uploads/authors/ and the picture name.
			auPictureDir = siteUrl + "global/uploads/authors/";
			imgLoader.DisplayImage(auPictureDir+quote.get("au_picture"), picture);
		}

		return vi;
	}
}
