/*
 * Exchanges the authorisation code from the OAuth redirect for an access token off the UI thread.
 * Then, on the UI thread, it stores the token, persists it and starts ValidateTask to confirm it
 * and report the login.
 */
package com.ixteza.precioussocial;

import android.net.Uri;
import android.os.AsyncTask;

import com.ixteza.precious.PreciousLog;

import org.scribe.model.OAuthConstants;
import org.scribe.model.Token;
import org.scribe.model.Verifier;

public class Instagram$GetAccessTokenTask extends AsyncTask<Uri, Void, Token> 
{
    @Override
    protected Token doInBackground(Uri...params) 
    {
    	Token accessToken;	
    	Uri uri = params[0];
		// The code query parameter is the verifier; processAuthorisation only starts this task
		// when that parameter is present.
		Verifier verifier = new Verifier( uri.getQueryParameter("code") );

        try 
        {
            accessToken = Instagram.service.getAccessToken(null, verifier);
            PreciousLog.v(Instagram.logTag, "token obtained");

		} 
        catch (Exception e) 
        {
            PreciousLog.e(Instagram.logTag, "GetAccessTokenTask failed");
            e.printStackTrace();
            // On failure the empty token still flows to onPostExecute, so validation runs and
            // fails instead of being skipped.
            accessToken = OAuthConstants.EMPTY_TOKEN;
        }
        return accessToken;
    }

    @Override
    protected void onPostExecute(Token accessToken) 
    {
    	PreciousLog.v(Instagram.logTag, "ACCESS token obtained");
    	Instagram.token = accessToken;
    	
    	// Saved as "token,secret", the format that connect splits on the comma when it reads the
    	// saved token back.
    	final String authHandlerToken = String.format("%s,%s", accessToken.getToken(), accessToken.getSecret());
    	Instagram.saveCookieToken(authHandlerToken);
			
    	try
        {
			PreciousLog.v(Instagram.logTag, "Verifying authorisation");
	        new Instagram$ValidateTask().execute(Instagram.token);
        }
        catch (Exception e)
        {
            PreciousLog.e(Instagram.logTag, "ValidateTask failed: " + e);
        }
		
    }

}
