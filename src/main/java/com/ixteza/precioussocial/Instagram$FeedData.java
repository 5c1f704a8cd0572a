/*
 * Immutable value object for one feed entry: the author's name, the author's profile picture URL
 * (passed in as the thumbnail), the standard-resolution photo URL and the caption text.
 */
package com.ixteza.precioussocial;

public class Instagram$FeedData 
{
  private String mThumbnailUrl;
  private String mPhotoUrl;
  private String mAuthor;
  private String mCaption;
 
  Instagram$FeedData(String author, String thumbnail, String photo, String caption) 
  {
    mAuthor = author;
   	mThumbnailUrl = thumbnail;
   	mPhotoUrl = photo;
   	mCaption = caption;
  }
 
  String getAuthor() 
  {
    return mAuthor;
  }
  
  String getCaption() 
  {
    return mCaption;
  } 
 
  String getPhotoUrl() 
  {
    return mPhotoUrl;
  }
 
  String getThumbnailUrl() 
  {
    return mThumbnailUrl;
  }
  
}
