/*
 * Stand-in for the native link library linkshell behind com.letv.smartControl.ui.UpnpSearchActivity
 * (not available here): the two methods the app calls. initLinkShell starts the link (0 is
 * success); getURLFromLinkShell hands back the media URI as the URL its local play service on
 * 127.0.0.1:16991 fetches, which is the stub server's there. No link protocol.
 */
#include <jni.h>

static int started = 0;

JNIEXPORT jint JNICALL Java_com_letv_smartControl_ui_UpnpSearchActivity_initLinkShell(JNIEnv *env, jobject self)
{
    started = 1;
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_letv_smartControl_ui_UpnpSearchActivity_getURLFromLinkShell(JNIEnv *env, jclass cls, jstring mediaURI)
{
    const char *uri;
    jstring url;

    if (!started || mediaURI == NULL)
        return (*env)->NewStringUTF(env, "");
    uri = (*env)->GetStringUTFChars(env, mediaURI, NULL);
    url = (*env)->NewStringUTF(env, uri);
    (*env)->ReleaseStringUTFChars(env, mediaURI, uri);
    return url;
}
