// Stand-in for the app's missing JNI library libnative-lib: show() hands out the stand-in token that the server stand-in accepts.
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_cyrozo_ServiceHelper_show(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "stand-in-token");
}
