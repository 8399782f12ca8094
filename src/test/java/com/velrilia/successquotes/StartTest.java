package com.velrilia.successquotes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startOpensTheListsAndStartsTheServices() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(CheckUpdatesService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertEquals(ResetAlarmsService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		main.findViewById(R.id.quotes).performClick();
		Intent quotes = shadowOf(main).getNextStartedActivity();
		assertEquals(1, quotes.getIntExtra("quotesType", 0));
		QuotesActivity list = Robolectric.buildActivity(QuotesActivity.class, quotes).setup().get();
		assertEquals(13, list.list.getAdapter().getCount());
	}
}
