/*
 * Stand-in for the game engine, the native library "pdandroid" that PDNativeMethods loads.
 * It holds no game logic: each JNI entry that the Java side calls records what it was given,
 * as a line on stderr ("[pdandroid] name(args)") and as the Java system property
 * "pdandroid.<name>" holding the last arguments, so a run can show it and a test can read it
 * back; "pdandroid.log" holds the calls in order, one a line (a caller may clear it). What the
 * engine hands back comes from what it was given (JNIGetPersistent returns what
 * JNISetPersistent stored, getAnalytics what setAnalytics stored); engine settings get fixed
 * plain answers.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define FN(name) Java_com_solneren_android_core_PDNativeMethods_##name

static float persistents[9];
static int analytics;

static void rec(JNIEnv *env, const char *name, const char *fmt, ...) {
    char args[512], key[128], line[16384] = "";
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(args, sizeof args, fmt, ap);
    va_end(ap);
    fprintf(stderr, "[pdandroid] %s(%s)\n", name, args);
    fflush(stderr);
    snprintf(key, sizeof key, "pdandroid.%s", name);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID set = (*env)->GetStaticMethodID(env, sys, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, sys, set, (*env)->NewStringUTF(env, key),
            (*env)->NewStringUTF(env, args));

    /* The log starts again once it would grow past 16 KB. */
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring logKey = (*env)->NewStringUTF(env, "pdandroid.log");
    jstring old = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, logKey);
    if (old) {
        const char *o = (*env)->GetStringUTFChars(env, old, NULL);
        if (strlen(o) + strlen(name) + strlen(args) + 4 < sizeof line) strcpy(line, o);
        (*env)->ReleaseStringUTFChars(env, old, o);
    }
    snprintf(line + strlen(line), sizeof line - strlen(line), "%s(%s)\n", name, args);
    (*env)->CallStaticObjectMethod(env, sys, set, logKey, (*env)->NewStringUTF(env, line));
}

/* Records a call with one string argument (null shows as "null"). */
static void recs(JNIEnv *env, const char *name, jstring s) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    rec(env, name, "%s", c ? c : "null");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

#define VOID0(name) JNIEXPORT void JNICALL FN(name)(JNIEnv *env, jobject self) { rec(env, #name, ""); }
#define VOIDI(name) JNIEXPORT void JNICALL FN(name)(JNIEnv *env, jobject self, jint a) { rec(env, #name, "%d", a); }
#define VOIDS(name) JNIEXPORT void JNICALL FN(name)(JNIEnv *env, jobject self, jstring s) { recs(env, #name, s); }
#define SETTING(name, value) JNIEXPORT jint JNICALL FN(name)(JNIEnv *env, jobject self) { rec(env, #name, ""); return value; }

VOID0(nativeOnCreate) VOID0(nativeOnStart) VOID0(nativeOnPause) VOID0(nativeOnResume)
VOID0(nativeOnStop) VOID0(nativeOnRestart) VOID0(nativeInit) VOID0(nativeReInit) VOID0(nativeRender)
VOID0(keyboardReturn) VOID0(ANDSetMTouched) VOID0(JNIPressBackButton)
VOIDI(nativePreInit) VOIDI(nativeOnDestroy) VOIDI(messageBoxResult) VOIDI(ANDSetDownloaded)
VOIDI(JNIkeyboardHeight) VOIDI(JNISaveFileNumber)
VOIDS(keyboardResult) VOIDS(JNISaveFileName)

/* Engine settings: GLES 2, frames at least two 60 Hz ticks apart, return closes the keyboard. */
SETTING(USEOGL2, 1)
SETTING(getMinFrameRate, 2)
SETTING(getKeyboardExitOnReturn, 1)

JNIEXPORT void JNICALL FN(setAnalytics)(JNIEnv *env, jobject self, jint enable) {
    analytics = enable;
    rec(env, "setAnalytics", "%d", enable);
}

JNIEXPORT jint JNICALL FN(getAnalytics)(JNIEnv *env, jobject self) {
    rec(env, "getAnalytics", "");
    return analytics;
}

JNIEXPORT void JNICALL FN(JNISetPersistent)(JNIEnv *env, jobject self, jint s, jfloat v) {
    if (s >= 0 && s < 9) persistents[s] = v;
    rec(env, "JNISetPersistent", "%d,%g", s, v);
}

JNIEXPORT jfloat JNICALL FN(JNIGetPersistent)(JNIEnv *env, jobject self, jint s) {
    rec(env, "JNIGetPersistent", "%d", s);
    return (s >= 0 && s < 9) ? persistents[s] : 0;
}

JNIEXPORT void JNICALL FN(nativeResize)(JNIEnv *env, jobject self, jint w, jint h) {
    rec(env, "nativeResize", "%d,%d", w, h);
}

JNIEXPORT void JNICALL FN(WebViewZoomTrigger)(JNIEnv *env, jobject self, jint idx, jint flag) {
    rec(env, "WebViewZoomTrigger", "%d,%d", idx, flag);
}

JNIEXPORT void JNICALL FN(JNIConfigurationChanged)(JNIEnv *env, jobject self, jint a, jint b, jint c) {
    rec(env, "JNIConfigurationChanged", "%d,%d,%d", a, b, c);
}

JNIEXPORT void JNICALL FN(JNIInputEvent)(JNIEnv *env, jobject self, jint a, jfloat b, jfloat c) {
    rec(env, "JNIInputEvent", "%d,%g,%g", a, b, c);
}

JNIEXPORT void JNICALL FN(JNISetPointer)(JNIEnv *env, jobject self, jint pid, jint action, jfloat x,
        jfloat y, jfloat press, jint t, jint f, jint time) {
    rec(env, "JNISetPointer", "%d,%d,%g,%g,%g,%d,%d,%d", pid, action, x, y, press, t, f, time);
}

/* The edit bar's text arrives as UTF-8 bytes: recorded as text with its mode. */
JNIEXPORT void JNICALL FN(JNISetEWinString)(JNIEnv *env, jobject self, jbyteArray bytes, jint mode) {
    char text[400] = "";
    if (bytes) {
        jsize n = (*env)->GetArrayLength(env, bytes);
        if (n > (jsize) sizeof text - 1) n = sizeof text - 1;
        (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) text);
        text[n] = 0;
    }
    rec(env, "JNISetEWinString", "%s,%d", text, mode);
}

JNIEXPORT void JNICALL FN(JNIStoreImageData)(JNIEnv *env, jobject self, jbyteArray data, jint w, jint h) {
    rec(env, "JNIStoreImageData", "%d,%d,%d", data ? (*env)->GetArrayLength(env, data) : 0, w, h);
}

JNIEXPORT void JNICALL FN(JNIFileOpenAssetCallback)(JNIEnv *env, jobject self, jobject fd, jint offset, jint length) {
    jint d = -1;
    if (fd) {
        jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fd), "fd", "I");
        if (field) d = (*env)->GetIntField(env, fd, field); else (*env)->ExceptionClear(env);
    }
    rec(env, "JNIFileOpenAssetCallback", "%d,%d,%d", d, offset, length);
}

JNIEXPORT void JNICALL FN(BradaZaSetVideoShareInfo)(JNIEnv *env, jobject self, jstring video, jstring image) {
    const char *v = video ? (*env)->GetStringUTFChars(env, video, NULL) : NULL;
    const char *i = image ? (*env)->GetStringUTFChars(env, image, NULL) : NULL;
    rec(env, "BradaZaSetVideoShareInfo", "%s,%s", v ? v : "null", i ? i : "null");
    if (v) (*env)->ReleaseStringUTFChars(env, video, v);
    if (i) (*env)->ReleaseStringUTFChars(env, image, i);
}

JNIEXPORT void JNICALL FN(JNISaveDirs)(JNIEnv *env, jobject self, jint version, jstring ext, jstring files, jstring pkg) {
    const char *e = (*env)->GetStringUTFChars(env, ext, NULL);
    const char *f = (*env)->GetStringUTFChars(env, files, NULL);
    const char *p = (*env)->GetStringUTFChars(env, pkg, NULL);
    rec(env, "JNISaveDirs", "%d,%s,%s,%s", version, e, f, p);
    (*env)->ReleaseStringUTFChars(env, ext, e);
    (*env)->ReleaseStringUTFChars(env, files, f);
    (*env)->ReleaseStringUTFChars(env, pkg, p);
}
