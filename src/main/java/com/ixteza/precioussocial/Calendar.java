/*
 * Keeps one app calendar in the Android Calendar provider for native code. requestAccess picks the
 * account, finds or creates a calendar by name, stores its id in the static calendarId, and
 * reports through nativeCalendarReady. addEvent, removeEvent and requestEventsFromSystem then
 * insert, delete or read events of that calendar; requestEventsFromSystem hands the events back
 * through nativeAddEvents. These methods and debugCleanUp post their work as Runnables to the UI
 * activity's thread, so they return before the work is done. Times cross to native code in seconds
 * and are stored in the provider in milliseconds.
 */
package com.ixteza.precioussocial;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.ixteza.precious.PreciousLog;
import com.ixteza.precious.PreciousUiActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class Calendar
{
    /**
     * Provider row id of the app calendar. It is null until requestAccess finds or creates the
     * calendar, and addEvent, removeEvent and requestEventsFromSystem all read it, so
     * requestAccess has to run first.
     */
    static Long calendarId;

    private static final Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;
    private static final Uri eventsUri = CalendarContract.Events.CONTENT_URI;

    /**
     * Starting account name. requestAccess overwrites it with the first Google account it finds,
     * and later event calls build their URIs from whatever value it holds then.
     */
    static String accountName = "MyCloudTag";
    /**
     * Same string as CalendarContract.ACCOUNT_TYPE_LOCAL. It goes into every calendar and event
     * URI and into new calendar rows.
     */
    private static String accountType = "LOCAL";

    static String logTag = "Calendar";

    /**
     * Takes start and end in seconds since the epoch and writes the event into calendarId under
     * the current accountName. Nothing is returned or reported back to native code.
     */
    public static void addEvent(String title, String description, String location, final long start, final long end)
    {
        Runnable addEvent =
            new Runnable()
            {
                public void run()
                {
                    ContentResolver cr = PreciousUiActivity.GetUiActivity().getContentResolver();
                    ContentValues values = new ContentValues();

                    // Converts seconds to milliseconds, e.g. a start of 3600 gives 3600000 ms. The
                    // Date is only used in the log line.
                    Date startDate = new java.util.Date(start*1000);

                    PreciousLog.i(logTag, "addEvent for " + accountName + " on " + startDate);
                    values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                    values.put(CalendarContract.Events.TITLE, title);
                    values.put(CalendarContract.Events.DTSTART, start*1000);
                    values.put(CalendarContract.Events.DTEND, end*1000);
                    values.put(CalendarContract.Events.EVENT_LOCATION, location);
                    values.put(CalendarContract.Events.DESCRIPTION, description);
                    // The provider requires a time zone for events that are not all-day, so the
                    // device's default zone ID is used.
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                    // Inserts through the sync-adapter URI, the same way the calendar itself was
                    // created.
                    cr.insert(buildEventUri(accountName), values);
                }
            };
        // The Runnable runs on the UI thread, so this method returns before the event row exists.
        PreciousUiActivity theActivity = PreciousUiActivity.GetUiActivity();
        theActivity.runOnUiThread(addEvent);
    }

    /**
     * requestAccess calls this with true once calendarId is set, or with false when finding or
     * creating the calendar threw.
     */
    public static native void nativeCalendarReady(boolean success);

    /**
     * Builds the row for a new calendar owned by the account, using the same string for the
     * internal name and the display name. createCalendar inserts it.
     */
    static ContentValues createCalendarValues(String account, String calendarName)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
        contentValues.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        contentValues.put(CalendarContract.Calendars.NAME, calendarName);
        contentValues.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarName);
        contentValues.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xEA8561);
        // Owner access lets the app insert and delete events in this calendar.
        contentValues.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        contentValues.put(CalendarContract.Calendars.OWNER_ACCOUNT, account);
        // VISIBLE and SYNC_EVENTS are set to 1 so the calendar is shown and its events are kept on
        // the device.
        contentValues.put(CalendarContract.Calendars.VISIBLE, 1);
        contentValues.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

        return contentValues;
    }

    /**
     * The Calendar provider only lets sync adapters create calendars, and a sync-adapter request
     * must carry the account name and type as query parameters. Calendar queries and deletes use
     * this same URI.
     */
    static Uri buildCalendarUri(String account)
    {
        return calendarsUri.buildUpon().
                appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").
                appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account).
                appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();
    }

    /**
     * Adds the same sync-adapter parameters as buildCalendarUri, but on the events table. It is
     * used for inserting, listing and deleting events.
     */
    public static Uri buildEventUri(String account)
    {
        return eventsUri.buildUpon().
                appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").
                appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account).
                appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();
    }

    /**
     * Inserts a new calendar and returns its id, parsed from the last path segment of the returned
     * row URI; for example, a URI ending in 7 gives 7. It runs on the caller's thread, and
     * requestAccess calls it from inside its UI Runnable.
     */
    public static long createCalendar(Context context, String account, String calendarName)
    {
        long id = 0;
        ContentResolver cr = context.getContentResolver();
        ContentValues calContentValues = createCalendarValues(account, calendarName);
        Uri calUri = cr.insert(buildCalendarUri(account), calContentValues);
        String lastPathSegment = calUri.getLastPathSegment();

        id = Long.parseLong(lastPathSegment);
        // An id of 0 counts as failure and is thrown; in requestAccess this becomes
        // nativeCalendarReady(false).
        if(id == 0)
        {
            throw new IllegalArgumentException();
        } else
        {
            PreciousLog.i(logTag, "createCalendar " + id + " for " + account);
        }

        return id;
    }

    /**
     * Deletes every calendar under the account whose NAME equals calendarName, one row at a time
     * through deleteCalendar. Errors are only logged.
     */
    public static void debugCleanUp(String account, String calendarName)
    {
        final String finalAccount = account;
        final String finalCalendarName = calendarName;

        Runnable runnable =
            new Runnable() {
                public void run()
                {
                    String[] projection =
                        new String[] {
                            CalendarContract.Calendars._ID, CalendarContract.Calendars.NAME};
                    long id;

                    PreciousLog.i(logTag, "Cleaning up " + finalCalendarName + "(" + finalAccount + ")");

                    Cursor calCursor = PreciousUiActivity.GetUiActivity().getContentResolver().
                                query(buildCalendarUri(finalAccount), projection, CalendarContract.Calendars.NAME + " = ?",
                                      new String[] { finalCalendarName }, null);

                    try
                    {
                        if(calCursor != null && calCursor.moveToFirst())
                        {
                            do
                            {
                                // The id is read as a string and parsed, so a value that cannot be
                                // parsed throws into the catch below and ends the loop.
                                id = Long.parseLong(calCursor.getString(calCursor.getColumnIndex(projection[0])));
                                PreciousLog.i(logTag, "Found " + calCursor.getString(calCursor.getColumnIndex(projection[1])) +
                                              " as existing local calendar: " + id);
                                deleteCalendar(PreciousUiActivity.GetUiActivity(), finalAccount, id);
                            } while(calCursor.moveToNext());
                        } else
                        {
                            PreciousLog.i(logTag, "Couldn't find: " + finalCalendarName);
                        }
                    } catch(Exception e)
                    {
                        PreciousLog.e(logTag, "Error with debugCleanUp: " + e);
                    } finally
                    {
                        PreciousLog.i(logTag, "Cleaned up");
                        calCursor.close();
                    }
                }
            };
        PreciousUiActivity.GetUiActivity().runOnUiThread(runnable);
    }

    /**
     * Deletes the single calendar row with that id through the sync-adapter URI, on the caller's
     * thread.
     */
    public static void deleteCalendar(Context context, String accountName, long aCalendarID)
    {
        ContentResolver cr = context.getContentResolver();
        cr.delete(ContentUris.withAppendedId(buildCalendarUri(accountName), aCalendarID), null, null);
    }

    /**
     * Receives the Calendar$CalendarEvent objects that requestEventsFromSystem read, as one Object
     * array.
     */
    public static native void nativeAddEvents(Object[] theEvents);

    /**
     * Deletes every event in calendarId whose title equals theTitle exactly, case included. The
     * loop does not stop at the first match.
     */
    public static void removeEvent(final String theTitle)
    {
        Runnable removeEvent =
            new Runnable()
            {
                public void run()
                {
                    ContentResolver cr = PreciousUiActivity.GetUiActivity().getContentResolver();

                    PreciousLog.i(logTag, "removeEvent: " + theTitle);

                    // Lists all events of calendarId. Titles are compared in Java below rather
                    // than in the selection.
                    Cursor cursor = cr.query(buildEventUri(accountName),
                                             new String[] { CalendarContract.Events._ID, CalendarContract.Events.TITLE },
                                             CalendarContract.Events.CALENDAR_ID + "=" + calendarId, null, null);

                    try
                    {
                        // An empty result skips the loop, so nothing is deleted.
                        if(cursor.getCount() > 0)
                        {
                            cursor.moveToFirst();
                            do
                            {
                                PreciousLog.i(logTag, "found: "
                                            + cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE)));
                                if(theTitle.equals(cursor
                                    .getString(cursor.getColumnIndex(CalendarContract.Events.TITLE))))
                                {
                                    PreciousLog.i(logTag, "DELETED " + theTitle);
                                    long id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID));
                                    // The delete goes through the sync-adapter events URI with the
                                    // row id appended.
                                    Uri deleteUri = ContentUris.withAppendedId(buildEventUri(accountName), id);
                                    cr.delete(deleteUri, null, null);
                                }
                            } while(cursor.moveToNext());
                        }
                    } catch(Exception ex)
                    {
                        PreciousLog.e(logTag, "Error with removeEvent: " + ex);
                    } finally
                    {
                        cursor.close();
                    }
                }
            };
        PreciousUiActivity theActivity = PreciousUiActivity.GetUiActivity();
        theActivity.runOnUiThread(removeEvent);
    }

    /**
     * Resolves the account and the calendar called name, then reports through nativeCalendarReady.
     * name is both the lookup key and the name given to a newly created calendar.
     */
    public static void requestAccess(final String name)
    {
        PreciousLog.i(logTag, "requestAccess to " + name);

        Runnable runnableThing =
            new Runnable() {
                public void run()
                {
                    Cursor calCursor = null;

                    // Set the account to the user's first Google account, or default to
                    // "MyCloudTag" if there are no Google accounts registered.
                    AccountManager accMan = (AccountManager) PreciousUiActivity.GetUiActivity().
                                            getSystemService(Context.ACCOUNT_SERVICE);
                    // Only the first account of type com.google is used, matched without regard to
                    // case. If there is none, accountName keeps its previous value, including one
                    // set by an earlier call.
                    for(Account acct : accMan.getAccounts())
                    {
                        if(acct.type.equalsIgnoreCase("com.google"))
                        {
                            accountName = acct.name;
                            PreciousLog.i(logTag, "using account " + accountName);
                            break;
                        }
                    }

                    String[] projection = new String[] { CalendarContract.Calendars._ID, CalendarContract.Calendars.NAME };

                    calCursor = PreciousUiActivity.GetUiActivity().getContentResolver().
                                query(buildCalendarUri(accountName), projection, CalendarContract.Calendars.NAME + " = ?",
                                      new String[] { name }, null);

                    PreciousLog.i(logTag, "Looking for calendar: " + name);
                    try
                    {
                        // If several calendars share the name, the first row returned is used.
                        if((calCursor != null) && calCursor.moveToFirst())
                        {
                            calendarId = Long.parseLong(calCursor.getString(calCursor.getColumnIndex(projection[0])));
                            PreciousLog.i(logTag, "Found existing calendar: " + calendarId);
                        } else
                        {
                            // createCalendar throws on failure, which skips the true callback and
                            // goes to the catch.
                            calendarId = createCalendar(PreciousUiActivity.GetUiActivity(), accountName, name);
                        }
                        nativeCalendarReady(true);
                    } catch(Exception mSyncExc)
                    {
                        PreciousLog.e(logTag, "Error with calendar: " + mSyncExc);
                        nativeCalendarReady(false);
                    } finally
                    {
                        PreciousLog.i(logTag, "Cleaning up ");
                        calCursor.close();
                    }
                }
            };
        PreciousUiActivity theActivity = PreciousUiActivity.GetUiActivity();
        theActivity.runOnUiThread(runnableThing);
    }

    /**
     * Reads every event of calendarId, turns each row into a Calendar$CalendarEvent, and passes
     * the whole list to nativeAddEvents in one call.
     */
    public static void requestEventsFromSystem(String accountName, String calendarName)
    {
        PreciousLog.i(logTag, "requestEventsFromSystem");

        Runnable requestEvents =
            new Runnable()
            {
                public void run()
                {
                    final String[] EVENT_PROJECTION =
                        new String[] {
                            CalendarContract.Instances.CALENDAR_ID,
                            CalendarContract.Instances.TITLE,
                            CalendarContract.Instances.DESCRIPTION,
                            CalendarContract.Instances.EVENT_LOCATION,
                            CalendarContract.Instances.DTSTART,
                            CalendarContract.Instances.DTEND,
                            };

                    // calendarId is bound as a selection argument, so it has to be set by
                    // requestAccess before this runs.
                    String selection = "((" + CalendarContract.Instances.CALENDAR_ID + " = ?))";

                    String[] selectionArgs =
                        new String[] { Calendar.calendarId.toString() };

                    Cursor cursor = PreciousUiActivity.GetUiActivity().getContentResolver().
                                    query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, selection, selectionArgs, null);

                    // Column indexes are looked up once and reused for every row.
                    int titleIndex = cursor.getColumnIndex(EVENT_PROJECTION[1]);
                    int descriptionIndex = cursor.getColumnIndex(EVENT_PROJECTION[2]);
                    int locationIndex = cursor.getColumnIndex(EVENT_PROJECTION[3]);
                    int startIndex = cursor.getColumnIndex(EVENT_PROJECTION[4]);
                    int endIndex = cursor.getColumnIndex(EVENT_PROJECTION[5]);
                    ArrayList<Object> theEvents = new ArrayList<Object>();

                    try
                    {
                        if((cursor != null))
                        {
                            cursor.moveToFirst();
                            do
                            {
                                // Converts milliseconds back to seconds by integer division, the
                                // reverse of addEvent's scaling; for example, 5400999 ms gives
                                // 5400 s.
                                theEvents.add(new Calendar$CalendarEvent(cursor.getString(titleIndex), cursor.getString(descriptionIndex),
                                                                           cursor.getString(locationIndex),
                                                                           cursor.getLong(startIndex) / 1000,
                                                                           cursor.getLong(endIndex) / 1000));
                            } while(cursor.moveToNext());
                        }
                    } catch(Exception mSyncExc)
                    {
                        PreciousLog.e(logTag, "Error with requestEventsFromSystem: " + mSyncExc);
                    } finally
                    {
                        cursor.close();
                    }
                    // This call comes after the try, so native code still gets the events
                    // collected before any read error.
                    nativeAddEvents(theEvents.toArray());
                }
            };
        PreciousUiActivity theActivity = PreciousUiActivity.GetUiActivity();
        theActivity.runOnUiThread(requestEvents);
    }
}
