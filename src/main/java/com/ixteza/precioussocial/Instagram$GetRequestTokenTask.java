/*
 * Fetches the Instagram authorisation URL in the background. On the UI thread it then either loads
 * that URL into the web view with a SocialWebClient or, when no URL was obtained, closes the web
 * view and shows an error alert.
 */
package com.ixteza.precioussocial;

import android.os.AsyncTask;

import com.ixteza.precious.PreciousLog;
import com.ixteza.precious.PreciousUiActivity;
import com.ixteza.precious.PreciousWebBrowser;

class Instagram$GetRequestTokenTask extends AsyncTask<Void, Void, String> 
{
    @Override
    protected String doInBackground(Void... params)
    {
        // Stays null if the service call throws, which onPostExecute treats as no response from
        // the server.
        String authUrl = null;
        PreciousLog.v(Instagram.logTag, "Requesting token... ");
        try 
        {
            // 3) seek user authorisation
            authUrl = Instagram.service.getAuthorizationUrl(null);
                            }
        catch (Exception e)
        {
        	PreciousLog.e(Instagram.logTag, "GetRequestTokenTask failed");
            e.printStackTrace();
        }
        return authUrl;
    }

    @Override
    protected void onCancelled(String result) 
    {
    	PreciousLog.v(Instagram.logTag, "GetRequestTokenTask was cancelled");
    }
    
    @Override
    protected void onPostExecute(String authUrl)
    {
    	PreciousLog.v(Instagram.logTag, "3) Seek user authorisation = " + authUrl);        	
    
        if (authUrl == null)
        {
        	PreciousLog.e(Instagram.logTag, "No response from Instagram");

        	PreciousWebBrowser.nativeWebClosed();
        	PreciousUiActivity.showAlertDialog("Instagram", "Couldn't connect to server");
        }
        else
        {
            // The authorisation page is swapped into the web view without a fade.
            boolean fade = false;
        	PreciousWebBrowser.updateWebView(new SocialWebClient(), authUrl, fade);
        }
    }
}
