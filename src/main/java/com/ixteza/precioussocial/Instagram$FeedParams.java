/*
 * Carries a feed request's URL and photo count into GetFeedTask; a null count throws when unboxed
 * into the int field.
 */
package com.ixteza.precioussocial;

public class Instagram$FeedParams 
{
  private String mUrl;
  private int mNumberOfPhotos;
 
  Instagram$FeedParams(String url, Integer number_photos) 
  {
    mUrl = url;
    mNumberOfPhotos = number_photos;
   }
 
  Integer getNumPhotos() 
  {
    return mNumberOfPhotos;
  }
 
  String getURL() 
  {
    return mUrl;
  }
 
}
