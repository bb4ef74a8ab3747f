/*
 * Stand-in for the native library "JniKeyUtil" that net.utils.JniKeyUtils loads.
 * The real library hides the app's request-signing key and can't be had. This stand-in holds no key:
 * it implements only myEncrypt, the one native method the app calls, as a keyless digest of its input
 * (FNV-1a 64 over the UTF-8 bytes, as 16 lower-case hex digits). The server stand-in recomputes it.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL
Java_com_nornedex_infomation_net_utils_JniKeyUtils_myEncrypt(JNIEnv *env, jclass cls, jstring input) {
    unsigned long long hash = 0xcbf29ce484222325ULL;
    char hex[17];
    if (input != NULL) {
        const char *bytes = (*env)->GetStringUTFChars(env, input, NULL);
        for (const unsigned char *p = (const unsigned char *) bytes; *p; p++) {
            hash ^= *p;
            hash *= 0x100000001b3ULL;
        }
        (*env)->ReleaseStringUTFChars(env, input, bytes);
    }
    snprintf(hex, sizeof hex, "%016llx", hash);
    return (*env)->NewStringUTF(env, hex);
}
