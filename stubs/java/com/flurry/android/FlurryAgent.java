// Stand-in for Flurry's analytics agent (com.flurry.android.FlurryAgent), with only the static members
// PreciousJNI calls. An analytics service is not rebuilt here: every call is accepted and nothing is recorded.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent
{
	private FlurryAgent() {}

	public static void onStartSession(Context context, String apiKey) {}

	public static void onEndSession(Context context) {}

	public static void setLogEnabled(boolean enabled) {}

	public static void setUseHttps(boolean useHttps) {}

	public static void setLogEvents(boolean logEvents) {}

	public static void logEvent(String eventName, boolean timed) {}

	public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {}

	public static void endTimedEvent(String eventName) {}

	public static void setAge(int age) {}

	public static void setGender(byte gender) {}
}
