/*
 * Robolectric tests of the share menu in QuoteDialogActivity. share() taps the share button and
 * checks that the latest popup has six rows with the expected title at pos. It then taps that row
 * and checks that the popup closed. The first test follows each non-Twitter target's intent or the
 * clipboard. The other tests set network and login state through Steps and check the Twitter
 * branch's toasts and alerts and the statuses that TwitterStandIn received, which are cleared
 * before each test.
 */
package com.velrilia.successquotes;

import static com.velrilia.successquotes.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TwitterStandIn;

/**
 * Job 6: the share menu of the quote dialog, and its Twitter branches.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	static HttpServer twitter;
	/**
	 * This is the text of quote row 1, then " - " and its author, the form every target receives.
	 */
	static final String EDISON = "I have not failed. I've just found 10,000 ways that won't work. - Thomas Edison";

	@BeforeClass
	public static void startStandIn() throws Exception {
		twitter = startTwitter();
	}

	@AfterClass
	public static void stopStandIn() {
		twitter.stop(0);
	}

	@Before
	public void clear() {
		TwitterStandIn.statuses.clear();
	}

	/** Taps the share button, then the item at pos of the menu it shows. */
	static void share(QuoteDialogActivity dialog, int pos, String title) {
		dialog.findViewById(R.id.share).performClick();
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The popup's content view is QuickAction's track, so its children are the menu rows in
		// the order they were added.
		ViewGroup items = (ViewGroup) menu.getContentView();
		assertEquals(6, items.getChildCount());
		assertEquals(title, text(items.getChildAt(pos), R.id.tv_title));
		items.getChildAt(pos).performClick();
		// A row click always dismisses the popup, whatever the target does.
		assertFalse(menu.isShowing());
	}

	@Test
	public void theShareMenuSendsTextDashAuthorToEachTarget() {
		QuoteDialogActivity dialog = openQuote(1);
		share(dialog, 1, "WhatsApp");
		// WhatsApp and More start an intent that wraps the share intent in EXTRA_INTENT, so the
		// test unwraps it before checking.
		Intent whatsapp = shadowOf(dialog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", whatsapp.getPackage());
		assertEquals(EDISON, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
		share(dialog, 2, "SMS");
		// SMS carries the text in the sms_body extra rather than EXTRA_TEXT.
		assertEquals(EDISON, shadowOf(dialog).getNextStartedActivity().getStringExtra("sms_body"));
		share(dialog, 3, "Email");
		assertEquals(EDISON, shadowOf(dialog).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		share(dialog, 4, "Copy");
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(EDISON, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		share(dialog, 5, "More");
		Intent more = shadowOf(dialog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(EDISON, more.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void twitterPostsWhenOnlineAndLoggedIn() throws Exception {
		connect(true);
		logInToTwitter(false);
		share(openQuote(1), 0, "Twitter");
		// Posting runs in the background, so waitFor idles the main looper until the success toast
		// appears.
		waitFor(() -> "Quote has been published successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(EDISON, TwitterStandIn.statuses.get(0));
		// With Twitter out of reach the post fails, and the toast says so.
		twitter.stop(0);
		share(openQuote(1), 0, "Twitter");
		waitFor(() -> "Quote could not be published".equals(ShadowToast.getTextOfLatestToast()));
		// A fresh server is started so that stopStandIn has one to stop. startTwitter also points
		// twitter4j at the new port.
		twitter = startTwitter();
	}

	@Test
	public void twitterRefusesALongQuoteNoNetworkAndNoLogin() {
		connect(false);
		logInToTwitter(false);
		share(openQuote(1), 0, "Twitter");
		// Each case below fails exactly one condition and expects its own alert title: offline,
		// then a quote over the limit, then no login.
		assertEquals("Internet Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		connect(true);
		// Row 11 opens a quote longer than the limit the alert names.
		share(openQuote(11), 0, "Twitter");
		assertEquals("140-Character limit!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Clearing twitterPref removes the login flag and the tokens.
		app().getSharedPreferences("twitterPref", 0).edit().clear().commit();
		share(openQuote(1), 0, "Twitter");
		assertEquals("Login !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// None of the three refused shares may reach the server.
		assertTrue(TwitterStandIn.statuses.isEmpty());
	}
}
