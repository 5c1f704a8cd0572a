/* Stand-in for the native engine library libprecioussocial: each native method of its package reports
 * its name and arguments through System.out and returns 0, false or null. It computes nothing. */
#include "report.h"

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Calendar_nativeCalendarReady(JNIEnv *env, jobject self, jboolean success)
{
    jobject s = report_begin(env, "nativeCalendarReady");
    s = report_bool(env, s, "", (int)success);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Calendar_nativeAddEvents(JNIEnv *env, jobject self, jobject theEvents)
{
    jobject s = report_begin(env, "nativeAddEvents");
    s = report_object(env, s, "", theEvents);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Email_nativeImapConnectResponse(JNIEnv *env, jobject self, jboolean result)
{
    jobject s = report_begin(env, "nativeImapConnectResponse");
    s = report_bool(env, s, "", (int)result);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Email_nativeImapResponse(JNIEnv *env, jobject self, jbyteArray tag, jbyteArray msg)
{
    jobject s = report_begin(env, "nativeImapResponse");
    s = report_bytes(env, s, "", tag);
    s = report_bytes(env, s, ", ", msg);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Facebook_nativeLoggedIn(JNIEnv *env, jobject self, jbyteArray accessToken)
{
    jobject s = report_begin(env, "nativeLoggedIn");
    s = report_bytes(env, s, "", accessToken);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Facebook_nativeLoggedOut(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeLoggedOut");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Facebook_nativeAddFriends(JNIEnv *env, jobject self, jboolean moreFriends, jobject friendsList)
{
    jobject s = report_begin(env, "nativeAddFriends");
    s = report_bool(env, s, "", (int)moreFriends);
    s = report_object(env, s, ", ", friendsList);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Facebook_nativeAddPhotos(JNIEnv *env, jobject self, jboolean morePhotos, jobject photosList)
{
    jobject s = report_begin(env, "nativeAddPhotos");
    s = report_bool(env, s, "", (int)morePhotos);
    s = report_object(env, s, ", ", photosList);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Facebook_nativeAddLikes(JNIEnv *env, jobject self, jboolean moreLikes, jobject likesList)
{
    jobject s = report_begin(env, "nativeAddLikes");
    s = report_bool(env, s, "", (int)moreLikes);
    s = report_object(env, s, ", ", likesList);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Facebook_nativeAddStatuses(JNIEnv *env, jobject self, jboolean moreStatuses, jobject statusesList)
{
    jobject s = report_begin(env, "nativeAddStatuses");
    s = report_bool(env, s, "", (int)moreStatuses);
    s = report_object(env, s, ", ", statusesList);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Facebook_nativeLogInCancelled(JNIEnv *env, jobject self, jboolean error)
{
    jobject s = report_begin(env, "nativeLogInCancelled");
    s = report_bool(env, s, "", (int)error);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Facebook_nativeBasicUserData(JNIEnv *env, jobject self, jboolean error, jbyteArray userId, jbyteArray name, jbyteArray profilePicUrl)
{
    jobject s = report_begin(env, "nativeBasicUserData");
    s = report_bool(env, s, "", (int)error);
    s = report_bytes(env, s, ", ", userId);
    s = report_bytes(env, s, ", ", name);
    s = report_bytes(env, s, ", ", profilePicUrl);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Geocode_nativeGotLocationForGPS(JNIEnv *env, jobject self, jint uniqueId, jboolean retVal, jfloat lng, jfloat lat, jbyteArray address, jbyteArray thorough, jbyteArray subThorough, jbyteArray locality, jbyteArray subLocality, jbyteArray adminArea, jbyteArray subadminArea, jbyteArray postCode, jbyteArray countryCode, jbyteArray countryName)
{
    jobject s = report_begin(env, "nativeGotLocationForGPS");
    s = report_long(env, s, "", (long long)uniqueId);
    s = report_bool(env, s, ", ", (int)retVal);
    s = report_double(env, s, ", ", (double)lng);
    s = report_double(env, s, ", ", (double)lat);
    s = report_bytes(env, s, ", ", address);
    s = report_bytes(env, s, ", ", thorough);
    s = report_bytes(env, s, ", ", subThorough);
    s = report_bytes(env, s, ", ", locality);
    s = report_bytes(env, s, ", ", subLocality);
    s = report_bytes(env, s, ", ", adminArea);
    s = report_bytes(env, s, ", ", subadminArea);
    s = report_bytes(env, s, ", ", postCode);
    s = report_bytes(env, s, ", ", countryCode);
    s = report_bytes(env, s, ", ", countryName);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Instagram_nativeLoggedIn(JNIEnv *env, jobject self, jobject token, jbyteArray name, jbyteArray profilePic)
{
    jobject s = report_begin(env, "nativeLoggedIn");
    s = report_object(env, s, "", token);
    s = report_bytes(env, s, ", ", name);
    s = report_bytes(env, s, ", ", profilePic);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Instagram_nativeRequestMore(JNIEnv *env, jobject self, jbyteArray url, jint photos)
{
    jobject s = report_begin(env, "nativeRequestMore");
    s = report_bytes(env, s, "", url);
    s = report_long(env, s, ", ", (long long)photos);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Instagram_nativeAddPhotos(JNIEnv *env, jobject self, jobject data)
{
    jobject s = report_begin(env, "nativeAddPhotos");
    s = report_object(env, s, "", data);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Instagram_nativeLogoutRequest(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeLogoutRequest");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_LinkedIn_nativeGotProfile(JNIEnv *env, jobject self, jbyteArray profileData)
{
    jobject s = report_begin(env, "nativeGotProfile");
    s = report_bytes(env, s, "", profileData);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_LinkedIn_nativeGotStatusUpdates(JNIEnv *env, jobject self, jbyteArray statusData)
{
    jobject s = report_begin(env, "nativeGotStatusUpdates");
    s = report_bytes(env, s, "", statusData);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_LinkedIn_nativeLoggedIn(JNIEnv *env, jobject self, jobject token, jbyteArray name)
{
    jobject s = report_begin(env, "nativeLoggedIn");
    s = report_object(env, s, "", token);
    s = report_bytes(env, s, ", ", name);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_LinkedIn_nativeLogoutRequest(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeLogoutRequest");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precioussocial_Twitter_nativeLoggedIn(JNIEnv *env, jobject self, jobject token, jbyteArray name)
{
    jobject s = report_begin(env, "nativeLoggedIn");
    s = report_object(env, s, "", token);
    s = report_bytes(env, s, ", ", name);
    report_end(env, s);
}
