/*
 * Exercises Calendar against an in-memory content provider registered under
 * CalendarContract.AUTHORITY. requestAccess finds or creates the app's calendar, addEvent and
 * removeEvent write event rows, and requestEventsFromSystem reports the stored events to the
 * engine. The test reads the provider's database directly to check what was written, and counts
 * reported events from the printed engine call.
 */
package com.ixteza.precioussocial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest
{
	/** Stand-in for the platform's calendar provider: calendars and events tables in memory. */
	public static class HostCalendar extends ContentProvider
	{
		/**
		 * Package-private so the test can run SQL on the database directly.
		 */
		SQLiteDatabase db;

		@Override
		public boolean onCreate()
		{
			// create(null) opens a database that lives only in memory. Only the id and time
			// columns have types.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name, account_type, name, calendar_displayName,"
					+ " calendar_color, calendar_access_level, ownerAccount, visible, sync_events)");
			db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title, description, eventLocation,"
					+ " dtstart INTEGER, dtend INTEGER, eventTimezone)");
			return true;
		}

		/**
		 * A URI with more than one path segment, such as events/5, names one row by id. A URI like
		 * events names the whole table.
		 */
		private static boolean row(Uri uri) { return uri.getPathSegments().size() > 1; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// For a row URI the first segment is the table and the last is the id, and the
			// caller's selection is ignored. Otherwise the last segment is the table and the
			// selection applies. Query parameters are not path segments, so they never change the
			// table.
			return row(uri) ? db.query(uri.getPathSegments().get(0), projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, order)
					: db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			// The query part is dropped before the new row id is appended, so an insert into
			// calendars?x=y that yields row 1 returns calendars/1. A failed insert returns -1,
			// which is appended as is.
			return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(uri.getLastPathSegment(), null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return row(uri) ? db.delete(uri.getPathSegments().get(0), "_id = ?", new String[] { uri.getLastPathSegment() })
					: db.delete(uri.getLastPathSegment(), selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

		@Override
		public String getType(Uri uri) { return null; }
	}

	/**
	 * Counts occurrences of "CalendarEvent@" in the last printed nativeAddEvents call. For
	 * example, text holding two of them splits into three pieces, which gives 2.
	 */
	private static int events()
	{
		String call = Engine.last("nativeAddEvents");
		return call.split("CalendarEvent@").length - 1;
	}

	@Test
	public void engineKeepsEventsInItsCalendar()
	{
		MyEyeNativeActivity app = Robolectric.buildActivity(MyEyeNativeActivity.class).setup().get();
		HostCalendar host = Robolectric.setupContentProvider(HostCalendar.class, CalendarContract.AUTHORITY);
		// Two accounts of different types are added. The check below expects the calendar on the
		// com.google account, stored with account type LOCAL.
		shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.example"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("ann@gmail.com", "com.google"));

		Calendar.requestAccess("MyEye");
		// The second request must find the calendar made by the first, so the count stays at 1.
		Calendar.requestAccess("MyEye");
		assertEquals("nativeCalendarReady(true)", Engine.last("nativeCalendarReady"));
		// Made once, for the Google account, then found.
		Cursor calendars = host.db.rawQuery("SELECT account_name, account_type FROM calendars", null);
		calendars.moveToFirst();
		assertEquals(1, calendars.getCount());
		assertEquals("ann@gmail.com LOCAL", calendars.getString(0) + " " + calendars.getString(1));

		Calendar.addEvent("Run", "Park loop", "Hyde Park", 1700000000L, 1700003600L);
		Calendar.addEvent("Swim", "Lengths", "Lido", 1700100000L, 1700103600L);
		Cursor stored = host.db.rawQuery("SELECT dtstart FROM events WHERE title = ?", new String[] { "Run" });
		stored.moveToFirst();
		// Times given in seconds are stored in milliseconds: 1700000000 becomes 1700000000000.
		assertEquals(1700000000000L, stored.getLong(0));
		Calendar.requestEventsFromSystem(null, null);
		assertEquals(2, events());

		Calendar.removeEvent("Run");
		Calendar.requestEventsFromSystem(null, null);
		assertEquals(1, events());
		// An empty calendar still replies, with no events.
		Calendar.removeEvent("Swim");
		Calendar.requestEventsFromSystem(null, null);
		assertEquals("nativeAddEvents([])", Engine.last("nativeAddEvents"));
	}
}
