package com.velrilia.successquotes;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class JSONParser {

	/**
	 * The JSON object that the url answers, or null when it can't be reached or answers no JSON.
	 */
	public JSONObject getJSONFromUrl(String url) {
		try {
			InputStream input = new URL(url).openStream();
			// \A matches only at the start of input, so one next() returns the whole body. An
			// empty body gives "", then a JSONException, so null.
			Scanner scanner = new Scanner(input, "UTF-8").useDelimiter("\\A");
			String json = scanner.hasNext() ? scanner.next() : "";
			input.close();
			return new JSONObject(json);
		} catch (IOException e) {
			Log.e("JSON Parser", "Error reading " + url + " " + e.toString());
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}
		return null;
	}
}
