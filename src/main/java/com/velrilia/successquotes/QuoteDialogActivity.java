/*
 * Shows a single quote in a title-less dialog-style screen, with ways to share it, copy it, post
 * it to Twitter and star it as a favorite. onCreate opens the DAO and reads the settings row. It
 * then loads the quote, by the id saved under QOTD in preferences or by the QuoteId extra, and
 * builds the screen only when that quote exists. The share button opens a QuickAction menu whose
 * item positions select the share target. Twitter posts run in the updateTwitterStatus task, using
 * tokens from the twitterPref preferences. The database is closed in onPause and reopened in
 * onResume, and the cursors are closed in onDestroy.
 */
package com.velrilia.successquotes;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class QuoteDialogActivity extends Activity {
	static final String KEY_ID = "_id";
	static final String KEY_TEXT = "qu_text";
	static final String KEY_AUTHOR = "au_name";
	static final String KEY_PICTURE = "au_picture";
	static final String KEY_PICTURE_SDCARD = "au_picture_sdcard";
	static final String KEY_FAVORITE = "qu_favorite";
	TextView text;
	TextView author;
	ImageView picture;

	Cursor quoteCursor;
	String quText;
	String quAuthor;
	String quPicture;
	/**
	 * 0 selects the bundled asset picture; any other value selects the remote upload.
	 */
	int auPictureSDCard;
	String quFavorite;
	String quote;
	/**
	 * Current star state as "0" or "1"; it starts from the stored qu_favorite value and flips on
	 * each star tap.
	 */
	String isFavorite;
	String siteUrl;
	String auPictureDir;
	Typeface tf;

	// twitter

	// Connection detector class
	private ConnectionDetector cd;
	// Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();

	// Constants
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private static final List<String> PERMISSIONS = Arrays
			.asList(new String[] { "publish_actions" });

	// Twitter oauth urls
	static final String URL_TWITTER_AUTH = "auth_url";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";

	// Shared Preferences
	private SharedPreferences mSharedPreferences;
	/**
	 * Static, so each onCreate reassigns it, and the background tweet task reads the saved tokens
	 * from it.
	 */
	private static SharedPreferences twitterPreferences;
	String TWITTER_CONSUMER_KEY;
	String TWITTER_CONSUMER_SECRET;

	// Preference Constants
	static String PREFERENCE_NAME = "twitter_oauth";
	static final String PREF_KEY_FACEBOOK_LOGIN = "isFacebookLogedIn";

	DAO db;
	Cursor settingsCursor;
	private ImageLoader imgLoader;
	private InterstitialAd interstitial;

	ProgressDialog pDialog;
	private boolean pendingPublishReauthorization = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imgLoader = new ImageLoader(this);

		// Create an ad.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		TWITTER_CONSUMER_KEY = getResources().getString(
				R.string.TWITTER_CONSUMER_KEY);
		TWITTER_CONSUMER_SECRET = getResources().getString(
				R.string.TWITTER_CONSUMER_SECRET);

		mSharedPreferences = getApplicationContext().getSharedPreferences(
				"MyPref", MODE_PRIVATE);
		// twitter
		twitterPreferences = getApplicationContext().getSharedPreferences(
				"twitterPref", MODE_PRIVATE);

		db = new DAO(this);
		db.open();
		settingsCursor = db.getSettings();

		// An isQOTD extra of 1 means the quote to show is the one whose id is saved under QOTD in
		// MyPref; otherwise the QuoteId extra names it.
		if (getIntent().getIntExtra("isQOTD", 0) == 1) {
			quoteCursor = db
					.getOneQuote(mSharedPreferences.getString("QOTD", ""));
		} else {
			quoteCursor = db.getOneQuote(getIntent().getStringExtra("QuoteId"));
		}

		// When no row matches, no layout is set and no listeners are attached, so the screen has
		// no content, but the lifecycle methods below still run.
		if (quoteCursor.getCount() != 0) {
			// requestWindowFeature has to be called before setContentView, or the platform throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.quote_dialog);

			// Look up the AdView as a resource and load a request.
			AdView ad = (AdView) this.findViewById(R.id.adView);
			ad.loadAd(new AdRequest.Builder().build());

			// A background setting of "1" replaces the layout background with a random bundled
			// image and hides both shadow views.
			if (settingsCursor.getString(
					settingsCursor.getColumnIndex("background")).equals("1")) {
				Random random = new Random();
				// nextInt(20) gives 0 to 19, so idNumber runs from 1 to 20; for example, 7 loads
				// backgrounds/7.jpg.
				int idNumber = random.nextInt(20) + 1;// 1 -> 20
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
				try {
					View topShadow = findViewById(R.id.topShadow);
					View bottomShadow = findViewById(R.id.bottomShadow);
					topShadow.setVisibility(View.INVISIBLE);
					bottomShadow.setVisibility(View.INVISIBLE);

					InputStream backgroundStream = getAssets().open(
							"backgrounds/" + String.valueOf(idNumber) + ".jpg");
					Drawable background = Drawable.createFromStream(
							backgroundStream, null);
					// The stream is closed once the drawable has been decoded from it.
					backgroundStream.close();
					layout.setBackgroundDrawable(background);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			// Columns are looked up by the KEY_ names, so the quote query must return columns with
			// exactly those names.
			quText = quoteCursor.getString(quoteCursor
					.getColumnIndex(KEY_TEXT));
			quAuthor = quoteCursor.getString(quoteCursor
					.getColumnIndex(KEY_AUTHOR));
			quPicture = quoteCursor.getString(quoteCursor
					.getColumnIndex(KEY_PICTURE));
			auPictureSDCard = quoteCursor.getInt(quoteCursor
					.getColumnIndex(KEY_PICTURE_SDCARD));
			quFavorite = quoteCursor.getString(quoteCursor
					.getColumnIndex(KEY_FAVORITE));

			text = (TextView) findViewById(R.id.text);
			tf = Typeface.createFromAsset(getAssets(), "fonts/vijaya.ttf");
			text.setTypeface(tf);

			author = (TextView) findViewById(R.id.author);
			picture = (ImageView) findViewById(R.id.picture);

			text.setText("\"" + quText.trim() + "\"");
			// Unlike the list rows, the author line here gets a leading dash.
			author.setText("- " + quAuthor.trim());
			if (auPictureSDCard == 0) {
				AssetManager assetManager = getAssets();
				InputStream istr = null;
				try {
					// For a picture name of "a.jpg" this opens authors_pics/a.jpg.
					istr = assetManager.open("authors_pics/" + quPicture);

				} catch (IOException e) {
					Log.e("assets", assetManager.toString());
					e.printStackTrace();
				}

				Bitmap bmp = BitmapFactory.decodeStream(istr);
				picture.setImageBitmap(bmp);
				try {
					// The stream is closed only after decodeStream has consumed it.
					if (istr != null) istr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				siteUrl = getResources().getString(R.string.siteUrl);
				// The remote picture URL is the siteUrl resource, then global/uploads/authors/,
				// then the picture name.
				auPictureDir = siteUrl + "global/uploads/authors/";
				imgLoader.DisplayImage(auPictureDir + quPicture, picture);
			}

			ImageButton dismiss = (ImageButton) this.findViewById(R.id.close);
			dismiss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// The six items are added in the order below, and that order gives the pos value the
			// click listener switches on: 0 Twitter, 1 WhatsApp, 2 SMS, 3 Email, 4 Copy, 5 More.
			final ActionItem twitterAction = new ActionItem();
			twitterAction.setTitle("Twitter");
			twitterAction.setIcon(getResources().getDrawable(R.drawable.twitter));

			final ActionItem whatsappAction = new ActionItem();
			whatsappAction.setTitle("WhatsApp");
			whatsappAction.setIcon(getResources().getDrawable(R.drawable.whatsapp));

			final ActionItem messageAction = new ActionItem();
			messageAction.setTitle("SMS");
			messageAction.setIcon(getResources().getDrawable(R.drawable.message));

			final ActionItem emailAction = new ActionItem();
			emailAction.setTitle("Email");
			emailAction.setIcon(getResources().getDrawable(R.drawable.email));

			final ActionItem copyAction = new ActionItem();
			copyAction.setTitle("Copy");
			copyAction.setIcon(getResources().getDrawable(R.drawable.copy));

			final ActionItem moreAction = new ActionItem();
			moreAction.setTitle("More");
			moreAction.setIcon(getResources().getDrawable(R.drawable.more));

			final QuickAction mQuickAction = new QuickAction(this);

			mQuickAction.addActionItem(twitterAction);
			mQuickAction.addActionItem(whatsappAction);
			mQuickAction.addActionItem(messageAction);
			mQuickAction.addActionItem(emailAction);
			mQuickAction.addActionItem(copyAction);
			mQuickAction.addActionItem(moreAction);

			mQuickAction
					.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

						public void onItemClick(int pos) {

							// The shared text is rebuilt on each tap; a text "Be bold" by author
							// "A" gives "Be bold - A".
							quote = quText + " - " + quAuthor;

							// Connectivity is checked afresh on each tap, through a detector
							// created then.
							cd = new ConnectionDetector(
									getApplicationContext());

							// share on twitter
							if (pos == 0) {
								// Length is checked before connectivity and login, so a
								// 150-character quote gets the limit alert even when offline.
								if (quote.length() <= 140) {
									if (!cd.isConnectingToInternet()) {
										// Internet Connection is not present
										alert.showAlertDialog(
												QuoteDialogActivity.this,
												"Internet Connection Error",
												"Please connect to working Internet connection",
												false);
									} else if (!isTwitterLoggedInAlready()) {
										alert.showAlertDialog(
												QuoteDialogActivity.this,
												"Login !",
												"You must first login to twitter from settings",
												false);
									} else {
										// A new task is created for each post, because an
										// AsyncTask can be executed only once.
										new updateTwitterStatus()
												.execute(quote);
									}

								}

								else {
									alert.showAlertDialog(
											QuoteDialogActivity.this,
											"140-Character limit!",
											"Sorry, You can't publish this status on twitter because it is longer than 140 character",
											false);
								}
							}

							// Whatsapp
							else if (pos == 1) {
								Intent waIntent = new Intent(
										Intent.ACTION_SEND);
								waIntent.setType("text/plain");
								// setPackage restricts the send intent to that one app's handlers.
								waIntent.setPackage("com.whatsapp");
								if (waIntent != null) {
									waIntent.putExtra(Intent.EXTRA_TEXT,
											quote);
									startActivity(Intent.createChooser(
											waIntent, "Share with"));

								}
							}

							// SMSMessage
							else if (pos == 2) {

								Intent smsIntent = new Intent(
										Intent.ACTION_VIEW);
								smsIntent.putExtra("sms_body", quote);
								// The SMS app is chosen by the MIME type, and the text goes in the
								// sms_body extra rather than EXTRA_TEXT.
								smsIntent.setType("vnd.android-dir/mms-sms");

								startActivity(smsIntent);
							}

							// Email
							else if (pos == 3) {
								Intent email = new Intent(
										Intent.ACTION_SEND);

								email.setType("text/plain");
								email.putExtra(
										android.content.Intent.EXTRA_SUBJECT,
										"Success Quotes");

								email.putExtra(Intent.EXTRA_TEXT, quote);

								// Without a chooser, the platform either opens the default mail
								// handler or asks the user to pick one.
								startActivity(email);
							}
							// Copy to clipboard
							else if (pos == 4) {
								// The same text is placed on the clipboard, in the form that suits
								// the running platform version.
								copyToClipBoard(quote);

							}

							// Share via
							else if (pos == 5) {

								Intent sharingIntent = new Intent(
										Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");

								sharingIntent
										.putExtra(
												android.content.Intent.EXTRA_SUBJECT,
												"Success Quotes");
								sharingIntent
										.putExtra(
												android.content.Intent.EXTRA_TEXT,
												quote);
								// This is the general fallback: any app that accepts text/plain
								// shares the quote.
								startActivity(Intent
										.createChooser(sharingIntent,
												"Share The Quote"));
							}
						}
					});

			ImageButton share = (ImageButton) this.findViewById(R.id.share);
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mQuickAction.show(v);
					mQuickAction.setAnimStyle(3);
				}
			});

			final ImageButton star = (ImageButton) this.findViewById(R.id.star);
			// set favorites
			isFavorite = quFavorite;
			// Any stored value other than "0" shows the star as on.
			if (isFavorite.equals("0")) {
				star.setImageResource(R.drawable.star_off);
			} else {
				star.setImageResource(R.drawable.star_on);
			}

			star.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isFavorite.equals("0")) {
						isFavorite = "1";
						star.setImageResource(R.drawable.star_on);
					} else {
						isFavorite = "0";
						star.setImageResource(R.drawable.star_off);
					}
					// The id is taken from the same source onCreate used, so the new state is
					// written to the quote being shown.
					if (getIntent().getIntExtra("isQOTD", 0) == 1) {
						db.addOrRemoveFavorites(mSharedPreferences.getString(
								"QOTD", ""), isFavorite);
					} else {
						db.addOrRemoveFavorites(getIntent().getStringExtra(
								"QuoteId"), isFavorite);
						// A quotesType of 2 marks a dialog opened from the favorites list.
						// Unstarring there ends this dialog and restarts that list with CLEAR_TOP,
						// so it is rebuilt without the removed quote.
						if (getIntent().getIntExtra("quotesType", 0) == 2) {// fav
																			// activity
							if (isFavorite.equals("0")) {
								Intent intent = new Intent(
										QuoteDialogActivity.this,
										QuotesActivity.class);
								intent.putExtra("quotesType", 2);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								finish();
								startActivity(intent);
							}
						}

					}

				}
			});
		}

	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void copyToClipBoard(String quote) {
		// Before Honeycomb only the text-based ClipboardManager exists; later versions store a
		// ClipData labelled copyQuote.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(quote);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData
					.newPlainText("copyQuote", quote);
			clipboard.setPrimaryClip(clip);
		}

	}

	/**
	 * Check whether the user is already logged in to twitter
	 * */
	private boolean isTwitterLoggedInAlready() {
		// return twitter login status from Shared Preferences
		return twitterPreferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
	}

	/**
	 * Returns false at the first element of subset that is missing from superset; an empty subset
	 * gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onResume() {
		// onPause closes the database, so each resume reopens it before star taps write favorites
		// again.
		db.open();
		super.onResume();

		// Show the ad when it's done loading.
		interstitial.show();
	}

	@Override
	protected void onPause() {
		db.closeDatabase();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The cursors are closed before the database connection they were read from.
		quoteCursor.close();
		settingsCursor.close();
		db.closeDatabase();
		super.onDestroy();
		interstitial.show();
	}

	/**
	 * Posts one status string: onPreExecute shows a non-cancelable progress dialog, doInBackground
	 * posts with the stored tokens off the UI thread, and onPostExecute dismisses the dialog and
	 * shows the result.
	 */
	class updateTwitterStatus extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(QuoteDialogActivity.this);
			pDialog.setMessage("Updating to twitter...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Posting the quote as a twitter status
		 * */
		protected String doInBackground(String... args) {
			Log.d("Tweet Text", "> " + args[0]);
			// Only the first argument is used as the status text.
			String status = args[0];
			try {
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);

				// Access Token
				String access_token = twitterPreferences.getString(
						PREF_KEY_OAUTH_TOKEN, "");
				// Access Token Secret
				String access_token_secret = twitterPreferences.getString(
						PREF_KEY_OAUTH_SECRET, "");

				// The token and secret are the ones stored in twitterPref under the oauth keys,
				// combined with the consumer key and secret from resources.
				AccessToken accessToken = new AccessToken(access_token,
						access_token_secret);
				Twitter twitter = new TwitterFactory(builder.build())
						.getInstance(accessToken);
				// Update status
				twitter4j.Status response = twitter.updateStatus(status);
				Log.d("Status", "> " + response.getText());
			} catch (TwitterException e) {
				// Error in updating status
				Log.d("Twitter Update Error", e.getMessage());
				e.printStackTrace();
				// A non-null result carries the error text, while null tells onPostExecute that
				// the post succeeded.
				return "Quote could not be published";
			}
			return null;
		}

		/**
		 * Shows the success toast, or the message that doInBackground returned after a
		 * TwitterException.
		 */
		protected void onPostExecute(String message) {
			// The dialog is dismissed before the toast, on both the success path and the error
			// path.
			pDialog.dismiss();
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this toast right
			// away.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(),
							message == null ? "Quote has been published successfully" : message,
							Toast.LENGTH_SHORT).show();
				}
			});

		}

	}
	
}
