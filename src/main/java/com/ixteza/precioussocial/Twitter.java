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
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.OAuthConstants;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/*=========================================================================
 * Twitter
 * OAUTH Ver: 1.0a
 * Android integration of the Twitter login.
 * The login result is passed to the native code.
=========================================================================*/

public class Twitter {
	static String logTag = "Twitter";

	/**
	 * Shared static state for the whole class: the task classes read and write these fields
	 * directly, so only one login flow can be in progress at a time.
	 */
	static PreciousUiActivity uiActivity;
	static OAuthService oauthService;
	/**
	 * Kept between GetRequestTokenTask and GetAccessTokenTask, because the verifier returned on
	 * the callback URL must be exchanged together with this same request token.
	 */
	static Token requestToken;
	static Token accessToken;

	/**
	 * The authorisation redirect is expected to arrive at this URL and be passed to
	 * processAuthorisation.
	 */
	public static final String CALLBACK_URL = "callback://twitter/oauth";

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
		if (uri != null) {
			// Only a callback carrying oauth_verifier completes the flow; a refused authorisation
			// (denied=...) is ignored.
			if (uri.getQueryParameter("oauth_verifier") != null) {
				// This is an authorisation request that we made which has completed so get the Twitter ACCESS_TOKEN.
				(new GetAccessTokenTask()).execute(uri);
			}
		}
	}

/*-------------------------------------------------------------------------
 * connect: Start connecting to Twitter.
 * When silent, only a previously saved token is tried; otherwise the
 * web based authorisation is started.
 *-------------------------------------------------------------------------*/
	public static void connect(final String apiKey, final String apiSecret, final boolean isSilent)
	{
		PreciousUiActivity.GetUiActivity().runOnUiThread(new Runnable() {
			public void run() {
				oauthService = new ServiceBuilder()
					.provider(TwitterApi.class)
					.apiKey(apiKey)
					.apiSecret(apiSecret)
					.callback(CALLBACK_URL)
					.build();

				// Attempt to load a previously saved token (if one exists).
				String accessTokenStr = loadCookieToken();
				PreciousLog.v(logTag, "loadCookieToken returned");
				// A cached token is only reused in silent mode; an interactive connect always
				// starts a fresh authorisation.
				if (!accessTokenStr.isEmpty() && isSilent) {
					// Extract token and secret.
					String[] parts = accessTokenStr.split("[,]", -1);
					accessToken = new Token(parts[0],parts[1]);
					try {
						PreciousLog.v(logTag, "Verifying cached authorisation");
						(new ValidateTwitterTask()).execute(accessToken);
						return;
					}
					catch(Exception e) {
						PreciousLog.e(logTag, "ValidateTwitterTask failed: " + e);
					}
				}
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
	 * Return (or null) the Twitter authorisation URL for a new request token.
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
			if (authorisationUrl != null) {
				SocialWebClient client = new SocialWebClient();
				PreciousWebBrowser.updateWebView(client, authorisationUrl, false);
			}
			else {
				PreciousLog.e(logTag, "No response from Twitter");
				PreciousWebBrowser.nativeWebClosed(); // In this case, tell C++ that we are done
				PreciousUiActivity.showAlertDialog("Twitter", "Couldn't connect to server");
			}
		}
	}

	/*-------------------------------------------------------------------------
	 * GetAccessTokenTask:
	 * Return Twitter access token (or the empty token) after authorisation.
	 *-------------------------------------------------------------------------*/
	public static class GetAccessTokenTask extends AsyncTask<Uri, Void, Token> 
	{
		protected Token doInBackground(Uri ...uris) {
			Token token = null;
			Uri uri = uris[0];
			Verifier verifier = new Verifier(uri.getQueryParameter("oauth_verifier"));

			try {
				// Get the ACCESS token using the VERIFIER and the REQUEST token.
				token = oauthService.getAccessToken(requestToken, verifier);
			}
			catch(Exception e) {
				PreciousLog.e(logTag, "GetAccessTokenTask failed");
				e.printStackTrace();
				// The empty token is saved and validated, and that validation reports not logged in.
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
				(new ValidateTwitterTask()).execute(accessToken);
			}
			catch(Exception e) {
				PreciousLog.e(logTag, "ValidateTwitterTask failed: " + e);
			}
		}
	}

	/*-------------------------------------------------------------------------
	 * ValidateTwitterTask:
	 * Checks the token against the credentials API and reports the login
	 * result (with the screen name) to the native code.
	 *-------------------------------------------------------------------------*/
	private static class ValidateTwitterTask extends AsyncTask<Token, Void, Boolean>
	{
		private static String userName = "NA";

		@Override
		protected Boolean doInBackground(Token... tokens) {
			boolean validated = false;
			Token twitterToken = tokens[0];
			PreciousLog.v(logTag, "Testing twitter");

			try {
				// Now query the Twitter credentials API.
				OAuthRequest request = new OAuthRequest(Verb.GET, "https://api.twitter.com/1.1/account/verify_credentials.json");
				oauthService.signRequest(twitterToken, request);
				Response response = request.send();

				if (response.getCode() == HttpURLConnection.HTTP_OK) {
					PreciousLog.v(logTag, response.getBody());
					JSONObject jsonObject = new JSONObject(response.getBody());
					userName = jsonObject.getString("screen_name");
					PreciousLog.v(logTag, "Verified user : " + userName);
					validated = true;
				}
			}
			catch(Exception e) {
				PreciousLog.e(logTag, "ValidateTwitterTask failed: " + e);
				e.printStackTrace();
			}
			return validated;
		}

		@Override
		protected void onPostExecute(Boolean validated) {
			PreciousLog.e(logTag, "ValidateTwitterTask onPostExecute: " + validated + " for " + userName);
			if (validated)
				// Pass the user name as a byte array.
				nativeLoggedIn(accessToken, PreciousJNI.StringToBytes(userName));
			else
				nativeLoggedIn(null, null);
		}
	}

/*-------------------------------------------------------------------------
 * loadCookieToken/saveCookieToken: Interface to persistence.
 *-------------------------------------------------------------------------*/
	private static String TOKEN_KEY = "TOKEN";
	private static String TOKEN_STORE_KEY = "com.ixteza.precioussocial.Twitter.TOKEN_STORE_KEY";

	private static String loadCookieToken()
	{
		SharedPreferences authHandlerSP = uiActivity.getSharedPreferences(TOKEN_STORE_KEY, Context.MODE_PRIVATE);
		String accessTokenStr = authHandlerSP.getString(TOKEN_KEY, "");
		return accessTokenStr;
	}

	private static void saveCookieToken(String accessTokenStr)
	{
		PreciousLog.v(logTag, "saveCookieToken");
		SharedPreferences authHandlerSP = uiActivity.getSharedPreferences(TOKEN_STORE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor authHandlerEditor = authHandlerSP.edit();
		authHandlerEditor.putString(TOKEN_KEY, accessTokenStr);
		boolean committed = authHandlerEditor.commit();
		if (!committed)
			PreciousLog.e(logTag, "Could not update saved web view auth handler token.");
	}

/*-------------------------------------------------------------------------
 * JNI Interface to C++:
 * nativeLoggedIn: Login attempted.
 *-------------------------------------------------------------------------*/
	public static native void nativeLoggedIn(Object token, byte[] name); // Access token, or null if not logged in.
}
