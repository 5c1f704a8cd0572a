/* Stand-in for the native engine (not in the tree): the reporting helpers each stand-in library uses.
 * A call is printed as "engine: name(arg, arg, ...)" through Java's System.out. */
#ifndef REPORT_H
#define REPORT_H
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define REPORT_MAX 65536

static char *report_begin(const char *name)
{
    char *s = malloc(REPORT_MAX);
    snprintf(s, REPORT_MAX, "engine: %s(", name);
    return s;
}

static char *report_text(char *s, const char *sep, const char *text, size_t len)
{
    size_t used = strlen(s), room = REPORT_MAX - used - 2;
    size_t seplen = strlen(sep);
    if (seplen + len > room) len = room > seplen ? room - seplen : 0;
    memcpy(s + used, sep, seplen);
    memcpy(s + used + seplen, text, len);
    s[used + seplen + len] = 0;
    return s;
}

static char *report_long(JNIEnv *env, char *s, const char *sep, long long v)
{
    char b[32]; snprintf(b, sizeof b, "%lld", v);
    return report_text(s, sep, b, strlen(b));
}

static char *report_double(JNIEnv *env, char *s, const char *sep, double v)
{
    char b[64]; snprintf(b, sizeof b, "%g", v);
    return report_text(s, sep, b, strlen(b));
}

static char *report_bool(JNIEnv *env, char *s, const char *sep, int v)
{
    return report_text(s, sep, v ? "true" : "false", v ? 4 : 5);
}

static char *report_bytes(JNIEnv *env, char *s, const char *sep, jbyteArray a)
{
    if (a == NULL) return report_text(s, sep, "null", 4);
    jsize n = (*env)->GetArrayLength(env, a);
    jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
    report_text(s, sep, (const char *) b, n);
    (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
    return s;
}

static char *report_string(JNIEnv *env, char *s, const char *sep, jstring j)
{
    if (j == NULL) return report_text(s, sep, "null", 4);
    const char *c = (*env)->GetStringUTFChars(env, j, NULL);
    report_text(s, sep, c, strlen(c));
    (*env)->ReleaseStringUTFChars(env, j, c);
    return s;
}

static char *report_intarray(JNIEnv *env, char *s, const char *sep, jintArray a)
{
    char b[32];
    snprintf(b, sizeof b, "int[%d]", a == NULL ? 0 : (int) (*env)->GetArrayLength(env, a));
    return report_text(s, sep, b, strlen(b));
}

/* Objects print as String.valueOf gives them; arrays of objects as Arrays.deepToString. */
static char *report_object(JNIEnv *env, char *s, const char *sep, jobject o)
{
    jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
    jclass objects = (*env)->FindClass(env, "[Ljava/lang/Object;");
    jstring text;
    if (o != NULL && (*env)->IsInstanceOf(env, o, objects))
        text = (*env)->CallStaticObjectMethod(env, arrays,
            (*env)->GetStaticMethodID(env, arrays, "deepToString", "([Ljava/lang/Object;)Ljava/lang/String;"), o);
    else
    {
        jclass string = (*env)->FindClass(env, "java/lang/String");
        text = (*env)->CallStaticObjectMethod(env, string,
            (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"), o);
    }
    return report_string(env, s, sep, text);
}

static void report_end(JNIEnv *env, char *s)
{
    report_text(s, "", ")", 1);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
        (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass stream = (*env)->GetObjectClass(env, out);
    jstring line = (*env)->NewStringUTF(env, s);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"), line);
    free(s);
}
#endif
