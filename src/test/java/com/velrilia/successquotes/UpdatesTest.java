package com.velrilia.successquotes;

import static com.velrilia.successquotes.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import standin.SiteStandIn;

/**
 * Job 9: new authors and quotes from the site, and their pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
	/**
	 * Shared by all tests: started once before any of them and stopped after the last. Its port
	 * must match the URLs in the second test.
	 */
	static HttpServer site;

	@BeforeClass
	public static void startStandIn() throws Exception {
		site = SiteStandIn.start(18089, new File("stubs/site"));
	}

	@AfterClass
	public static void stopStandIn() {
		site.stop(0);
	}

	/** The update check that the start starts, then a yes in the dialog it opens. */
	static void acceptUpdates() throws Exception {
		// setupActivity takes MainActivity through its startup. The service intent it started is
		// taken here, not run.
		Intent check = shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedService();
		// Robolectric does not run started services on its own, so the service is built with that
		// intent and given one start command.
		Robolectric.buildService(CheckUpdatesService.class, check).create().startCommand(0, 1);
		// A one-element array lets the lambda store the intent, since lambdas may only capture
		// effectively final locals.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(UpdatesDialogActivity.class.getName(), started[0].getComponent().getClassName());
		final UpdatesDialogActivity updates = launch(UpdatesDialogActivity.class, started[0]);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> updates.isFinishing());
	}

	@Test
	public void acceptedUpdatesShowInTheListsWithTheirPictures() throws Exception {
		acceptUpdates();
		AuthorsActivity authors = (AuthorsActivity) fromMain(R.id.authors);
		// Eight authors here and 18 quotes below match the last ids 8 and 18, for which the second
		// test expects nothing new.
		assertEquals(8, authors.list.getAdapter().getCount());
		View lombardi = row(authors.list, 5);
		assertEquals("Vince Lombardi", text(lombardi, R.id.name));
		assertEquals("2", text(lombardi, R.id.quotesNum));
		final ImageView picture = (ImageView) lombardi.findViewById(R.id.picture);
		waitFor(() -> picture.getDrawable() != null);

		QuotesActivity quotes = (QuotesActivity) fromMain(R.id.quotes);
		assertEquals(18, quotes.list.getAdapter().getCount());
		assertEquals("\"There is no substitute for hard work.\"", text(row(quotes.list, 17), R.id.text));
		// Row 13 is tapped, and its dialog shows the author with a "- " prefix.
		final QuoteDialogActivity dialog = tapRow(quotes, quotes.list, 13, QuoteDialogActivity.class);
		assertEquals("- Walt Disney", dialog.author.getText().toString());
		waitFor(() -> dialog.picture.getDrawable() != null);
	}

	@Test
	public void checkUpdatesIsFalseWithNothingNewNoSiteOrAPartMissing() throws Exception {
		CheckUpdatesService service = Robolectric.buildService(CheckUpdatesService.class).create().get();
		assertTrue(service.checkUpdates("http://127.0.0.1:18089/site/get_updates/6/13"));
		assertFalse(service.checkUpdates("http://127.0.0.1:18089/site/get_updates/8/18"));
		// Nothing listens on port 1, so the connection fails and the result is false.
		assertFalse(service.checkUpdates("http://127.0.0.1:1/site/get_updates/6/13"));
		// Port 0 lets the system pick a free port, read back below.
		HttpServer partial = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The answer has one author with only an id and no quotes array, so the check must reject
		// it.
		partial.createContext("/", exchange -> SiteStandIn.send(exchange, "{\"authors\": [{\"au_web_id\": 9}]}".getBytes()));
		partial.start();
		assertFalse(service.checkUpdates("http://127.0.0.1:" + partial.getAddress().getPort() + "/site/get_updates/6/13"));
		partial.stop(0);
	}
}
