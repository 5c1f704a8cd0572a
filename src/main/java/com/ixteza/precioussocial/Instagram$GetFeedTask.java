/*
 * Fetches a page of the signed-in user's feed in the background, then parses it on the UI thread
 * into FeedData entries and hands them to native code in one array. The target count and the
 * collected list are static, so all instances share them, and each new task empties the list in
 * its constructor. If the page runs out before the count is reached and the response offers a next
 * page, native code is told that URL and how many photos remain.
 */
package com.ixteza.precioussocial;

import android.os.AsyncTask;

import com.ixteza.precious.PreciousJNI;
import com.ixteza.precious.PreciousLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Verb;

class Instagram$GetFeedTask extends AsyncTask<Instagram$FeedParams, Void, String> 
{
	Instagram$GetFeedTask()
	{
		// Runs when the task is created, so photos from an earlier task are dropped before this
		// task's results arrive.
		photos = new ArrayList<Instagram$FeedData>();
	}
	
	private static int numberOfPhotos;
	private static ArrayList<Instagram$FeedData> photos; 
 
	@Override
	protected String doInBackground(Instagram$FeedParams... params) 
	{
		String body = null;
		
		numberOfPhotos  = params[0].getNumPhotos();
		
		try
		{
			OAuthRequest request = new OAuthRequest(Verb.GET, params[0].getURL() );
			// Asks the server for at most the requested number of entries in one page.
			request.addQuerystringParameter("count", String.valueOf(numberOfPhotos));
			Instagram.service.signRequest(Instagram.token, request); // the access token
			Response response = request.send();
			// Any status other than 200 leaves body null, and onPostExecute then does nothing.
			if (response.getCode() == HttpURLConnection.HTTP_OK)
			{
				body = response.getBody();
			}
		}
		catch (Exception e)
		{
			PreciousLog.e(Instagram.logTag, "GetFeedTask doInBackground failed: " + e);
			e.printStackTrace();
		}
		return body;
	}

	@Override
	protected void onPostExecute(String body)
	{
		if (body != null)
		{
			try
			{
				boolean enough = false; 
				
				JSONObject jresponse = new JSONObject(body);
				
				JSONObject meta = jresponse.getJSONObject("meta");
				JSONArray data = jresponse.getJSONArray("data");
				PreciousLog.v(Instagram.logTag, "read " + data.length() + " photos");
				for (int i = 0; i < data.length() && !enough; i++)
				{
					JSONObject entry = data.getJSONObject(i);
					
					JSONObject user = entry.getJSONObject("user");
					
					JSONObject images = entry.getJSONObject("images");
					JSONObject st_resolution = images.getJSONObject("standard_resolution");
					
					String photoURL = st_resolution.getString("url");
					
					String caption = "";
					// A null caption is kept as an empty string rather than failing the whole
					// entry.
					if (!entry.isNull("caption"))
					{
    					JSONObject cap = entry.getJSONObject("caption");
    					caption = cap.getString("text");
					}

					photos.add(new Instagram$FeedData( user.getString("username"), user.getString("profile_picture"), photoURL, caption ));
					
					PreciousLog.i(Instagram.logTag, "Photo : " + photos.get(photos.size()-1).getAuthor() + ":" + photos.get(photos.size()-1).getCaption());
					// Stops the loop once the list holds exactly the requested count; any extra
					// entries in the page are ignored.
					if (photos.size() == numberOfPhotos)
					{
						enough = true;
					}
				}
				
    			PreciousLog.v(Instagram.logTag, "queued " + photos.size() + " photos");
    			// Every photo collected so far is sent, even when the target count was not
    			// reached.
    			Instagram.nativeAddPhotos(photos.toArray());
				
    			// check if we need to request another page
				if (!enough && jresponse.has("pagination"))
				{
					JSONObject pagination = jresponse.getJSONObject("pagination");    					
					if (pagination.has("next_url"))
					{
						String next_url = pagination.getString("next_url");
						// For example, 20 requested and 12 parsed from this page gives 8 still
						// needed.
						int stillNeed = numberOfPhotos - photos.size();
						PreciousLog.i(Instagram.logTag, "Need to request another page of " + stillNeed + " photos from " + next_url);
						 
						Instagram.nativeRequestMore(PreciousJNI.StringToBytes(next_url), stillNeed);
					}
				}
				
			}
    		catch (Exception e)
    		{
    			PreciousLog.e(Instagram.logTag, "GetFeedTask onPostExecute failed: " + e);
    			e.printStackTrace();
    		}
		}
	}
}
