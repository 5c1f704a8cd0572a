/* Stand-in for the native engine library libmyeye: each native method of its package reports
 * its name and arguments through System.out and returns 0, false or null. It computes nothing. */
#include "report.h"

JNIEXPORT void JNICALL Java_com_jallalio_myeye_MyEyeGcmIntentService_nativeSendNotification(JNIEnv *env, jobject self, jbyteArray message)
{
    jobject s = report_begin(env, "nativeSendNotification");
    s = report_bytes(env, s, "", message);
    report_end(env, s);
}

JNIEXPORT jboolean JNICALL Java_com_jallalio_myeye_MyEyeNativeActivity_nativeMATGetIsExistingUser(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeMATGetIsExistingUser");
    report_end(env, s);
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_jallalio_myeye_MyEyeNativeActivity_nativeMATGetKey(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeMATGetKey");
    report_end(env, s);
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_jallalio_myeye_MyEyeUploadIntentService_nativeCanBackgroundUpload(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeCanBackgroundUpload");
    report_end(env, s);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_jallalio_myeye_MyEyeUploadIntentService_nativeBackgroundUpload(JNIEnv *env, jobject self)
{
    jobject s = report_begin(env, "nativeBackgroundUpload");
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_jallalio_myeye_PBDConverter_nativeConvertToI420Scale(JNIEnv *env, jobject self, jbyteArray input, jobject output, jint sourceWidth, jint sourceHeight, jint format, jboolean rotate, jint targetWidth, jint targetHeight, jboolean mirrorX)
{
    jobject s = report_begin(env, "nativeConvertToI420Scale");
    s = report_bytes(env, s, "", input);
    s = report_object(env, s, ", ", output);
    s = report_long(env, s, ", ", (long long)sourceWidth);
    s = report_long(env, s, ", ", (long long)sourceHeight);
    s = report_long(env, s, ", ", (long long)format);
    s = report_bool(env, s, ", ", (int)rotate);
    s = report_long(env, s, ", ", (long long)targetWidth);
    s = report_long(env, s, ", ", (long long)targetHeight);
    s = report_bool(env, s, ", ", (int)mirrorX);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_jallalio_myeye_PBDConverter_nativeI420toNV12(JNIEnv *env, jobject self, jobject input, jobject output, jint width, jint height)
{
    jobject s = report_begin(env, "nativeI420toNV12");
    s = report_object(env, s, "", input);
    s = report_object(env, s, ", ", output);
    s = report_long(env, s, ", ", (long long)width);
    s = report_long(env, s, ", ", (long long)height);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_jallalio_myeye_PBDConverter_nativeScaleI420(JNIEnv *env, jobject self, jobject input, jobject output, jint sourceWidth, jint sourceHeight, jint targetWidth, jint targetHeight)
{
    jobject s = report_begin(env, "nativeScaleI420");
    s = report_object(env, s, "", input);
    s = report_object(env, s, ", ", output);
    s = report_long(env, s, ", ", (long long)sourceWidth);
    s = report_long(env, s, ", ", (long long)sourceHeight);
    s = report_long(env, s, ", ", (long long)targetWidth);
    s = report_long(env, s, ", ", (long long)targetHeight);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_jallalio_myeye_PBDEncoder_nativeVideoSetProgress(JNIEnv *env, jobject self, jfloat seconds)
{
    jobject s = report_begin(env, "nativeVideoSetProgress");
    s = report_double(env, s, "", (double)seconds);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_jallalio_myeye_PBDEncoder_nativeVideoSaveLocalCopy(JNIEnv *env, jobject self, jfloat duration)
{
    jobject s = report_begin(env, "nativeVideoSaveLocalCopy");
    s = report_double(env, s, "", (double)duration);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_jallalio_myeye_PBDEncoder_nativeVideoUploadSegment(JNIEnv *env, jobject self, jint segment, jstring hqPath, jstring sqPath, jfloat duration, jboolean lastSegment)
{
    jobject s = report_begin(env, "nativeVideoUploadSegment");
    s = report_long(env, s, "", (long long)segment);
    s = report_string(env, s, ", ", hqPath);
    s = report_string(env, s, ", ", sqPath);
    s = report_double(env, s, ", ", (double)duration);
    s = report_bool(env, s, ", ", (int)lastSegment);
    report_end(env, s);
}
