/*
 * Drives a LinkedIn OAuth 1.0 login and signed profile and network-update queries for native code,
 * reporting each result through JNI callbacks. connect builds the shared OAuthService on the UI
 * thread. In silent mode it replays a token saved in SharedPreferences; otherwise it fetches a
 * request token and opens its authorisation page in the in-app browser. The callback URI reaches
 * processAuthorisation, which trades the verifier for an access token, saves it as "token,secret"
 * and validates it. getProfile and getStatusUpdates sign with the static oauthService and
 * accessToken that connect leaves behind, and onCreate must run first because the persistence
 * helpers read uiActivity.
 */
package com.ixteza.precioussocial;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ixteza.precious.PreciousJNI;
import com.ixteza.precious.PreciousLog;
import com.ixteza.precious.PreciousUiActivity;
import com.ixteza.precious.PreciousWebBrowser;

import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.LinkedInApi;
import org.scribe.model.OAuthConstants;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/*=========================================================================
 * LinkedIn
 * OAUTH Ver: 1.0
 * Android integration of LinkedIn (login, profile and network updates).
 * Results are requested as JSON and passed to the native code as bytes.
=========================================================================*/

public class LinkedIn {
	static String logTag = "LinkedIn";

	/**
	 * Set by onCreate; loadCookieToken and saveCookieToken dereference it, so they throw a
	 * NullPointerException if onCreate has not run.
	 */
	static PreciousUiActivity uiActivity;
	/**
	 * Rebuilt on every connect call, so the apiKey and apiSecret of the latest connect apply to
	 * all later token exchanges and signed requests.
	 */
	static OAuthService oauthService;
	/**
	 * Kept between GetRequestTokenTask and GetAccessTokenTask, because the verifier from the
	 * callback can only be exchanged together with this request token.
	 */
	static Token requestToken;
	/**
	 * Shared by the validation, profile and update tasks; logout sets it back to null.
	 */
	static Token accessToken;

	/**
	 * Redirect target passed to the service builder; the completed authorisation arrives at this
	 * URI with an oauth_verifier query parameter.
	 */
	public static final String CALLBACK_URL = "callback://linkedin/oauth";

/*-------------------------------------------------------------------------
 * onCreate: Store the application context.
 *-------------------------------------------------------------------------*/
	public static void onCreate(PreciousUiActivity activity, Bundle savedState)
	{
		PreciousLog.v(logTag, "onCreate");
		uiActivity = activity;
	}

/*-------------------------------------------------------------------------
 * processAuthorisation: Deal with ongoing authorisation.
 *-------------------------------------------------------------------------*/
	public static void processAuthorisation(Uri uri)
	{
		PreciousLog.v(logTag, "processAuthorisation: " + uri);
		// Only URIs carrying an oauth_verifier start the exchange; a null URI or one without that
		// parameter is ignored, and native code gets no callback for it.
		if (uri != null) {
			if (uri.getQueryParameter("oauth_verifier") != null) {
				// This is an authorisation request that we made which has completed so get the LinkedIn ACCESS_TOKEN.
				(new GetAccessTokenTask()).execute(uri);
			}
		}
	}

/*-------------------------------------------------------------------------
 * LogoutRequest: Logout cached tokens.
 *-------------------------------------------------------------------------*/
	public static void LogoutRequest()
	{
		(new LogoutRequestTask()).execute();
	}
	private static class LogoutRequestTask extends AsyncTask<Void,Void,Void> 
	{
		protected Void doInBackground(Void ...params)
		{
			PreciousLog.v(logTag, "Logout LinkedIn");
			try {
				// Clearing the saved value to an empty string is what makes a later silent connect
				// report not logged in; native code is not notified here.
				accessToken = null;
				saveCookieToken("");
			}
			catch(Exception e) {
				PreciousLog.e(logTag, "Logout Failed: " + e);
				e.printStackTrace();
			}
			return null;
		}
	};

/*-------------------------------------------------------------------------
 * connect: Start connecting to LinkedIn.
 * When silent, only a previously saved token is tried; otherwise the
 * web based authorisation is started.
 *-------------------------------------------------------------------------*/
	public static void connect(final String apiKey, final String apiSecret, final boolean isSilent)
	{
		// AsyncTask instances are meant to be created and executed on the UI thread, so the
		// service and the follow-up tasks are set up inside this Runnable.
		PreciousUiActivity.GetUiActivity().runOnUiThread(new Runnable() {
			public void run() {
				oauthService = new ServiceBuilder()
					.provider(LinkedInApi.withScopes("r_network", "r_fullprofile", "rw_nus"))
					.apiKey(apiKey)
					.apiSecret(apiSecret)
					.callback(CALLBACK_URL)
					.build();

				// Attempt to load a previously saved token (if one exists).
				String accessTokenStr = loadCookieToken();
				PreciousLog.v(logTag, "loadCookieToken returned");
				// A saved token is used only in silent mode; an interactive connect always goes
				// through the browser even when a token is stored.
				if (!accessTokenStr.isEmpty() && isSilent) {
					// Extract token and secret.
					String[] parts = accessTokenStr.split("[,]", -1);
					accessToken = new Token(parts[0],parts[1]);
					try {
						PreciousLog.v(logTag, "Verifying cached authorisation");
						(new ValidateLinkedInTask()).execute(accessToken);
						// Returning skips the not-logged-in report below, because
						// ValidateLinkedInTask calls nativeLoggedIn itself when it finishes.
						return;
					}
					catch(Exception e) {
						PreciousLog.e(logTag, "ValidateLinkedInTask failed: " + e);
					}
				}
				// Reached in silent mode when nothing is saved or the validation task could not be
				// started, and always in interactive mode.
				if (isSilent)
					//  No usable cached token: report not logged in.
					nativeLoggedIn(null, null);
				else {
					try {
						(new GetRequestTokenTask()).execute();
					}
					catch(Exception e) {
						PreciousLog.e(logTag, "GetRequestTokenTask failed: " + e);
						e.printStackTrace();
					}
				}
			}
		});
	}

	/*-------------------------------------------------------------------------
	 * GetRequestTokenTask:
	 * Return (or null) the LinkedIn authorisation URL for a new request token.
	 *
	 * Called on a background thread.
	 *-------------------------------------------------------------------------*/
	private static class GetRequestTokenTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params) {
			PreciousLog.v(logTag, "Requesting token... ");
			String authorisationUrl;
			try {
				// Both calls go over the network, so they run here off the UI thread; any failure
				// yields null, which onPostExecute turns into closing the web view and showing an
				// alert.
				requestToken = oauthService.getRequestToken();
				authorisationUrl = oauthService.getAuthorizationUrl(requestToken);
			}
			catch (Exception e) {
				PreciousLog.e(logTag, "GetRequestTokenTask failed");
				e.printStackTrace();
				authorisationUrl = null;
			}
			return authorisationUrl;
		}

		@Override
		protected void onCancelled(String result) {
			PreciousLog.v(logTag, "GetRequestTokenTask was cancelled");
		}

		@Override
		protected void onPostExecute(String authorisationUrl) {
			// Make request for authorisation (this will be handled with a browser).
			PreciousLog.v(logTag, "3) Seek user authorisation = " + authorisationUrl);
			// The authorisation page is loaded in the in-app web view; its final redirect to
			// CALLBACK_URL carries the verifier that processAuthorisation needs.
			if (authorisationUrl != null) {
				SocialWebClient client = new SocialWebClient();
				PreciousWebBrowser.updateWebView(client, authorisationUrl, false);
			}
			else {
				PreciousLog.e(logTag, "No response from LinkedIn");
				PreciousWebBrowser.nativeWebClosed(); // In this case, tell C++ that we are done
				PreciousUiActivity.showAlertDialog("LinkedIn", "Couldn't connect to server");
			}
		}
	}

	/*-------------------------------------------------------------------------
	 * GetAccessTokenTask:
	 * Return LinkedIn access token (or the empty token) after authorisation.
	 *-------------------------------------------------------------------------*/
	public static class GetAccessTokenTask extends AsyncTask<Uri, Void, Token> 
	{
		protected Token doInBackground(Uri ...uris) {
			Token token = null;
			// Only the first URI passed to execute is used.
			Uri uri = uris[0];
			Verifier verifier = new Verifier(uri.getQueryParameter("oauth_verifier"));

			try {
				// Get the ACCESS token using the VERIFIER and the REQUEST token.
				token = oauthService.getAccessToken(requestToken, verifier);
			}
			catch(Exception e) {
				PreciousLog.e(logTag, "GetAccessTokenTask failed");
				e.printStackTrace();
				// On failure the library's empty token is returned instead of null, so
				// onPostExecute can still format and save it, and the follow-up validation decides
				// the reported login result.
				token = OAuthConstants.EMPTY_TOKEN;
			}
			return token;
		}

		protected void onPostExecute(Token token) {
			// Store it away for future use.
			PreciousLog.v(logTag, "ACCESS token obtained");
			accessToken = token;
			
			// And also store it persistently.
			String accessTokenStr = String.format("%s,%s", token.getToken(), token.getSecret());
			saveCookieToken(accessTokenStr);
			try {
				PreciousLog.v(logTag, "Verifying authorisation");
				(new ValidateLinkedInTask()).execute(accessToken);
			}
			catch(Exception e) {
				PreciousLog.e(logTag, "ValidateLinkedInTask failed: " + e);
			}
		}
	}

	/*-------------------------------------------------------------------------
	 * ValidateLinkedInTask:
	 * Checks the token against the profile API and reports the login
	 * result (with the user name) to the native code.
	 *-------------------------------------------------------------------------*/
	private static class ValidateLinkedInTask extends AsyncTask<Token, Void, Boolean>
	{
		/**
		 * Static, so it is shared by every validation task and keeps the last verified name; a
		 * failed validation logs the previous value, initially "NA".
		 */
		private static String userName = "NA";

		@Override
		protected Boolean doInBackground(Token... tokens) {
			boolean validated = false;
			Token linkedInToken = tokens[0];
			PreciousLog.v(logTag, "Testing linkedin");

			try {
				// Now query the LinkedIn profile API.
				OAuthRequest request = new OAuthRequest(Verb.GET, "https://api.linkedin.com/v1/people/~?format=json");
				oauthService.signRequest(linkedInToken, request);
				Response response = request.send();

				// Only HTTP 200 counts as valid; any other code, a body without lastName, or any
				// exception leaves validated false.
				if (response.getCode() == HttpURLConnection.HTTP_OK) {
					PreciousLog.v(logTag, response.getBody());
					JSONObject jsonObject = new JSONObject(response.getBody());
					// The name reported to native code is the lastName field of the JSON profile.
					userName = jsonObject.getString("lastName");
					PreciousLog.v(logTag, "Verified user : " + userName);
					validated = true;
				}
			}
			catch(Exception e) {
				PreciousLog.e(logTag, "ValidateLinkedInTask failed: " + e);
				e.printStackTrace();
			}
			return validated;
		}

		@Override
		protected void onPostExecute(Boolean validated) {
			PreciousLog.e(logTag, "ValidateLinkedInTask onPostExecute: " + validated + " for " + userName);
			// Success and failure each end in exactly one nativeLoggedIn call, so native code
			// learns the outcome of every validation that completes.
			if (validated)
				// Pass the user name as a byte array.
				nativeLoggedIn(accessToken, PreciousJNI.StringToBytes(userName));
			else
				nativeLoggedIn(null, null);
		}
	}

/*-------------------------------------------------------------------------
 * getProfile: Get the LinkedIn user profile.
 *-------------------------------------------------------------------------*/
	public static void getProfile()
	{
		PreciousLog.v(logTag, "getProfile ...");
		(new GetProfileTask()).execute();
	}
	private static class GetProfileTask extends AsyncTask<Void,Void, String> 
	{
		protected String doInBackground(Void ...params)
		{
			String queryProfile = null;
			PreciousLog.v(logTag, "GetProfileTask... ");
			try {
				// The field selectors in the path choose which profile sections come back;
				// changing them changes the JSON that nativeGotProfile receives.
				String url = "https://api.linkedin.com/v1/people/~:(" + 
						"first-name,last-name,picture-url,headline,location,industry" + 
						",positions,educations,skills,recommendations-received" + 
						")?format=json";
				OAuthRequest request = new OAuthRequest(Verb.GET, url);
				oauthService.signRequest(accessToken, request);
				Response response = request.send();
				// Non-200 responses and exceptions leave the result null, and onPostExecute then
				// sends nothing, so a failed request produces no native callback.
				if (response.getCode() == HttpURLConnection.HTTP_OK)
					queryProfile = response.getBody();
			}
			catch(Exception e) {
				PreciousLog.e(logTag, "GetProfileTask failed: " + e);
				e.printStackTrace();
			}
			return queryProfile;
		}

		protected void onPostExecute(String queryProfile) 
		{
			PreciousLog.i(logTag, "Instagram GetProfileTask onPostExecute: " + queryProfile);
            if (queryProfile != null) {
            	try {
            		nativeGotProfile(PreciousJNI.StringToBytes(queryProfile));
            	}
        		catch(Exception e) {
        			PreciousLog.e(logTag, "Instagram GetProfileTask failed: " + e);
        		}
            }
		}
	}


/*-------------------------------------------------------------------------
 * loadCookieToken/saveCookieToken: Interface to persistence.
 *-------------------------------------------------------------------------*/
	private static String TOKEN_KEY = "TOKEN";
	/**
	 * Name of the private preferences file holding the saved token under TOKEN_KEY.
	 */
	private static String TOKEN_STORE_KEY = "com.ixteza.precioussocial.LinkedIn.TOKEN_STORE_KEY";

	private static String loadCookieToken()
	{
		SharedPreferences authHandlerSP = uiActivity.getSharedPreferences(TOKEN_STORE_KEY, Context.MODE_PRIVATE);
		// Returns an empty string when nothing is saved, which connect treats as having no cached
		// token.
		String accessTokenStr = authHandlerSP.getString(TOKEN_KEY, "");
		return accessTokenStr;
	}

	private static void saveCookieToken(String accessTokenStr)
	{
		PreciousLog.v(logTag, "saveCookieToken");
		SharedPreferences authHandlerSP = uiActivity.getSharedPreferences(TOKEN_STORE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor authHandlerEditor = authHandlerSP.edit();
		authHandlerEditor.putString(TOKEN_KEY, accessTokenStr);
		// commit writes synchronously and reports success; this runs on the UI thread from
		// GetAccessTokenTask.onPostExecute and on a background thread from logout.
		boolean committed = authHandlerEditor.commit();
		if (!committed)
			PreciousLog.e(logTag, "Could not update saved web view auth handler token.");
	}

/*-------------------------------------------------------------------------
 * getStatusUpdates: get up to count network updates.
 *-------------------------------------------------------------------------*/
	public static void getStatusUpdates(int count)
	{
		PreciousLog.v(logTag, "getStatusUpdates ...");
		(new GetStatusUpdatesTask()).execute(count);
	}
	private static class GetStatusUpdatesTask extends AsyncTask<Integer,Void, String>
	{
		protected String doInBackground(Integer ...count) 
		{
			// Only the first argument is used as the count.
			int countNotifications = count[0];
			String queryNotifications = null;

			PreciousLog.v(logTag, "GetStatusUpdatesTask... " + countNotifications);
			try {
				String url = "https://api.linkedin.com/v1/people/~/network/updates:(" + 
						"update-type,update-content:(company:(name),company-person-update:(person:(first-name,last-name,picture-url))" + 
						",person:(current-status,first-name,last-name,picture-url,connections:(first-name,last-name),member-groups:(name))" + 
						"))?format=json";
				OAuthRequest request = new OAuthRequest(Verb.GET, url);
				
				// filter activities and limit the number received.
				request.addQuerystringParameter("type", "CONN");
				request.addQuerystringParameter("type", "JGRP");
				request.addQuerystringParameter("type", "MSFC");
				// Sent as given, e.g. 20 becomes count=20; no range check is made here.
				request.addQuerystringParameter("count", String.valueOf(countNotifications));
				request.addQuerystringParameter("show-hidden-members", "false");

				oauthService.signRequest(accessToken, request);
				Response response = request.send();
				// As with the profile, a failure leaves null and no native callback follows.
				if (response.getCode() == HttpURLConnection.HTTP_OK)
					queryNotifications = response.getBody();
			}
			catch(Exception e) {
				PreciousLog.e(logTag, "GetStatusUpdatesTask failed: " + e);
				e.printStackTrace();
			}
			return queryNotifications;
		}

		protected void onPostExecute(String queryNotifications) 
		{
			PreciousLog.i(logTag, "Instagram GetStatusUpdatesTask onPostExecute: " + queryNotifications);
            if (queryNotifications != null) {
            	try {
            		nativeGotStatusUpdates(PreciousJNI.StringToBytes(queryNotifications));
            	}
        		catch(Exception e) {
        			PreciousLog.e(logTag, "Instagram GetStatusUpdatesTask failed: " + e);
        		}
            }
		}
	}

/*-------------------------------------------------------------------------
 * JNI Interface to C++:
 * nativeGotProfile: Profile returned.
 * nativeGotStatusUpdates: Status updates stream returned.
 * nativeLoggedIn: Login attempted.
 * nativeLogoutRequest: Logout request.
 *-------------------------------------------------------------------------*/
	public static native void nativeGotProfile(byte[] profileData); //  UTF8 profile
	public static native void nativeGotStatusUpdates(byte[] statusData); //  UTF8 stream data
	/**
	 * On failure both arguments are null; on success the token object and the name bytes are
	 * passed.
	 */
	public static native void nativeLoggedIn(Object token, byte[] name); // Access token, or null if not logged in.
	public static native void nativeLogoutRequest();
}
