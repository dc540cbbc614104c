/*
 * Stand-in for the Unreal engine's side of UjMarsUnrealPlugin's two natives (the engine itself is
 * not rebuilt here): it prints what it receives, through Java's System.out.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *head, jstring name, jobjectArray args)
{
    char line[4096];
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    int len = snprintf(line, sizeof line, "[Unreal] %s/%s", head, n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    jsize count = args ? (*env)->GetArrayLength(env, args) : 0;
    for (jsize i = 0; i < count && len < (int) sizeof line; i++) {
        jstring arg = (*env)->GetObjectArrayElement(env, args, i);
        const char *a = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : "null";
        len += snprintf(line + len, sizeof line - len, "%s%s", i ? "###" : " ", a);
        if (arg) (*env)->ReleaseStringUTFChars(env, arg, a);
    }
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
        (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    (*env)->CallVoidMethod(env, out,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V"),
        (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_pribevan_mars_unreal_UjMarsUnrealPlugin_nativeSendMessage(
    JNIEnv *env, jobject self, jstring agent, jstring msg, jobjectArray args)
{
    char head[256];
    const char *a = (*env)->GetStringUTFChars(env, agent, NULL);
    snprintf(head, sizeof head, "%s", a);
    (*env)->ReleaseStringUTFChars(env, agent, a);
    print(env, head, msg, args);
}

JNIEXPORT void JNICALL Java_com_pribevan_mars_unreal_UjMarsUnrealPlugin_nativeSendMessageWithPlatformId(
    JNIEnv *env, jobject self, jint platform, jstring msg, jobjectArray args)
{
    char head[32];
    snprintf(head, sizeof head, "platform %d", (int) platform);
    print(env, head, msg, args);
}
