/*
 * Robolectric tests, run with French resources, of the agenda screens reached from the news
 * screen. They browse months, then a month's events, then one event's page, and also open a month
 * or an event directly through extras. They check the calendar button, which inserts the event
 * into the phone calendar and opens it or shows a failure toast, and check event images and dates.
 * The helpers that open screens and read their views are imported from ActualiteTest, and each
 * wait polls through the inherited waitUntil until its condition holds.
 */
package com.lorvotra.careers.activity;

import static com.lorvotra.careers.activity.ActualiteTest.imageWidth;
import static com.lorvotra.careers.activity.ActualiteTest.news;
import static com.lorvotra.careers.activity.ActualiteTest.page;
import static com.lorvotra.careers.activity.ActualiteTest.pageText;
import static com.lorvotra.careers.activity.ActualiteTest.text;
import static com.lorvotra.careers.activity.ActualiteTest.title;
import static com.lorvotra.careers.activity.ActualiteTest.withImages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.WithStandIn;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import standin.News;

@Config(qualifiers = "fr")
public class AgendaTest extends WithStandIn {

	/**
	 * Parses in the JVM default time zone, so "2025-10-07 09:00" gives that zone's epoch
	 * milliseconds; the expected values follow whatever zone the test JVM runs in.
	 */
	private static long time(String date) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.agendaListView);
	}

	@Test
	public void monthsThenTheirEventsThenTheTappedEventOrStraightFromALink() throws Exception {
		Activity news = news();
		news.findViewById(R.id.agendaButton).performClick();
		// The list is looked up again on each poll because the view may not exist yet; four rows
		// means the month list has loaded.
		waitUntil(() -> list(news) != null && list(news).getCount() == 4);
		assertEquals("Agenda", title(news));
		// French month names come from the "fr" qualifier of the class.
		assertEquals("Septembre 2025", text(list(news).getChildAt(0), R.id.textItem));
		assertEquals("Octobre 2025", text(list(news).getChildAt(1), R.id.textItem));

		list(news).getChildAt(1).performClick();
		waitUntil(() -> title(news).equals("Agenda octobre 2025"));
		ListView events = list(news);
		assertEquals(4, events.getCount());
		assertEquals("Webinaire : réussir son entretien", text(events.getChildAt(1), R.id.textItem));
		// This event is given no image, so its row's image view stays invisible rather than gone.
		assertEquals(View.INVISIBLE, events.getChildAt(1).findViewById(R.id.imgViewItem).getVisibility());
		events.getChildAt(2).performClick();
		waitUntil(() -> pageText(news, R.id.titreArticle).length() > 0);
		assertEquals("Portes ouvertes du campus de formation", pageText(news, R.id.titreArticle));
		// The pager counts the tapped event as the second of three, not by its list position.
		assertEquals("2 / 3", pageText(news, R.id.numberCurrentArticle));
		assertTrue(pageText(news, R.id.textArticle).startsWith("Visite des ateliers"));
		assertNotNull(((ImageView) page(news).findViewById(R.id.imgViewArticle)).getDrawable());

		// Opens the month straight from extras, with idMois in yyyyMM form, so "202511" gives
		// November 2025.
		Activity month = news("rubric", 2, "idMois", "202511");
		waitUntil(() -> title(month).equals("Agenda novembre 2025"));
		assertEquals("Job dating alternance à Paris", text(list(month).getChildAt(0), R.id.textItem));
		// idAgenda skips both lists and lands on the event's page inside its month's pager.
		Activity event = news("rubric", 2, "idAgenda", "310008");
		waitUntil(() -> pageText(event, R.id.titreArticle).equals("Semaine de l'ingénieur"));
		assertEquals("2 / 2", pageText(event, R.id.numberCurrentArticle));
	}

	@Test
	public void calendarButtonInsertsTheEventAndOpensIt() throws Exception {
		Activity event = news("rubric", 2, "idAgenda", "310003");
		waitUntil(() -> pageText(event, R.id.titreArticle).length() > 0);
		// le téléphone a un agenda
		shadowOf(event.getContentResolver()).setCursor(Uri.parse("content://com.android.calendar/calendars"), new RoboCursor());
		page(event).findViewById(R.id.calendarButton).performClick();

		// The first insert recorded by the shadow content resolver is the event the button added.
		ContentValues inserted = shadowOf(event.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("Forum des métiers de l'énergie", inserted.getAsString(Events.TITLE));
		assertEquals(time("2025-10-07 09:00"), (long) inserted.getAsLong(Events.DTSTART));
		assertEquals(time("2025-10-09 17:00"), (long) inserted.getAsLong(Events.DTEND));
		Intent open = shadowOf(event).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The opened URI must end in a numeric event id.
		assertTrue(open.getDataString().matches("content://com\\.android\\.calendar/events/[0-9]+"));
		assertEquals(time("2025-10-07 09:00"), open.getLongExtra("beginTime", 0));
	}

	/** Clique sur le bouton calendrier d'un événement et vérifie que rien n'est ajouté ni ouvert, et que l'écran le dit. */
	private static void calendarButtonSaysItCannotAdd() throws Exception {
		Activity event = news("rubric", 2, "idAgenda", "310003");
		waitUntil(() -> pageText(event, R.id.titreArticle).length() > 0);
		// The callers leave the resolver with no usable calendar, so the click must stop before
		// inserting and opening anything.
		page(event).findViewById(R.id.calendarButton).performClick();
		assertEquals("Impossible d'ajouter l'événement au calendrier.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(event).getNextStartedActivity());
	}

	@Test
	public void calendarButtonSaysSoWhenThePhoneHasNoCalendar() throws Exception {
		calendarButtonSaysItCannotAdd();
		// No calendar is registered here, so the button must not even attempt an insert.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().isEmpty());
	}

	@Test
	public void calendarButtonSaysSoWhenTheCalendarRefusesTheEvent() throws Exception {
		// Registers the provider under the calendar authority, so the button's calendar query and
		// insert reach it instead of the shadow resolver.
		Robolectric.setupContentProvider(RefusingCalendar.class, "com.android.calendar");
		calendarButtonSaysItCannotAdd();
	}

	/** L'agenda du téléphone, qui refuse les événements qu'on lui ajoute. */
	public static class RefusingCalendar extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// An empty cursor with only an _id column.
			return new MatrixCursor(new String[] { "_id" });
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// A null URI is how this provider refuses the insert.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void wideOrUnreadableEventImagesAreShown() throws Exception {
		List<JSONObject> all = News.events;
		// Gives images to events 310003 and 310005 only; the original list is put back in finally
		// so later tests see it unchanged.
		News.events = withImages(all, "310003", "310005");
		try {
			Activity event = news("rubric", 2, "idAgenda", "310003");
			waitUntil(() -> pageText(event, R.id.titreArticle).length() > 0);
			// The first event's image is expected at a width of 320.
			assertEquals(320, imageWidth(page(event), R.id.imgViewArticle));
			((ViewPager) event.findViewById(R.id.viewpager)).setCurrentItem(1);
			assertEquals("Portes ouvertes du campus de formation", pageText(event, R.id.titreArticle));
			// The second page's image must still yield a drawable.
			assertNotNull(((ImageView) page(event).findViewById(R.id.imgViewArticle)).getDrawable());
		} finally {
			News.events = all;
		}
	}

	@Test
	public void eventsShowTheirDayAndTheirDateOrDateRange() throws Exception {
		Activity month = news("rubric", 2, "idMois", "202510");
		waitUntil(() -> title(month).equals("Agenda octobre 2025"));
		View first = list(month).getChildAt(0);
		// Day of month, zero-padded.
		assertEquals("07", text(first, R.id.textJoursItem));
		// Expected with the JVM default locale, not the French qualifier, since SimpleDateFormat
		// is built without a locale.
		assertEquals(new SimpleDateFormat("MMM").format(time("2025-10-07 09:00")), text(first, R.id.textMoisItem));
		assertEquals("2025", text(first, R.id.textAnneeItem));

		first.performClick();
		waitUntil(() -> pageText(month, R.id.titreArticle).length() > 0);
		// An event over several days shows its start and end dates joined by " - ".
		assertEquals("07 octobre 2025 - 09 octobre 2025", pageText(month, R.id.dateArticle));
		((ViewPager) month.findViewById(R.id.viewpager)).setCurrentItem(1);
		// A one-day event shows a single date.
		assertEquals("22 octobre 2025", pageText(month, R.id.dateArticle));
	}
}
