/*
 * Downloads an image from a URL on an AsyncTask background thread and decodes it into a Bitmap. It
 * then sets the Bitmap on the given ImageView back on the main thread. The context passed to the
 * constructor is not kept.
 */
package com.velrilia.successquotes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads pictures from the site off the main thread and sets them on their views.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... args) {
				try {
					InputStream input = new URL(args[0]).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(input);
					input.close();
					return bitmap;
				} catch (IOException e) {
					e.printStackTrace();
					// The null result still reaches onPostExecute and is set on the view.
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		}.execute(url);
	}
}
