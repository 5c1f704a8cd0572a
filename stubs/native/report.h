/* Stand-in for the native engine (not in the tree): the reporting helpers each stand-in library uses.
 * A call is printed as "engine: name(arg, arg, ...)" through Java's System.out. The line is built in
 * a java.lang.StringBuilder, so any text passes through unchanged. */
#ifndef REPORT_H
#define REPORT_H
#include <jni.h>
#include <stdio.h>
#include <string.h>

/* byte[] longer than this, or not UTF-8 text, prints as "byte[N]" (camera frames, pixels). */
#define REPORT_TEXT_MAX 8192

static void report_append(JNIEnv *env, jobject sb, jstring text)
{
    jclass cls = (*env)->GetObjectClass(env, sb);
    jmethodID append = (*env)->GetMethodID(env, cls, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
    (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, sb, append, text));
    (*env)->DeleteLocalRef(env, cls);
}

static void report_c(JNIEnv *env, jobject sb, const char *sep, const char *text)
{
    jstring s = (*env)->NewStringUTF(env, sep);
    report_append(env, sb, s);
    (*env)->DeleteLocalRef(env, s);
    s = (*env)->NewStringUTF(env, text);
    report_append(env, sb, s);
    (*env)->DeleteLocalRef(env, s);
}

static jobject report_begin(JNIEnv *env, const char *name)
{
    jclass cls = (*env)->FindClass(env, "java/lang/StringBuilder");
    jobject sb = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    report_c(env, sb, "engine: ", name);
    report_c(env, sb, "", "(");
    return sb;
}

static jobject report_long(JNIEnv *env, jobject sb, const char *sep, long long v)
{
    char b[32]; snprintf(b, sizeof b, "%lld", v);
    report_c(env, sb, sep, b);
    return sb;
}

static jobject report_double(JNIEnv *env, jobject sb, const char *sep, double v)
{
    char b[64]; snprintf(b, sizeof b, "%g", v);
    report_c(env, sb, sep, b);
    return sb;
}

static jobject report_bool(JNIEnv *env, jobject sb, const char *sep, int v)
{
    report_c(env, sb, sep, v ? "true" : "false");
    return sb;
}

static jobject report_string(JNIEnv *env, jobject sb, const char *sep, jstring j)
{
    if (j == NULL) { report_c(env, sb, sep, "null"); return sb; }
    report_c(env, sb, sep, "");
    report_append(env, sb, j);
    return sb;
}

static int report_is_text(const unsigned char *b, jsize n)
{
    for (jsize i = 0; i < n; i++)
        if (b[i] == 0 || (b[i] < 0x20 && b[i] != '\n' && b[i] != '\r' && b[i] != '\t')) return 0;
    return 1;
}

static jobject report_bytes(JNIEnv *env, jobject sb, const char *sep, jbyteArray a)
{
    if (a == NULL) { report_c(env, sb, sep, "null"); return sb; }
    jsize n = (*env)->GetArrayLength(env, a);
    jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
    int text = n <= REPORT_TEXT_MAX && report_is_text((const unsigned char *) b, n);
    (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
    if (!text)
    {
        char s[32]; snprintf(s, sizeof s, "byte[%d]", (int) n);
        report_c(env, sb, sep, s);
        return sb;
    }
    /* new String(bytes, "UTF-8") */
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jstring s = (*env)->NewObject(env, string,
        (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V"), a, charset);
    report_string(env, sb, sep, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, charset);
    return sb;
}

static jobject report_intarray(JNIEnv *env, jobject sb, const char *sep, jintArray a)
{
    char b[32];
    snprintf(b, sizeof b, "int[%d]", a == NULL ? 0 : (int) (*env)->GetArrayLength(env, a));
    report_c(env, sb, sep, b);
    return sb;
}

/* Objects print as String.valueOf gives them; arrays of objects as Arrays.deepToString. */
static jobject report_object(JNIEnv *env, jobject sb, const char *sep, jobject o)
{
    jclass objects = (*env)->FindClass(env, "[Ljava/lang/Object;");
    jstring text;
    if (o != NULL && (*env)->IsInstanceOf(env, o, objects))
    {
        jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
        text = (*env)->CallStaticObjectMethod(env, arrays,
            (*env)->GetStaticMethodID(env, arrays, "deepToString", "([Ljava/lang/Object;)Ljava/lang/String;"), o);
    }
    else
    {
        jclass string = (*env)->FindClass(env, "java/lang/String");
        text = (*env)->CallStaticObjectMethod(env, string,
            (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"), o);
    }
    return report_string(env, sb, sep, text);
}

static void report_end(JNIEnv *env, jobject sb)
{
    report_c(env, sb, "", ")");
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
        (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass stream = (*env)->GetObjectClass(env, out);
    jclass cls = (*env)->GetObjectClass(env, sb);
    jstring line = (*env)->CallObjectMethod(env, sb, (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;"));
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"), line);
}
#endif
