/*
 * Holds one calendar event's title, description, location and start and end times in seconds.
 * requestEventsFromSystem builds one per provider row, dividing the stored milliseconds by 1000,
 * and passes them all to native code through nativeAddEvents.
 */
package com.ixteza.precioussocial;

public class Calendar$CalendarEvent
{
    private String mDescription;
    private long mEndTimeSecs;
    private String mLocation;
    private long mStartTimeSecs;
    private String mTitle;

    Calendar$CalendarEvent(String aTitle, String aDescription, String aLocation, long aStart, long aEnd)
    {
        mTitle = aTitle;
        mDescription = aDescription;
        mLocation = aLocation;
        mStartTimeSecs = aStart;
        mEndTimeSecs = aEnd;
    }

    String getDescription()
    {
        return mDescription;
    }

    long getEnd()
    {
        return mEndTimeSecs;
    }

    String getLocation()
    {
        return mLocation;
    }

    long getStart()
    {
        return mStartTimeSecs;
    }

    String getTitle()
    {
        return mTitle;
    }
}
