/*
 * The "random" library that TopicActivity and YoutubeVideoPlayActivity load. getObso and getObsol
 * each return one half of the YouTube Data API key, base64-encoded; the activities decode both
 * and join them in that order. These halves encode a placeholder key that the local Data API
 * replacement in stubs/ accepts; to use your own key, put its two halves here, base64-encoded.
 */
#include <jni.h>

#define KEY_FIRST_HALF "TE9DQUxfREFUQV8="
#define KEY_SECOND_HALF "QVBJX0tFWQ=="

JNIEXPORT jstring JNICALL
Java_in_lorvoto_TopicActivity_getObso(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, KEY_FIRST_HALF);
}

JNIEXPORT jstring JNICALL
Java_in_lorvoto_TopicActivity_getObsol(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, KEY_SECOND_HALF);
}

JNIEXPORT jstring JNICALL
Java_in_lorvoto_YoutubeVideoPlayActivity_getObso(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, KEY_FIRST_HALF);
}

JNIEXPORT jstring JNICALL
Java_in_lorvoto_YoutubeVideoPlayActivity_getObsol(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, KEY_SECOND_HALF);
}
