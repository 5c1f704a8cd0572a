/*
 * Logs the user out by sending an unsigned GET to the web logout page, then drops the in-memory
 * token and overwrites the saved one with an empty string.
 */
package com.ixteza.precioussocial;

import android.os.AsyncTask;

import com.ixteza.precious.PreciousLog;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Verb;

class Instagram$LogoutRequestTask extends AsyncTask<Void, Void, Void>
{
	@Override
	protected Void doInBackground(Void... params) {
		PreciousLog.v(Instagram.logTag, "Logout Instagram");
		try 
		{
	      OAuthRequest request = new OAuthRequest(Verb.GET, "https://instagram.com/accounts/logout/");
	      
	      PreciousLog.v(Instagram.logTag, "Sending: " + request.toString());
	      Response response = request.send();
	      
	      PreciousLog.v(Instagram.logTag, "Logout request result: " + response.getCode());
		}
		catch (Exception e)
		{
			PreciousLog.e(Instagram.logTag, "Logout Failed: " + e);
			e.printStackTrace();
		}
		// Local state is cleared even when the request threw, so the saved token is not reused.
		Instagram.token = null;
		// An empty saved token makes connect skip cached validation on the next start.
		Instagram.saveCookieToken("");
		return null;
	}
    
}
