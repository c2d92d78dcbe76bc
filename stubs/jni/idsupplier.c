/* Stand-in for IdSupplierImpl's native library. The device's identifier service is a stand-in
 * too: its identifiers are the system properties device.oaid, .aaid, .vaid and .udid, or "". */
#include <jni.h>

#define FN(name) JNICALL Java_com_bun_miitmdid_c_d_IdSupplierImpl_##name
#define STRING "Ljava/lang/String;"

static jstring device(JNIEnv *env, const char *property) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(" STRING STRING ")" STRING);
    return (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, property), (*env)->NewStringUTF(env, ""));
}

static jfieldID field(JNIEnv *env, jobject self, const char *name, const char *sig) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), name, sig);
}

static jstring get(JNIEnv *env, jobject self, const char *name) {
    return (*env)->GetObjectField(env, self, field(env, self, name, STRING));
}

static void start(JNIEnv *env, jobject self, jobject listener, jboolean initialized) {
    (*env)->SetObjectField(env, self, field(env, self, "listener", "Lcom/bun/supplier/SupplierListener;"), listener);
    (*env)->SetBooleanField(env, self, field(env, self, "initialized", "Z"), initialized);
}

JNIEXPORT jboolean FN(a__)(JNIEnv *env, jobject self) {
    return (*env)->GetBooleanField(env, self, field(env, self, "initialized", "Z"));
}

JNIEXPORT jboolean FN(isSupported)(JNIEnv *env, jobject self) {
    return FN(a__)(env, self) && (*env)->GetStringLength(env, get(env, self, "oaid")) > 0;
}

JNIEXPORT jstring FN(getOAID)(JNIEnv *env, jobject self) { return get(env, self, "oaid"); }
JNIEXPORT jstring FN(getAAID)(JNIEnv *env, jobject self) { return get(env, self, "aaid"); }
JNIEXPORT jstring FN(getVAID)(JNIEnv *env, jobject self) { return get(env, self, "vaid"); }
JNIEXPORT jstring FN(getUDID)(JNIEnv *env, jobject self) { return device(env, "device.udid"); }
JNIEXPORT void FN(shutDown)(JNIEnv *env, jobject self) { start(env, self, NULL, JNI_FALSE); }

JNIEXPORT void FN(a__Lcom_bun_supplier_SupplierListener_2)(JNIEnv *env, jobject self, jobject listener) {
    const char *properties[] = {"device.oaid", "device.aaid", "device.vaid"};
    for (int i = 0; i < 3; i++) {
        /* Each field is named as its property, less "device.". */
        (*env)->SetObjectField(env, self, field(env, self, properties[i] + 7, STRING), device(env, properties[i]));
    }
    start(env, self, listener, JNI_TRUE);
    jmethodID onSupport = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), "onSupport", "(ZLcom/bun/supplier/InnerIdSupplier;)V");
    (*env)->CallVoidMethod(env, listener, onSupport, FN(isSupported)(env, self), self);
}
