/*
 * Stand-in for the native plug-in's libAppletsInCocoa.jnilib: each native method of the Java half
 * hands on to host.Browser, the Java class that plays the browser. An exception that it throws
 * stays pending and reaches the Java caller.
 */
#include <jni.h>

static jobject handOn(JNIEnv *env, jobject self, const char *op, jlong handle, jstring url,
                      jstring name, jint index, jobject value, jboolean sync) {
  jclass browser = (*env)->FindClass(env, "host/Browser");
  jmethodID js = browser == NULL ? NULL : (*env)->GetStaticMethodID(env, browser, "js",
      "(Ljava/lang/Object;Ljava/lang/String;JLjava/lang/String;Ljava/lang/String;ILjava/lang/Object;Z)Ljava/lang/Object;");
  if (js == NULL) return NULL;
  return (*env)->CallStaticObjectMethod(env, browser, js, self, (*env)->NewStringUTF(env, op),
                                        handle, url, name, index, value, sync);
}

JNIEXPORT void JNICALL Java_apple_applet_EmbeddedAppletViewer_notifyAppletLoaded(
    JNIEnv *env, jobject self, jlong view) {
  handOn(env, self, "loaded", view, NULL, NULL, 0, NULL, JNI_TRUE);
}

JNIEXPORT void JNICALL Java_apple_applet_EmbeddedAppletViewerContext_showDocument(
    JNIEnv *env, jobject self, jlong view, jstring url, jstring target) {
  handOn(env, self, "document", view, NULL, url, 0, target, JNI_TRUE);
}

JNIEXPORT void JNICALL Java_apple_applet_EmbeddedAppletViewerContext_showStatus(
    JNIEnv *env, jobject self, jlong view, jstring status) {
  handOn(env, self, "status", view, NULL, status, 0, NULL, JNI_TRUE);
}

JNIEXPORT jlong JNICALL Java_apple_applet_JSObject_JSCreateNativeJSObject(
    JNIEnv *env, jobject self, jstring url, jlong view, jboolean allPermission, jboolean sync) {
  jobject handle = handOn(env, self, "create", view, url, NULL, 0, NULL, sync);
  if (handle == NULL) return 0;
  jclass boxed = (*env)->GetObjectClass(env, handle);
  return (*env)->CallLongMethod(env, handle, (*env)->GetMethodID(env, boxed, "longValue", "()J"));
}

JNIEXPORT void JNICALL Java_apple_applet_JSObject_JSFinalize(JNIEnv *env, jobject self, jlong obj) {
  handOn(env, self, "finalize", obj, NULL, NULL, 0, NULL, JNI_TRUE);
}

JNIEXPORT jobject JNICALL Java_apple_applet_JSObject_JSObjectCall(JNIEnv *env, jobject self,
    jlong obj, jstring url, jstring name, jobjectArray args, jboolean allPermission, jboolean sync) {
  return handOn(env, self, "call", obj, url, name, 0, args, sync);
}

JNIEXPORT jobject JNICALL Java_apple_applet_JSObject_JSObjectEval(JNIEnv *env, jobject self,
    jlong obj, jstring url, jstring script, jboolean allPermission, jboolean sync) {
  return handOn(env, self, "eval", obj, url, script, 0, NULL, sync);
}

JNIEXPORT jobject JNICALL Java_apple_applet_JSObject_JSObjectGetMember(JNIEnv *env, jobject self,
    jlong obj, jstring url, jstring name, jboolean allPermission, jboolean sync) {
  return handOn(env, self, "getMember", obj, url, name, 0, NULL, sync);
}

JNIEXPORT void JNICALL Java_apple_applet_JSObject_JSObjectSetMember(JNIEnv *env, jobject self,
    jlong obj, jstring url, jstring name, jobject value, jboolean allPermission, jboolean sync) {
  handOn(env, self, "setMember", obj, url, name, 0, value, sync);
}

JNIEXPORT void JNICALL Java_apple_applet_JSObject_JSObjectRemoveMember(JNIEnv *env, jobject self,
    jlong obj, jstring url, jstring name, jboolean allPermission, jboolean sync) {
  handOn(env, self, "removeMember", obj, url, name, 0, NULL, sync);
}

JNIEXPORT jobject JNICALL Java_apple_applet_JSObject_JSObjectGetSlot(JNIEnv *env, jobject self,
    jlong obj, jstring url, jint index, jboolean allPermission, jboolean sync) {
  return handOn(env, self, "getSlot", obj, url, NULL, index, NULL, sync);
}

JNIEXPORT void JNICALL Java_apple_applet_JSObject_JSObjectSetSlot(JNIEnv *env, jobject self,
    jlong obj, jstring url, jint index, jobject value, jboolean allPermission, jboolean sync) {
  handOn(env, self, "setSlot", obj, url, NULL, index, value, sync);
}

JNIEXPORT jstring JNICALL Java_apple_applet_JSObject_JSObjectToString(JNIEnv *env, jobject self,
    jlong obj, jboolean sync) {
  return (jstring) handOn(env, self, "toString", obj, NULL, NULL, 0, NULL, sync);
}
