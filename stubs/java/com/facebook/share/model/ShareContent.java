// Stand-in for the Facebook SDK's ShareContent: the content a share carries.
package com.facebook.share.model;

public abstract class ShareContent {
}
