/*
 * Robolectric tests that start from MainActivity and walk the app's screens with the Steps
 * helpers, against the bundled database of thirteen quotes and six authors. They check the
 * services started at launch, the paged quotes list and its page picker, DAO.getQuotes paging over
 * extra inserted rows, the favourites and per-author lists, the author search, and the quote
 * dialog with its favourite star.
 */
package com.velrilia.successquotes;

import static com.velrilia.successquotes.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 1 to 5: the start, the quotes lists, the authors and the quote dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startStartsTheServicesAndOpensTheThreeScreens() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Started services are queued in start order: CheckUpdatesService first, then
		// ResetAlarmsService.
		assertEquals(CheckUpdatesService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertEquals(ResetAlarmsService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		int[] buttons = { R.id.quotes, R.id.favorites, R.id.authors };
		String[] screens = { "QuotesActivity", "QuotesActivity", "AuthorsActivity" };
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals("com.velrilia.successquotes." + screens[i], next.getComponent().getClassName());
			// Expected quotesType values are 1 for quotes and 2 for favorites. Authors expect 0,
			// the getIntExtra default, because that intent carries no extra.
			assertEquals(i < 2 ? i + 1 : 0, next.getIntExtra("quotesType", 0));
		}
	}

	@Test
	public void allQuotesShowInPagesAndThePickerRelaunchesFromTheChosenOffset() {
		QuotesActivity quotes = (QuotesActivity) fromMain(R.id.quotes);
		// All thirteen bundled quotes fit on the first page.
		assertEquals(13, quotes.list.getAdapter().getCount());
		View first = row(quotes.list, 0);
		assertEquals("\"Genius is one percent inspiration and ninety-nine percent perspiration.\"", text(first, R.id.text));
		assertEquals("Thomas Edison", text(first, R.id.author));
		assertNotNull(((TextView) first.findViewById(R.id.text)).getTypeface());
		assertNotNull(((ImageView) first.findViewById(R.id.picture)).getDrawable());

		quotes.findViewById(R.id.pager).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] pages = shadowOf(picker).getItems();
		// There are 21 pages. Twenty pages of 50 cover quotes 1 to 1000, and the last page runs
		// from 1001 with no upper bound.
		assertEquals(21, pages.length);
		assertEquals("1001 - ...", pages[20].toString());
		shadowOf(picker).clickOnItem(20);
		// Choosing item 20 finishes the screen and relaunches it with startFrom 20 × 50 = 1000 and
		// the chosen index.
		assertTrue(quotes.isFinishing());
		Intent relaunch = shadowOf(quotes).getNextStartedActivity();
		assertEquals("1000", relaunch.getStringExtra("startFrom"));
		assertEquals(20, relaunch.getIntExtra("itemSelected", 0));
	}

	@Test
	public void getQuotesReadsAPageOfFiftyFromTheOffsetAndAllFromOneThousand() {
		DAO db = new DAO(app());
		db.open();
		// Extra rows go straight into the same database file through a second helper. All 1087
		// inserts run in one transaction, bringing the table to 1100 quotes.
		SQLiteDatabase sql = new DataBaseHandler(app()).getWritableDatabase();
		sql.beginTransaction();
		for (int i = 14; i <= 1100; i++) {
			sql.execSQL("INSERT INTO quotes (qu_text, qu_author, qu_favorite, qu_web_id) VALUES (?, 1, '0', ?)", new Object[] { "Quote " + i, i });
		}
		sql.setTransactionSuccessful();
		sql.endTransaction();
		// Each case is an offset, the expected count and the first _quid. Offsets 0 and 50 give a
		// page of 50 starting at offset + 1. Offset 1000 returns all remaining rows, 1001 to 1100,
		// which is 100.
		String[][] cases = { { "0", "50", "1" }, { "50", "50", "51" }, { "1000", "100", "1001" } };
		for (String[] c : cases) {
			Cursor page = db.getQuotes(c[0]);
			assertEquals(Integer.parseInt(c[1]), page.getCount());
			assertEquals(c[2], page.getString(page.getColumnIndex("_quid")));
		}
	}

	@Test
	public void favouritesListTheStarredQuotesAndAnAuthorHisOwn() {
		DAO db = new DAO(app());
		db.open();
		// Quotes 2 and 9 are starred before the favourites screen opens.
		db.addOrRemoveFavorites("2", "1");
		db.addOrRemoveFavorites("9", "1");
		QuotesActivity favorites = (QuotesActivity) fromMain(R.id.favorites);
		assertEquals(2, favorites.list.getAdapter().getCount());
		assertEquals("Winston Churchill", text(row(favorites.list, 1), R.id.author));
		// The favourites list has no pager, so the pager view is gone.
		assertEquals(View.GONE, favorites.findViewById(R.id.pager).getVisibility());

		AuthorsActivity authors = (AuthorsActivity) fromMain(R.id.authors);
		// Author row 5 is Winston Churchill, and his own list shows his two quotes.
		QuotesActivity own = tapRow(authors, authors.list, 5, QuotesActivity.class);
		assertEquals(2, own.list.getAdapter().getCount());
		assertEquals("Winston Churchill", text(row(own.list, 0), R.id.author));
	}

	@Test
	public void authorsShowTheirCountsAndTheSearchKeepsWordStarts() {
		AuthorsActivity authors = (AuthorsActivity) fromMain(R.id.authors);
		assertEquals(6, authors.list.getAdapter().getCount());
		View edison = row(authors.list, 4);
		assertEquals("Thomas Edison", text(edison, R.id.name));
		// quotesNum shows how many quotes the author has; Edison has 3.
		assertEquals("3", text(edison, R.id.quotesNum));
		assertNotNull(((ImageView) edison.findViewById(R.id.picture)).getDrawable());

		authors.search.performClick();
		assertEquals(View.VISIBLE, authors.inputSearch.getVisibility());
		// Each case is a search text and the names left, in list order. Matching ignores case and
		// only counts the start of a word, so "ank" inside Franklin finds nothing while "fr" finds
		// him.
		String[][] cases = { { "fr", "Benjamin Franklin" }, { "T", "Theodore Roosevelt, Thomas Edison" }, { "ank", "" }, { "ch", "Winston Churchill" } };
		for (String[] c : cases) {
			authors.inputSearch.setText(c[0]);
			String shown = "";
			for (int i = 0; i < authors.list.getAdapter().getCount(); i++) {
				shown += (i > 0 ? ", " : "") + text(row(authors.list, i), R.id.name);
			}
			assertEquals(c[1], shown);
		}
		// With "ch" still in the box, row 0 of the filtered list is Churchill.
		QuotesActivity churchill = tapRow(authors, authors.list, 0, QuotesActivity.class);
		assertEquals("Winston Churchill", text(row(churchill.list, 1), R.id.author));

		// A second tap hides the search box, and the full list of six returns.
		authors.search.performClick();
		assertEquals(View.GONE, authors.inputSearch.getVisibility());
		assertEquals(6, authors.list.getAdapter().getCount());
	}

	@Test
	public void aRowOpensTheQuoteDialogWhoseStarSavesTheFavourite() {
		QuoteDialogActivity dialog = openQuote(1);
		// The dialog wraps the text in double quotes and puts a dash before the author.
		assertEquals("\"I have not failed. I've just found 10,000 ways that won't work.\"", dialog.text.getText().toString());
		assertEquals("- Thomas Edison", dialog.author.getText().toString());
		assertNotNull(dialog.picture.getDrawable());
		assertTrue(dialog.findViewById(R.id.RelativeLayout1).getBackground() instanceof BitmapDrawable);
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.topShadow).getVisibility());

		ImageButton star = (ImageButton) dialog.findViewById(R.id.star);
		// getCreatedFromResId shows which drawable the star uses: star_off before the tap and
		// star_on after it.
		assertEquals(R.drawable.star_off, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		assertEquals(R.drawable.star_on, shadowOf(star.getDrawable()).getCreatedFromResId());
		DAO db = new DAO(app());
		db.open();
		// Row 1 opened the quote with id 2, which is now the only favourite.
		assertEquals("2", db.getFavoriteQuotes().getString(0));
	}

	@Test
	public void unstarringInAFavouritesDialogReopensFavouritesWithoutIt() {
		DAO db = new DAO(app());
		db.open();
		db.addOrRemoveFavorites("2", "1");
		db.addOrRemoveFavorites("9", "1");
		QuotesActivity favorites = (QuotesActivity) fromMain(R.id.favorites);
		QuoteDialogActivity dialog = tapRow(favorites, favorites.list, 0, QuoteDialogActivity.class);
		dialog.findViewById(R.id.star).performClick();
		// In a favourites dialog, unstarring finishes the dialog and starts the favourites list
		// again without that quote.
		assertTrue(dialog.isFinishing());
		QuotesActivity reopened = launch(QuotesActivity.class, shadowOf(dialog).getNextStartedActivity());
		assertEquals(1, reopened.list.getAdapter().getCount());
		assertEquals("Winston Churchill", text(row(reopened.list, 0), R.id.author));
	}
}
