/*
 * Checks an access token by fetching the current user's profile and keeping the username and
 * profile picture URL, then reports the result to native code on the UI thread. It is started
 * after a new token is obtained, and by connect for a saved token.
 */
package com.ixteza.precioussocial;

import android.os.AsyncTask;

import com.ixteza.precious.PreciousJNI;
import com.ixteza.precious.PreciousLog;

import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;

class Instagram$ValidateTask extends AsyncTask<Token, Void, Boolean> 
{
    /**
     * Static, so values from the last successful check remain between runs; "NA" shows until a
     * check succeeds.
     */
    private static String userName = "NA";
    private static String profilePic = "NA";
        
	@Override
    protected Boolean doInBackground(Token... params) 
    {
        boolean ok = false;
		Token accessToken;	
        
        accessToken = params[0]; // get the access token
        
        // Only whether a token is set is logged, never its value.
        PreciousLog.v(Instagram.logTag, "Testing Instagram : " + (Instagram.token != null ? "(hidden)" : "null"));
        try 
        {
           OAuthRequest request = new OAuthRequest(Verb.GET, "https://api.instagram.com/v1/users/self/");
           Instagram.service.signRequest(accessToken, request); 
           PreciousLog.v(Instagram.logTag, "Sending: " + request.toString());
           Response response = request.send();
           // Any non-200 status, or a body missing data, username or profile_picture, leaves ok
           // false.
           if (response.getCode() == HttpURLConnection.HTTP_OK)
           {
                PreciousLog.v(Instagram.logTag, response.getBody());
    			
    			JSONObject jresponse = new JSONObject(response.getBody());
    			JSONObject data = jresponse.getJSONObject("data");
    			userName = data.getString("username");
    			profilePic = data.getString("profile_picture");
    			PreciousLog.v(Instagram.logTag, "Verified user : " + userName);
                ok = true;
           }
        } 
        catch (Exception e) 
        {
            PreciousLog.e(Instagram.logTag, "ValidateTask failed: " + e);
            e.printStackTrace();
        }
       
        return ok;
    }

    @Override
    protected void onPostExecute(Boolean ok)
    {
    	PreciousLog.e(Instagram.logTag, "ValidateInstagramTask onPostExecute: " + ok + " for " + userName);
          
        if (ok)
        {
        	// The token passed to native code is the static Instagram.token, not the task's
        	// parameter; the callers shown set it to the same token before starting the task.
        	Instagram.nativeLoggedIn(Instagram.token, PreciousJNI.StringToBytes(userName), PreciousJNI.StringToBytes(profilePic));
        }
        else
        {
        	Instagram.nativeLoggedIn(null, null, null);
        }
        
    	
    }
}
