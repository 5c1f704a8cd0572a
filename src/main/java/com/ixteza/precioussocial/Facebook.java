/*
 * Connects the Facebook Android SDK's login, sharing and Graph requests to native code, using
 * static state and JNI callbacks. onCreate must run first. It initialises the SDK, keeps the
 * activity, creates the callback manager, registers the login callback and starts a tracker that
 * keeps currentAccessToken current. tryLogin turns flag bits into permission names and compares
 * them with the current token. It then either hands the existing token to native code or logs out
 * and starts a new login, whose outcome comes back through onActivityResult and the registered
 * callback. The share methods build SDK content and post the work to the UI thread.
 */
package com.ixteza.precioussocial;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.ixteza.precious.PreciousJNI;
import com.ixteza.precious.PreciousLog;
import com.ixteza.precious.PreciousUiActivity;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Facebook {

    /**
     * Created in onCreate, so onActivityResult called before onCreate throws a
     * NullPointerException.
     */
    private static CallbackManager callbackManager;
    /**
     * Set in onCreate; it hosts the login screens and runs the share runnables on its UI thread.
     */
    private static PreciousUiActivity activity = null;
    private static LoginManager loginManager;
    /**
     * Kept only so onDestroy can stop it.
     */
    private static AccessTokenTracker accessTokenTracker;
    /**
     * Null means there is no session; written by onCreate and the tracker, and read by tryLogin
     * and requestFriends.
     */
    static AccessToken currentAccessToken = null;
    static String logTag = "Facebook";

    //-----------------------------------------------------------------------------------------------------------------------------
    public static void closeSession() {
        // If logOut throws, nativeLoggedOut is skipped and the exception is only logged, so native
        // code keeps its logged-in state.
        PreciousLog.LOGV(logTag, "closeSession");
		try {
            loginManager.logOut();
            nativeLoggedOut();
		}
		catch(Exception e) {PreciousLog.LOGE(logTag, "Close Session excepted! \n" + e);}
	}

    //-----------------------------------------------------------------------------------------------------------------------------
    public native static void nativeLoggedIn(byte[] accessToken);
    public native static void nativeLoggedOut();
    public native static void nativeAddFriends (boolean moreFriends, Object[] friendsList);
    public native static void nativeAddPhotos (boolean morePhotos, Object[] photosList);
    public native static void nativeAddLikes (boolean moreLikes, Object[] likesList);
    public native static void nativeAddStatuses (boolean moreStatuses, Object[] statusesList);
    /**
     * false reports a user cancel and true reports an error, as the login callback and tryLogin
     * pass it.
     */
    public native static void nativeLogInCancelled (boolean error);
    public native static void nativeBasicUserData (boolean error, byte[] userId, byte[] name, byte[] profilePicUrl);

    //-----------------------------------------------------------------------------------------------------------------------------
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PreciousLog.LOGV(logTag, "onActivityResult " + requestCode + ", " + resultCode);
        // The callback manager passes login results to the callback registered in onCreate;
        // without this forwarding, onSuccess, onCancel and onError never run after the login
        // screen closes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    public static void onCreate(PreciousUiActivity activity, Bundle savedInstanceState) {
        PreciousLog.LOGV(logTag, "onCreate");
        // Initialises the SDK before any other SDK object below is created or used.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        Facebook.activity = activity;

        callbackManager = CallbackManager.Factory.create();

        // Copies every token change, including a change to null after logout, into the static
        // field that tryLogin compares against.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                PreciousLog.LOGV(logTag, "onCurrentAccessTokenChanged: " + currentAccessToken);
                Facebook.currentAccessToken = currentAccessToken;
            }
        };

        // The tracker reports only later changes, so the token cached at startup is read here
        // directly.
        currentAccessToken = AccessToken.getCurrentAccessToken();
        PreciousLog.LOGV(logTag, "getCurrentAccessToken = " + currentAccessToken);

        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    PreciousLog.LOGV(logTag, "FACEBOOK onSuccess");

                    // Tell C that login succeeded
                    nativeLoggedIn(PreciousJNI.StringToBytes(loginResult.getAccessToken().getToken()));

                }

                @Override
                public void onCancel() {
                    PreciousLog.LOGV(logTag, "FACEBOOK onCancel");
                    // false marks this as a user cancel, as opposed to onError below.
                    nativeLogInCancelled(false);
                }

                @Override
                public void onError(FacebookException exception) {
                    PreciousLog.LOGV(logTag, "FACEBOOK onError : " + exception);
                    nativeLogInCancelled(true);
                    // Errors also show an alert dialog, unlike cancels.
                    PreciousUiActivity.showAlertDialog("Facebook", "Unexpected error");
                }
        });
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    public static void onDestroy() {
        // Throws a NullPointerException if onCreate never ran.
        accessTokenTracker.stopTracking();
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    public static void onPause() {
        PreciousLog.LOGV(logTag, "onPause ");
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    public static void onResume() {
        PreciousLog.LOGV(logTag, "onResume ");
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    public static void onSaveInstanceState(Bundle outState) {
    }


    //-----------------------------------------------------------------------------------------------------------------------------
    static public void tryLogin(boolean reattemptLogIn, int iLoginFlags) {
        // For example, flags 0x21 ask for user_likes, user_friends and public_profile, while flags
        // 0x10 ask only for publish_actions.
        PreciousLog.LOGV(logTag, "tryLogin");
        
        // is there currently a session?
        boolean logInNecessary = false;

        List<String> requiredPermissions = new ArrayList<>();
        Boolean publishPermission = false;

        // Each bit from 0x01 to 0x20 adds one permission; other bits are ignored.
        if((iLoginFlags & 0x00000001) == 0x00000001) {
            requiredPermissions.add("user_likes");
        }
        if((iLoginFlags & 0x00000002) == 0x00000002) {
            requiredPermissions.add("user_status");
        }
        if((iLoginFlags & 0x00000004) == 0x00000004) {
            requiredPermissions.add("read_stream");
        }
        if((iLoginFlags & 0x00000008) == 0x00000008) {
            requiredPermissions.add("user_photos");
        }
        if((iLoginFlags & 0x00000010) == 0x00000010) {
            requiredPermissions.add("publish_actions");
            publishPermission = true;
        }
        if((iLoginFlags & 0x00000020) == 0x00000020) {
            requiredPermissions.add("user_friends");
        }
        // public_profile is left out when publish_actions is requested, because that list goes to
        // logInWithPublishPermissions.
        if(!publishPermission) {
            requiredPermissions.add("public_profile");
        }

        // Every permission the current token holds must appear in the required list, except
        // publish_actions, which is always accepted, and the token must hold every required
        // permission. An extra granted permission or a missing required one forces a new login.
        if(currentAccessToken == null) { logInNecessary = true; }
        else {
            // Got a session
            for(String perm : currentAccessToken.getPermissions()) {
                Boolean found = false;
                for(String test : requiredPermissions) {
                    if(test.equals(perm)) {
                        found = true;
                        break;
                    }
                }
                if(perm.equals("publish_actions")) {
                    found = true;
                }
                if(!found) {
                    logInNecessary = true;
                    break;
                }
            }
            // Example: a token holding public_profile and user_friends passes for flags 0x20. With
            // flags 0x01 the loop fails because user_friends is not required, and user_likes is
            // missing anyway.
            if(!currentAccessToken.getPermissions().containsAll(requiredPermissions)) { logInNecessary = true; }
        }

        try {
            if (logInNecessary) {
                // Clears the current session before requesting the new permission set; the result
                // arrives later through onActivityResult.
                loginManager.logOut();
                if (publishPermission) {
                    // Publish permissions must be requested separately
                    PreciousLog.LOGI(logTag, "logInWithPublishPermissions");
                    loginManager.logInWithPublishPermissions(activity, requiredPermissions);
                } else {
                    PreciousLog.LOGI(logTag, "logInWithReadPermissions");
                    loginManager.logInWithReadPermissions(activity, requiredPermissions);
                }
            } else {
                // No log in necessary
                PreciousLog.LOGI(logTag, "login perms unchanged");
                // Reuses the existing token, so native code sees the same call as a successful
                // login, with no login screen.
                nativeLoggedIn(PreciousJNI.StringToBytes(currentAccessToken.getToken()));
            }
        } catch (Exception e) {
            // A login that throws is reported to native code as failed, as onError does.
            PreciousLog.LOGE(logTag, "login Error: Permissions: " + requiredPermissions + " : " + e);
            nativeLogInCancelled(true);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    public static boolean postToFacebook(final String message, final String imageCaption, final String imageMessage, final String imageName,
                                         final String contentDescription, final String contentUrl,
                                         final String link) {
        PreciousLog.LOGI(logTag, "postToFacebook: "+message+", "+imageCaption+", "+imageMessage);
        // false is returned only when an exception is thrown while the Runnable is created or posted.
        boolean retVal = true;
       try {
            Runnable postToFacebookThread = new Runnable() {
                public void run() {
                    PreciousLog.LOGI(logTag, "postToFacebook");

                    // imageName is parsed as the photo's URL.
                    Uri imageUri = Uri.parse(imageName);

                    SharePhoto photo = new SharePhoto.Builder()
                            .setImageUrl(imageUri)
                            .setCaption(imageCaption)
                            .setParameter("message", imageMessage)
                            .setUserGenerated(false)
                            .build();

                    // Builds the Open Graph object whose title, description and URL come from
                    // message, contentDescription and link, with the photo attached as its image.
                    ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                            .putString("og:type", "example_app:clip")
                            .putString("og:title", message)
                            .putString("og:description", contentDescription)
                            .putString("og:url", link)
                            .putPhoto("og:image", photo)
                            .build();

                    // The object is stored under the property name clip, which
                    // setPreviewPropertyName below must match.
                    ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                            .setActionType("example_app:share")
                            .putString("fb:explicitly_shared", "true")
                            .putObject("clip", object)
                            .build();

                    ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                            .setContentUrl(Uri.parse(contentUrl))
                            .setPreviewPropertyName("clip")
                            .setAction(action)
                            .build();

                    // With a null callback, the outcome of the share is never reported.
                    ShareApi.share(content, null);
                }
            };
            // This only queues the runnable, so a true result means the share was scheduled, not
            // that it was posted.
            activity.runOnUiThread(postToFacebookThread);
        }
        catch(Exception e) { PreciousLog.LOGE(logTag, "postToFacebook excepted! \n" + e); retVal = false;}
        return retVal;
    }

    /**
     * Returns true in every case; the link share runs later on the UI thread with no result
     * callback.
     */
    public static boolean shareLinkToFacebook(final String description, final String imageUrl, final String link) {
        PreciousLog.LOGI(logTag, "shareLinkToFacebook: "+description+", "+imageUrl+", "+link);
        Runnable postToFacebookThread = new Runnable() {
            public void run() {
                PreciousLog.LOGI(logTag, "postToFacebook");
                ShareApi.share(
                        new ShareLinkContent.Builder()
                                .setContentDescription(description)
                                .setImageUrl(Uri.parse(imageUrl))
                                .setContentUrl(
                                        Uri.parse(link)
                                )
                                .build(), null);
            }
        };
        activity.runOnUiThread(postToFacebookThread);
        return true;
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    public static void requestPhotos(int number) {
    }


    //-----------------------------------------------------------------------------------------------------------------------------
    public static void requestLikes() {
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    public static void requestStatuses(int number) {
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    public static void requestFriends () {
        // Graph API call for data about the user's friends
        PreciousLog.LOGV(logTag, "requestFriends");

        // The callback only logs the friends array and the summary total_count; a response without
        // a summary object throws, and the exception is printed and dropped.
        GraphRequest.GraphJSONArrayCallback requestFriendsCallback = new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                PreciousLog.LOGV(logTag, "getFriendsData onCompleted : jsonArray " + jsonArray);
                PreciousLog.LOGV(logTag, "getFriendsData onCompleted : response " + response);
                try {
                    JSONObject jsonObject = response.getJSONObject();
                    PreciousLog.LOGV(logTag, "getFriendsData onCompleted : jsonObject " + jsonObject);

                    JSONObject summary = jsonObject.getJSONObject("summary");
                    PreciousLog.LOGV(logTag, "getFriendsData onCompleted : summary total_count - " + summary.getString("total_count"));

                }  catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Uses whatever token tryLogin or the tracker last stored.
        GraphRequest request = GraphRequest.newMyFriendsRequest(currentAccessToken, requestFriendsCallback);
        GraphRequestBatch batch = new GraphRequestBatch(request);
        batch.addCallback(new GraphRequestBatch.Callback() {
            @Override
            public void onBatchCompleted(GraphRequestBatch graphRequests) {
                // Application code for when the batch finishes
            }
        });
        // Runs the batch off the calling thread, so the callbacks fire after this method returns.
        batch.executeAsync();
    }
}
