/*
 * Entry point for Instagram sign-in, feed loading and logout. onCreate must store the activity
 * before connect, LogoutRequest or token saving run. connect must build the OAuth service before
 * any task that signs requests or exchanges tokens. connect either validates a saved token
 * silently or starts the browser OAuth flow, and the redirect comes back through
 * processAuthorisation. Feed requests and logout each start their own task.
 */
package com.ixteza.precioussocial;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.ixteza.precious.PreciousJNI;
import com.ixteza.precious.PreciousLog;
import com.ixteza.precious.PreciousUiActivity;

import org.scribe.builder.ServiceBuilder;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

public class Instagram { 

	static String logTag = "Instagram"; 

	static PreciousUiActivity activity;
	
    // SharedPreferences file that holds the saved access token
    private static final String TOKEN_STORE_KEY = "com.ixteza.precioussocial.Instagram.TOKEN_STORE_KEY";
	/**
	 * The current access token: connect sets it from storage, GetAccessTokenTask sets it after the
	 * redirect, and logout clears it.
	 */
	static Token token; 
	
	static OAuthService service;
	public static final String CALLBACK_URL = "callback://instagram/oauth";
	
	public static native void nativeLoggedIn(Object token, byte[] name, byte[] profilePic); 
	
	public static void connect(final byte[] apiKey, final byte[] apiSecret, final boolean silentOnly)
    {
    	// Byte arrays are turned into strings on the calling thread; the rest runs on the UI
    	// thread, where the tasks are started.
    	final String lApiKey = PreciousJNI.StringFromBytes(apiKey);
    	final String lApiSecret = PreciousJNI.StringFromBytes(apiSecret);
    	PreciousUiActivity.GetUiActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {

    	     	service = new ServiceBuilder()
    	     	.provider(InstagramApi.class)
    	     	.apiKey(lApiKey)
    	     	.apiSecret(lApiSecret)
    	     	.callback(CALLBACK_URL)
    	     	.build();

   	     	
    	     	 final SharedPreferences preferences = activity.getSharedPreferences(TOKEN_STORE_KEY, Context.MODE_PRIVATE);
    	     	 final String authHandlerToken = preferences.getString("TOKEN", "");
    	     	
    	     	PreciousLog.v(logTag, "loadCookieToken returned:" + (authHandlerToken.isEmpty() ? "(empty)" : "(hidden)"));	
    	     	
    	     	// A saved token is only used in silent mode; an interactive connect always starts
    	     	// the browser flow.
    	     	if ((!authHandlerToken.isEmpty()) && (silentOnly))
    	     	{
                    // The -1 limit keeps a trailing empty field, so "abc," yields ["abc", ""], and
                    // "abc" alone yields ["abc"] with an empty secret.
                    final String[] token_parts = authHandlerToken.split("[,]", -1);
                    token = new Token(token_parts[0],
                                                 token_parts.length > 1 ? token_parts[1] : "");
                    
                    try
                    {
                        PreciousLog.v(logTag, "Verifying cached authorisation");
                        new Instagram$ValidateTask().execute(token);
                        return; // we have a token so return!
                    }
                    catch (Exception ex)
                    {
                        PreciousLog.e(logTag, "ValidateTask failed: " + ex);
                    }
    	     	}
    	     	
    	     	// Also reached when starting validation throws; silent mode then reports not
    	     	// logged in instead of opening the browser.
    	     	if (silentOnly)
    	     	{
        	     	nativeLoggedIn(null, null, null);
        	     	return;
    	     	}
    	     	try {
    	            // Step 2: request auth token
    	            new Instagram$GetRequestTokenTask().execute();
    	        } catch (Exception e) {
    	            PreciousLog.e(logTag, "GetRequestTokenTask failed: " + e);
    	            e.printStackTrace();
    	        }
            }
        });
    }
	
	public static void LogoutRequest()
    {
		// Clearing web view cookies stops the next browser flow from reusing the old session.
		android.webkit.CookieSyncManager.createInstance(activity);
		android.webkit.CookieManager.getInstance().removeAllCookie();
		
		new Instagram$LogoutRequestTask().execute();
    }
    
	public static native void nativeRequestMore(byte[] url, int photos);
	public static native void nativeAddPhotos(Object[] data);
	public static native void nativeLogoutRequest();
	

	public static void GetFeed(int numPhotos)
	{
	    // 1) make request for feed
	    GetFeedFromUrl(PreciousJNI.StringToBytes("https://api.instagram.com/v1/users/self/feed") , numPhotos);
	}
	
	/**
	 * Each call starts a fresh GetFeedTask, whose constructor empties the shared photo list before
	 * any results are added.
	 */
	public static void GetFeedFromUrl(byte[] url, int numPhotos)
	{
	  //1) set up attributes
	    Instagram$FeedParams params = new Instagram$FeedParams( PreciousJNI.StringFromBytes(url), numPhotos );
	    // 2) kick off the request
	    new Instagram$GetFeedTask().execute(params);
	}

    
    public static void onCreate(PreciousUiActivity lactivity, Bundle savedInstanceState)
    {

        PreciousLog.v(logTag, "onCreate");

        activity = lactivity;
    }
    
    public static void processAuthorisation(Uri uri)
    {     
    	// this is called when Instagram redirects due the callback being detected

        PreciousLog.v(logTag, "processAuthorisation: " + uri);
    	// A redirect without a code parameter starts nothing, so native code gets no callback from
    	// this path.
    	if (uri != null && uri.getQueryParameter("code") != null)
    	{
    		// 5) get the access token
            new Instagram$GetAccessTokenTask().execute(uri);
    	}
    }
    
    static void saveCookieToken(String authHandlerToken)
    {
        PreciousLog.v(logTag, "saveCookieToken:" + (authHandlerToken.isEmpty() ? "(empty)" : "(hidden)"));
		
        final SharedPreferences preferences = activity.getSharedPreferences(TOKEN_STORE_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("TOKEN", authHandlerToken);
        // commit writes synchronously and reports failure, which is only logged; the in-memory
        // token is unaffected.
        final boolean successfulCommit = editor.commit();
        if (successfulCommit == false)
        {
        	PreciousLog.e(logTag, "Could not update saved web view auth handler token.");
        }
    }

}
