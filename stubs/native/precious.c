/* Stand-in for the native engine library libprecious: each native method of its package reports
 * its name and arguments through System.out and returns 0, false or null. It computes nothing. */
#include "report.h"

JNIEXPORT void JNICALL Java_com_ixteza_precious_AudioPicker_nativeAudioPlayTrack(JNIEnv *env, jobject self, jbyteArray address)
{
    jobject s = report_begin(env, "nativeAudioPlayTrack");
    s = report_bytes(env, s, "", address);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_HttpConnection_nativeDownloadAddResponseHeader(JNIEnv *env, jobject self, jbyteArray downloadId, jbyteArray name, jbyteArray value)
{
    jobject s = report_begin(env, "nativeDownloadAddResponseHeader");
    s = report_bytes(env, s, "", downloadId);
    s = report_bytes(env, s, ", ", name);
    s = report_bytes(env, s, ", ", value);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_HttpConnection_nativeDownloadComplete(JNIEnv *env, jobject self, jbyteArray downloadId, jbyteArray mimeType, jint statusCode, jbyteArray body)
{
    jobject s = report_begin(env, "nativeDownloadComplete");
    s = report_bytes(env, s, "", downloadId);
    s = report_bytes(env, s, ", ", mimeType);
    s = report_long(env, s, ", ", (long long)statusCode);
    s = report_bytes(env, s, ", ", body);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_HttpConnection_nativeUpdateProgress(JNIEnv *env, jobject self, jbyteArray downloadId, jlong bytesDownloaded, jlong bytesTotal)
{
    jobject s = report_begin(env, "nativeUpdateProgress");
    s = report_bytes(env, s, "", downloadId);
    s = report_long(env, s, ", ", (long long)bytesDownloaded);
    s = report_long(env, s, ", ", (long long)bytesTotal);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousCamera_nativeAlert(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeAlert");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousCamera_nativeSetImage(JNIEnv *env, jobject self, jintArray pixels, jint width, jint height)
{
    jobject s = report_begin(env, "nativeSetImage");
    s = report_intarray(env, s, "", pixels);
    s = report_long(env, s, ", ", (long long)width);
    s = report_long(env, s, ", ", (long long)height);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeSetAppName(JNIEnv *env, jobject self, jbyteArray app)
{
    jobject s = report_begin(env, "nativeSetAppName");
    s = report_bytes(env, s, "", app);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeSetDevice(JNIEnv *env, jobject self, jbyteArray devices, jboolean isTablet)
{
    jobject s = report_begin(env, "nativeSetDevice");
    s = report_bytes(env, s, "", devices);
    s = report_bool(env, s, ", ", (int)isTablet);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeSetLocaleAndCountry(JNIEnv *env, jobject self, jbyteArray languages, jbyteArray countries)
{
    jobject s = report_begin(env, "nativeSetLocaleAndCountry");
    s = report_bytes(env, s, "", languages);
    s = report_bytes(env, s, ", ", countries);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeRenderInit(JNIEnv *env, jobject self, jint width, jint height)
{
    jobject s = report_begin(env, "nativeRenderInit");
    s = report_long(env, s, "", (long long)width);
    s = report_long(env, s, ", ", (long long)height);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeRender(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeRender");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeUpdateTextBoxString(JNIEnv *env, jobject self, jbyteArray textString)
{
    jobject s = report_begin(env, "nativeUpdateTextBoxString");
    s = report_bytes(env, s, "", textString);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativePassInput(JNIEnv *env, jobject self, jint action, jfloat locX, jfloat locY, jint pid)
{
    jobject s = report_begin(env, "nativePassInput");
    s = report_long(env, s, "", (long long)action);
    s = report_double(env, s, ", ", (double)locX);
    s = report_double(env, s, ", ", (double)locY);
    s = report_long(env, s, ", ", (long long)pid);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeAudioSetMuted(JNIEnv *env, jobject self, jboolean setMuted)
{
    jobject s = report_begin(env, "nativeAudioSetMuted");
    s = report_bool(env, s, "", (int)setMuted);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeSetKeyboardOnScreen(JNIEnv *env, jobject self, jboolean onScreen)
{
    jobject s = report_begin(env, "nativeSetKeyboardOnScreen");
    s = report_bool(env, s, "", (int)onScreen);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeSetKeyboardSize(JNIEnv *env, jobject self, jfloat w, jfloat h)
{
    jobject s = report_begin(env, "nativeSetKeyboardSize");
    s = report_double(env, s, "", (double)w);
    s = report_double(env, s, ", ", (double)h);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeEnableAppExit(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeEnableAppExit");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeOnCreate(JNIEnv *env, jobject self, jobject activity)
{
    jobject s = report_begin(env, "nativeOnCreate");
    s = report_object(env, s, "", activity);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeOnRestart(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeOnRestart");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeOnStart(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeOnStart");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeOnSurfaceCreated(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeOnSurfaceCreated");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeOnSurfaceChanged(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeOnSurfaceChanged");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeOnPause(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeOnPause");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeOnResume(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeOnResume");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeOnStop(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeOnStop");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeOnDestroy(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeOnDestroy");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeOnBackPressed(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeOnBackPressed");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeOnConfigChanged(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeOnConfigChanged");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeSetAssetManager(JNIEnv *env, jobject self, jobject am)
{
    jobject s = report_begin(env, "nativeSetAssetManager");
    s = report_object(env, s, "", am);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeEmailClosed(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeEmailClosed");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeSetHostStatus(JNIEnv *env, jobject self, jint port, jboolean online, jint pingMS)
{
    jobject s = report_begin(env, "nativeSetHostStatus");
    s = report_long(env, s, "", (long long)port);
    s = report_bool(env, s, ", ", (int)online);
    s = report_long(env, s, ", ", (long long)pingMS);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeSetAccelerometer(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
    jobject s = report_begin(env, "nativeSetAccelerometer");
    s = report_double(env, s, "", (double)x);
    s = report_double(env, s, ", ", (double)y);
    s = report_double(env, s, ", ", (double)z);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousJNI_nativeSetGyro(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
    jobject s = report_begin(env, "nativeSetGyro");
    s = report_double(env, s, "", (double)x);
    s = report_double(env, s, ", ", (double)y);
    s = report_double(env, s, ", ", (double)z);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousLog_nativeLogError(JNIEnv *env, jobject self, jbyteArray text)
{
    jobject s = report_begin(env, "nativeLogError");
    s = report_bytes(env, s, "", text);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousMapView_nativeMapsOnCameraMoved(JNIEnv *env, jobject self, jdouble southwestLongitude, jdouble southwestLatitude, jdouble northeastLongitude, jdouble northeastLatitude)
{
    jobject s = report_begin(env, "nativeMapsOnCameraMoved");
    s = report_double(env, s, "", (double)southwestLongitude);
    s = report_double(env, s, ", ", (double)southwestLatitude);
    s = report_double(env, s, ", ", (double)northeastLongitude);
    s = report_double(env, s, ", ", (double)northeastLatitude);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousMapView_nativeMapsOnMapToWorldPressed(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeMapsOnMapToWorldPressed");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousMapView_nativeMapsOnMarkerPressed(JNIEnv *env, jobject self, jbyteArray markerIdBytes)
{
    jobject s = report_begin(env, "nativeMapsOnMarkerPressed");
    s = report_bytes(env, s, "", markerIdBytes);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousWebBrowser_nativeWebClosed(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeWebClosed");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_PreciousWebBrowser_nativeWebButtonCallback(JNIEnv *env, jobject self, jint buttonId)
{
    jobject s = report_begin(env, "nativeWebButtonCallback");
    s = report_long(env, s, "", (long long)buttonId);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_VideoStreamTexture_nativeVideoFailed(JNIEnv *env, jobject self, jint textureId)
{
    jobject s = report_begin(env, "nativeVideoFailed");
    s = report_long(env, s, "", (long long)textureId);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_VideoStreamTexture_nativeVideoFinished(JNIEnv *env, jobject self, jint textureId)
{
    jobject s = report_begin(env, "nativeVideoFinished");
    s = report_long(env, s, "", (long long)textureId);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_VideoStreamTexture_nativeVideoReady(JNIEnv *env, jobject self, jint textureId, jint width, jint height)
{
    jobject s = report_begin(env, "nativeVideoReady");
    s = report_long(env, s, "", (long long)textureId);
    s = report_long(env, s, ", ", (long long)width);
    s = report_long(env, s, ", ", (long long)height);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_VideoStreamTexture_nativeVideoSetTexCoords(JNIEnv *env, jobject self, jint textureId, jfloat left, jfloat top, jfloat right, jfloat bottom)
{
    jobject s = report_begin(env, "nativeVideoSetTexCoords");
    s = report_long(env, s, "", (long long)textureId);
    s = report_double(env, s, ", ", (double)left);
    s = report_double(env, s, ", ", (double)top);
    s = report_double(env, s, ", ", (double)right);
    s = report_double(env, s, ", ", (double)bottom);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_VideoTexture_nativeVideoFinished(JNIEnv *env, jobject self, jint videoID)
{
    jobject s = report_begin(env, "nativeVideoFinished");
    s = report_long(env, s, "", (long long)videoID);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_VideoTexture_nativeVideoReady(JNIEnv *env, jobject self, jint videoID, jint width, jint height)
{
    jobject s = report_begin(env, "nativeVideoReady");
    s = report_long(env, s, "", (long long)videoID);
    s = report_long(env, s, ", ", (long long)width);
    s = report_long(env, s, ", ", (long long)height);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_VideoTexture_nativeVideoSetTexCoords(JNIEnv *env, jobject self, jint videoID, jfloat left, jfloat top, jfloat right, jfloat bottom)
{
    jobject s = report_begin(env, "nativeVideoSetTexCoords");
    s = report_long(env, s, "", (long long)videoID);
    s = report_double(env, s, ", ", (double)left);
    s = report_double(env, s, ", ", (double)top);
    s = report_double(env, s, ", ", (double)right);
    s = report_double(env, s, ", ", (double)bottom);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_WebSocket_nativeWebSocketDidClose(JNIEnv *env, jobject self, jbyteArray url)
{
    jobject s = report_begin(env, "nativeWebSocketDidClose");
    s = report_bytes(env, s, "", url);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_WebSocket_nativeWebSocketDidError(JNIEnv *env, jobject self, jbyteArray url)
{
    jobject s = report_begin(env, "nativeWebSocketDidError");
    s = report_bytes(env, s, "", url);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_WebSocket_nativeWebSocketDidRecieveData(JNIEnv *env, jobject self, jbyteArray url, jbyteArray data)
{
    jobject s = report_begin(env, "nativeWebSocketDidRecieveData");
    s = report_bytes(env, s, "", url);
    s = report_bytes(env, s, ", ", data);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_precious_WebSocket_nativeWebSocketDidOpen(JNIEnv *env, jobject self, jbyteArray url)
{
    jobject s = report_begin(env, "nativeWebSocketDidOpen");
    s = report_bytes(env, s, "", url);
    report_end(env, s);
}
