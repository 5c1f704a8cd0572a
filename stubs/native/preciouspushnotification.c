/* Stand-in for the native engine library libpreciouspushnotification: each native method of its package reports
 * its name and arguments through System.out and returns 0, false or null. It computes nothing. */
#include "report.h"

JNIEXPORT void JNICALL Java_com_ixteza_preciouspushnotification_GcmIntentService_nativeSendNotification(JNIEnv *env, jobject self, jbyteArray data)
{
    jobject s = report_begin(env, "nativeSendNotification");
    s = report_bytes(env, s, "", data);
    report_end(env, s);
}

JNIEXPORT void JNICALL Java_com_ixteza_preciouspushnotification_PushNotifications_nativeSetRegistrationId(JNIEnv *env, jobject self, jbyteArray androidId, jbyteArray regId)
{
    jobject s = report_begin(env, "nativeSetRegistrationId");
    s = report_bytes(env, s, "", androidId);
    s = report_bytes(env, s, ", ", regId);
    report_end(env, s);
}
