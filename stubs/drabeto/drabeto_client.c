/*
 * Stand-in for libdrabeto_client, the native P2P library that com.drabeto.DRABETO loads with
 * System.loadLibrary("drabeto_client"). The real library reaches a camera over local P2P; no
 * package registry serves it. This one keeps the library state (init, callback object, codec
 * ids), checks each call's arguments with the DRABETO HL_ERROR_* codes, and hands the camera side
 * to the Java class stubserver.ApCameraStub (a camera named by a setting), which calls the
 * callback object back from its own thread.
 *
 * - hl_p2p_init / hl_p2p_deinit: ok once, HL_ERROR_ALREADY_INITIALIZED / HL_ERROR_NO_INITIALIZED
 *   when called out of turn; deinit ends every session.
 * - hl_p2p_search_lan: callback_search_lan(did, 0) for the camera in reach, then ("", 1).
 * - hl_p2p_connect*: a session handle for the camera in reach, else HL_ERROR_DEVICE_NOT_ONLINE
 *   (the async forms report either through callback_connect_status).
 * - hl_p2p_write on a session: the camera answers a JSON command on channel 0 through
 *   callback_session_data; hl_p2p_close / check on an unknown handle:
 *   HL_ERROR_INVALID_SESSION_HANDLE.
 * - codec calls: ids are kept, but the stand-in has no codec: HL_ERROR_NOT_AVAILABLE.
 *
 * Built by the pom (maven-antrun, execution android-resources) into ${native.dir}.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

/* Codes as declared in com.drabeto.DRABETO. */
#define HL_ERROR_SUCCESSFUL                  0
#define HL_ERROR_NO_INITIALIZED             (-1)
#define HL_ERROR_ALREADY_INITIALIZED        (-2)
#define HL_ERROR_INVALID_ID                 (-4)
#define HL_ERROR_INVALID_PARAMETER          (-5)
#define HL_ERROR_DEVICE_NOT_ONLINE          (-6)
#define HL_ERROR_INVALID_SESSION_HANDLE     (-11)
#define HL_ERROR_USER_CONNECT_BREAK         (-19)
#define HL_ERROR_INVALID_INIT_STRING        (-101)
#define HL_ERROR_DATA_LEN_ZERO              (-104)
#define HL_ERROR_DATA_MAX_2M                (-105)
#define HL_ERROR_NOT_AVAILABLE              (-107)
#define HL_ERROR_PATH_TOO_LENGTH            (-109)
#define HL_ERROR_IS_P2P_CALLBACK_DATA       (-110)
#define HL_ERROR_CODEC_ID_INVALID           (-115)

#define HL_CONNECT_MODE_TCP                 6
#define HL_CONNECT_STATUS_UNKNOW            0
#define HL_CONNECT_STATUS_ONLINE_LAN        1
#define HL_AUDIO_FMT_PCM                    3
#define HL_VIDEO_FMT_MJPG                   2

#define LIB_VERSION      0x01000000     /* 1.0.0.0, one byte a part */
#define CONNECT_MS       200            /* how long an async connect tries before it gives up */
#define MAX_DATA_LEN     (2 * 1024 * 1024)
#define MAX_PATH_LEN     255
#define MAX_CODEC        16

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_initialized;
static unsigned g_generation;        /* raised by deinit: threads of an earlier init stay quiet */
static unsigned g_connect_generation; /* raised by connect_break */
static jobject g_callback;           /* global ref to the DRABETO instance given to set_callback */
static jmethodID g_cb_search_lan;    /* callback_search_lan(String, int) */
static jmethodID g_cb_connect_status; /* callback_connect_status(String, int, int) */
static int g_codec_open[MAX_CODEC];
/* stubserver.ApCameraStub, the camera side, and its static methods */
static jclass g_cam;
static jmethodID g_cam_search, g_cam_connect, g_cam_check, g_cam_close, g_cam_close_all, g_cam_write;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static void sleep_ms(int ms) {
    struct timespec ts;
    ts.tv_sec = ms / 1000;
    ts.tv_nsec = (long) (ms % 1000) * 1000000L;
    nanosleep(&ts, NULL);
}

static int is_initialized(void) {
    int v;
    pthread_mutex_lock(&g_lock);
    v = g_initialized;
    pthread_mutex_unlock(&g_lock);
    return v;
}

/* Work for a library thread: a callback to make once the wait is over. */
struct pending {
    unsigned generation;
    unsigned connect_generation;
    int wait_ms;
    int is_search;          /* 1: callback_search_lan, 0: callback_connect_status */
    char *p2p_id;
    int status;
    int nettype;
};

static void *pending_run(void *arg) {
    struct pending *p = (struct pending *) arg;
    JNIEnv *env = NULL;
    jobject target = NULL;
    jmethodID method = NULL;

    sleep_ms(p->wait_ms);
    if ((*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL) != JNI_OK) {
        free(p->p2p_id);
        free(p);
        return NULL;
    }
    pthread_mutex_lock(&g_lock);
    if (g_initialized && p->generation == g_generation && g_callback != NULL) {
        target = (*env)->NewLocalRef(env, g_callback);
        method = p->is_search ? g_cb_search_lan : g_cb_connect_status;
        if (!p->is_search && p->connect_generation != g_connect_generation) {
            p->status = HL_ERROR_USER_CONNECT_BREAK;
        }
    }
    pthread_mutex_unlock(&g_lock);

    if (target != NULL && method != NULL) {
        jstring id = (*env)->NewStringUTF(env, p->p2p_id != NULL ? p->p2p_id : "");
        if (p->is_search) {
            (*env)->CallVoidMethod(env, target, method, id, (jint) 1);
        } else {
            (*env)->CallVoidMethod(env, target, method, id, (jint) p->status, (jint) p->nettype);
        }
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, id);
        (*env)->DeleteLocalRef(env, target);
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    free(p->p2p_id);
    free(p);
    return NULL;
}

static int start_pending(int is_search, const char *p2p_id, int status, int nettype, int wait_ms) {
    pthread_t thread;
    pthread_attr_t attr;
    int rc;
    struct pending *p = (struct pending *) calloc(1, sizeof(struct pending));
    if (p == NULL) {
        return -1;
    }
    pthread_mutex_lock(&g_lock);
    p->generation = g_generation;
    p->connect_generation = g_connect_generation;
    pthread_mutex_unlock(&g_lock);
    p->is_search = is_search;
    p->status = status;
    p->nettype = nettype;
    p->wait_ms = wait_ms;
    p->p2p_id = p2p_id != NULL ? strdup(p2p_id) : NULL;

    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    rc = pthread_create(&thread, &attr, pending_run, p);
    pthread_attr_destroy(&attr);
    if (rc != 0) {
        free(p->p2p_id);
        free(p);
        return -1;
    }
    return 0;
}

static void set_out_int(JNIEnv *env, jintArray array, jint value) {
    if (array != NULL && (*env)->GetArrayLength(env, array) > 0) {
        (*env)->SetIntArrayRegion(env, array, 0, 1, &value);
    }
}

static void set_out_byte(JNIEnv *env, jbyteArray array, jbyte value) {
    if (array != NULL && (*env)->GetArrayLength(env, array) > 0) {
        (*env)->SetByteArrayRegion(env, array, 0, 1, &value);
    }
}

/* Looked up from a call of the app's thread, whose class loader knows the class. */
static int load_camera(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "stubserver/ApCameraStub");
    if (cls == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    g_cam_search = (*env)->GetStaticMethodID(env, cls, "search", "(Ljava/lang/Object;)I");
    g_cam_connect = (*env)->GetStaticMethodID(env, cls, "connect", "(Ljava/lang/String;)I");
    g_cam_check = (*env)->GetStaticMethodID(env, cls, "check", "(I)I");
    g_cam_close = (*env)->GetStaticMethodID(env, cls, "close", "(I)I");
    g_cam_close_all = (*env)->GetStaticMethodID(env, cls, "closeAll", "()V");
    g_cam_write = (*env)->GetStaticMethodID(env, cls, "write", "(Ljava/lang/Object;II[BI)I");
    if (g_cam_search == NULL || g_cam_connect == NULL || g_cam_check == NULL || g_cam_close == NULL
            || g_cam_close_all == NULL || g_cam_write == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    g_cam = (jclass) (*env)->NewGlobalRef(env, cls);
    return 0;
}

/* A static int method of the camera; an exception it throws counts as HL_ERROR_NOT_AVAILABLE. */
static int cam_result(JNIEnv *env, jint rc) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        return HL_ERROR_NOT_AVAILABLE;
    }
    return rc;
}

static jobject callback_ref(JNIEnv *env) {
    jobject ref;
    pthread_mutex_lock(&g_lock);
    ref = g_callback == NULL ? NULL : (*env)->NewLocalRef(env, g_callback);
    pthread_mutex_unlock(&g_lock);
    return ref;
}

/* ---- library ---- */

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1init(JNIEnv *env, jclass cls,
        jstring init_str, jint local_port, jint max_session, jint thread_cnt, jint log_level) {
    (void) cls; (void) log_level;
    if (init_str == NULL || (*env)->GetStringUTFLength(env, init_str) == 0) {
        return HL_ERROR_INVALID_INIT_STRING;
    }
    if (local_port < 0 || local_port > 65535 || max_session <= 0 || thread_cnt <= 0) {
        return HL_ERROR_INVALID_PARAMETER;
    }
    if (g_cam == NULL && load_camera(env) != 0) {
        return HL_ERROR_NOT_AVAILABLE;
    }
    pthread_mutex_lock(&g_lock);
    if (g_initialized) {
        pthread_mutex_unlock(&g_lock);
        return HL_ERROR_ALREADY_INITIALIZED;
    }
    g_initialized = 1;
    pthread_mutex_unlock(&g_lock);
    return HL_ERROR_SUCCESSFUL;
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1deinit(JNIEnv *env, jclass cls) {
    (void) cls;
    pthread_mutex_lock(&g_lock);
    if (!g_initialized) {
        pthread_mutex_unlock(&g_lock);
        return HL_ERROR_NO_INITIALIZED;
    }
    g_initialized = 0;
    g_generation++;
    memset(g_codec_open, 0, sizeof(g_codec_open));
    pthread_mutex_unlock(&g_lock);
    (*env)->CallStaticVoidMethod(env, g_cam, g_cam_close_all);
    cam_result(env, 0);
    return HL_ERROR_SUCCESSFUL;
}

/* Keeps the DRABETO instance; every callback goes to it, from a library thread. */
JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1set_1callback(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID search = (*env)->GetMethodID(env, cls, "callback_search_lan", "(Ljava/lang/String;I)V");
    jmethodID status = search == NULL ? NULL
            : (*env)->GetMethodID(env, cls, "callback_connect_status", "(Ljava/lang/String;II)V");
    jobject ref;
    if (search == NULL || status == NULL) {
        (*env)->ExceptionClear(env);
        return HL_ERROR_INVALID_PARAMETER;
    }
    ref = (*env)->NewGlobalRef(env, thiz);
    pthread_mutex_lock(&g_lock);
    if (g_callback != NULL) {
        (*env)->DeleteGlobalRef(env, g_callback);
    }
    g_callback = ref;
    g_cb_search_lan = search;
    g_cb_connect_status = status;
    pthread_mutex_unlock(&g_lock);
    return HL_ERROR_SUCCESSFUL;
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1get_1version(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return LIB_VERSION;
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1get_1session_1count(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    if (!is_initialized()) {
        return HL_ERROR_NO_INITIALIZED;
    }
    return 0;
}

/* ---- search and connect ---- */

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1search_1lan(JNIEnv *env, jclass cls) {
    jobject target;
    int rc;
    (void) cls;
    if (!is_initialized()) {
        return HL_ERROR_NO_INITIALIZED;
    }
    target = callback_ref(env);
    if (target == NULL) {
        return HL_ERROR_INVALID_PARAMETER;
    }
    rc = cam_result(env, (*env)->CallStaticIntMethod(env, g_cam, g_cam_search, target));
    (*env)->DeleteLocalRef(env, target);
    return rc;
}

static int cam_connect(JNIEnv *env, jstring p2p_id) {
    return cam_result(env, (*env)->CallStaticIntMethod(env, g_cam, g_cam_connect, p2p_id));
}

static int check_connect(JNIEnv *env, jstring p2p_id, jint mode, jbyteArray nettype) {
    if (!is_initialized()) {
        return HL_ERROR_NO_INITIALIZED;
    }
    if (p2p_id == NULL || (*env)->GetStringUTFLength(env, p2p_id) == 0) {
        return HL_ERROR_INVALID_ID;
    }
    if (mode < 0 || mode > HL_CONNECT_MODE_TCP) {
        return HL_ERROR_INVALID_PARAMETER;
    }
    set_out_byte(env, nettype, (jbyte) HL_CONNECT_STATUS_UNKNOW);
    return HL_ERROR_SUCCESSFUL;
}

static int connect_async(JNIEnv *env, jstring p2p_id, jint mode, jbyteArray nettype) {
    const char *id;
    int rc = check_connect(env, p2p_id, mode, nettype);
    if (rc != HL_ERROR_SUCCESSFUL) {
        return rc;
    }
    rc = cam_connect(env, p2p_id);
    id = (*env)->GetStringUTFChars(env, p2p_id, NULL);
    rc = start_pending(0, id, rc, rc >= 0 ? HL_CONNECT_STATUS_ONLINE_LAN : HL_CONNECT_STATUS_UNKNOW, CONNECT_MS);
    (*env)->ReleaseStringUTFChars(env, p2p_id, id);
    return rc == 0 ? HL_ERROR_SUCCESSFUL : HL_ERROR_NOT_AVAILABLE;
}

/* Returns a session handle (>= 0) or an error. */
JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1connect(JNIEnv *env, jclass cls,
        jstring p2p_id, jint mode, jbyteArray nettype) {
    int rc = check_connect(env, p2p_id, mode, nettype);
    (void) cls;
    if (rc != HL_ERROR_SUCCESSFUL) {
        return rc;
    }
    rc = cam_connect(env, p2p_id);
    if (rc >= 0) {
        set_out_byte(env, nettype, (jbyte) HL_CONNECT_STATUS_ONLINE_LAN);
    }
    return rc;
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1connect_1async(JNIEnv *env, jclass cls,
        jstring p2p_id, jint mode, jbyteArray nettype) {
    (void) cls;
    return connect_async(env, p2p_id, mode, nettype);
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1connect_1by_1server(JNIEnv *env, jclass cls,
        jstring p2p_id, jint mode, jstring p2p_ip, jbyteArray nettype) {
    int rc;
    (void) cls;
    if (p2p_ip == NULL) {
        return is_initialized() ? HL_ERROR_INVALID_PARAMETER : HL_ERROR_NO_INITIALIZED;
    }
    rc = check_connect(env, p2p_id, mode, nettype);
    if (rc != HL_ERROR_SUCCESSFUL) {
        return rc;
    }
    rc = cam_connect(env, p2p_id);
    if (rc >= 0) {
        set_out_byte(env, nettype, (jbyte) HL_CONNECT_STATUS_ONLINE_LAN);
    }
    return rc;
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1connect_1by_1server_1async(JNIEnv *env, jclass cls,
        jstring p2p_id, jint mode, jstring p2p_ip, jbyteArray nettype) {
    (void) cls;
    if (p2p_ip == NULL) {
        return is_initialized() ? HL_ERROR_INVALID_PARAMETER : HL_ERROR_NO_INITIALIZED;
    }
    return connect_async(env, p2p_id, mode, nettype);
}

/* Stops the async connects under way: each then reports HL_ERROR_USER_CONNECT_BREAK. */
JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1connect_1break(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    pthread_mutex_lock(&g_lock);
    if (!g_initialized) {
        pthread_mutex_unlock(&g_lock);
        return HL_ERROR_NO_INITIALIZED;
    }
    g_connect_generation++;
    pthread_mutex_unlock(&g_lock);
    return HL_ERROR_SUCCESSFUL;
}

/* ---- sessions: the camera keeps them ---- */

static int check_session(JNIEnv *env, jint session_handle) {
    if (!is_initialized()) {
        return HL_ERROR_NO_INITIALIZED;
    }
    return cam_result(env, (*env)->CallStaticIntMethod(env, g_cam, g_cam_check, session_handle));
}

static int close_session(JNIEnv *env, jint session_handle) {
    if (!is_initialized()) {
        return HL_ERROR_NO_INITIALIZED;
    }
    return cam_result(env, (*env)->CallStaticIntMethod(env, g_cam, g_cam_close, session_handle));
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1close(JNIEnv *env, jclass cls, jint session_handle) {
    (void) cls;
    return close_session(env, session_handle);
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1force_1close(JNIEnv *env, jclass cls, jint session_handle) {
    (void) cls;
    return close_session(env, session_handle);
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1check(JNIEnv *env, jclass cls, jint session_handle) {
    (void) cls;
    return check_session(env, session_handle);
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1write(JNIEnv *env, jclass cls, jint session_handle,
        jint channel, jbyteArray data, jint data_len, jboolean safe_transfer) {
    (void) cls; (void) safe_transfer;
    if (!is_initialized()) {
        return HL_ERROR_NO_INITIALIZED;
    }
    if (data == NULL || channel < 0 || data_len > (*env)->GetArrayLength(env, data)) {
        return HL_ERROR_INVALID_PARAMETER;
    }
    if (data_len <= 0) {
        return HL_ERROR_DATA_LEN_ZERO;
    }
    if (data_len > MAX_DATA_LEN) {
        return HL_ERROR_DATA_MAX_2M;
    }
    {
        jobject target = callback_ref(env);
        int rc = cam_result(env, (*env)->CallStaticIntMethod(env, g_cam, g_cam_write, target, session_handle,
                                                             channel, data, data_len));
        if (target != NULL) {
            (*env)->DeleteLocalRef(env, target);
        }
        return rc;
    }
}

static int read_session(JNIEnv *env, jint session_handle, jint channel, jbyteArray out_data,
                        jintArray out_data_len, jint out_data_max_len) {
    int callbacks;
    set_out_int(env, out_data_len, 0);
    if (!is_initialized()) {
        return HL_ERROR_NO_INITIALIZED;
    }
    if (out_data == NULL || out_data_len == NULL || channel < 0 || out_data_max_len <= 0) {
        return HL_ERROR_INVALID_PARAMETER;
    }
    pthread_mutex_lock(&g_lock);
    callbacks = g_callback != NULL;
    pthread_mutex_unlock(&g_lock);
    /* With the callback set, data is handed to callback_session_data, not read. */
    if (callbacks) {
        return HL_ERROR_IS_P2P_CALLBACK_DATA;
    }
    return check_session(env, session_handle);
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1read(JNIEnv *env, jclass cls, jint session_handle,
        jint channel, jbyteArray out_data, jintArray out_data_len, jint out_data_max_len) {
    (void) cls;
    return read_session(env, session_handle, channel, out_data, out_data_len, out_data_max_len);
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1read_1tcp(JNIEnv *env, jclass cls, jint session_handle,
        jint channel, jbyteArray out_data, jintArray out_data_len, jint out_data_max_len) {
    (void) cls;
    return read_session(env, session_handle, channel, out_data, out_data_len, out_data_max_len);
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1read_1break(JNIEnv *env, jclass cls,
        jint session_handle, jint channel) {
    (void) cls; (void) channel;
    return check_session(env, session_handle);
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1check_1buffer(JNIEnv *env, jclass cls, jint session_handle,
        jint channel, jintArray reserve, jintArray pending) {
    (void) cls; (void) channel;
    set_out_int(env, reserve, 0);
    set_out_int(env, pending, 0);
    return check_session(env, session_handle);
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1p2p_1clear_1local_1buffer(JNIEnv *env, jclass cls,
        jint session_handle, jint channel, jint clear) {
    (void) cls; (void) channel; (void) clear;
    return check_session(env, session_handle);
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1cloud_1download(JNIEnv *env, jclass cls, jint session_handle,
        jstring p2p_id, jint flag, jstring url_str, jstring file_path, jstring user_name, jstring passwd,
        jstring re_serv) {
    (void) cls; (void) p2p_id; (void) flag; (void) user_name; (void) passwd; (void) re_serv;
    if (!is_initialized()) {
        return HL_ERROR_NO_INITIALIZED;
    }
    if (url_str == NULL || file_path == NULL) {
        return HL_ERROR_INVALID_PARAMETER;
    }
    if ((*env)->GetStringUTFLength(env, file_path) > MAX_PATH_LEN) {
        return HL_ERROR_PATH_TOO_LENGTH;
    }
    return check_session(env, session_handle);
}

/* ---- codec (ids are kept; there is no codec) ---- */

static int check_codec(jint codec_id) {
    int open;
    if (codec_id < 0 || codec_id >= MAX_CODEC) {
        return HL_ERROR_CODEC_ID_INVALID;
    }
    pthread_mutex_lock(&g_lock);
    open = g_codec_open[codec_id];
    pthread_mutex_unlock(&g_lock);
    return open ? HL_ERROR_SUCCESSFUL : HL_ERROR_CODEC_ID_INVALID;
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1codec_1init(JNIEnv *env, jclass cls, jint codec_id,
        jint audio_format, jint video_format, jint byte_per_sample, jint channel) {
    (void) env; (void) cls;
    if (codec_id < 0 || codec_id >= MAX_CODEC) {
        return HL_ERROR_CODEC_ID_INVALID;
    }
    if (audio_format < 0 || audio_format > HL_AUDIO_FMT_PCM || video_format < 0
            || video_format > HL_VIDEO_FMT_MJPG || byte_per_sample <= 0 || channel <= 0) {
        return HL_ERROR_INVALID_PARAMETER;
    }
    pthread_mutex_lock(&g_lock);
    g_codec_open[codec_id] = 1;
    pthread_mutex_unlock(&g_lock);
    return HL_ERROR_SUCCESSFUL;
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1codec_1deinit(JNIEnv *env, jclass cls, jint codec_id) {
    int rc = check_codec(codec_id);
    (void) env; (void) cls;
    if (rc == HL_ERROR_SUCCESSFUL) {
        pthread_mutex_lock(&g_lock);
        g_codec_open[codec_id] = 0;
        pthread_mutex_unlock(&g_lock);
    }
    return rc;
}

static int codec_call(JNIEnv *env, jint codec_id, jbyteArray in_data, jint in_data_len, jintArray out_data_len) {
    int rc;
    set_out_int(env, out_data_len, 0);
    rc = check_codec(codec_id);
    if (rc != HL_ERROR_SUCCESSFUL) {
        return rc;
    }
    if (in_data == NULL || in_data_len <= 0 || in_data_len > (*env)->GetArrayLength(env, in_data)) {
        return HL_ERROR_INVALID_PARAMETER;
    }
    return HL_ERROR_NOT_AVAILABLE;
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1codec_1audio_1encode(JNIEnv *env, jclass cls, jint codec_id,
        jbyteArray in_data, jint in_data_len, jint in_audio_format, jbyteArray out_data, jint out_data_max_len,
        jintArray out_data_len) {
    (void) cls; (void) in_audio_format; (void) out_data; (void) out_data_max_len;
    return codec_call(env, codec_id, in_data, in_data_len, out_data_len);
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1codec_1audio_1decode(JNIEnv *env, jclass cls, jint codec_id,
        jbyteArray in_data, jint in_data_len, jint out_audio_format, jbyteArray out_data, jint out_data_max_len,
        jintArray out_data_len) {
    (void) cls; (void) out_audio_format; (void) out_data; (void) out_data_max_len;
    return codec_call(env, codec_id, in_data, in_data_len, out_data_len);
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1codec_1video_1decode(JNIEnv *env, jclass cls, jint codec_id,
        jbyteArray in_data, jint in_data_len, jint out_video_format, jbyteArray out_data, jint out_data_max_len,
        jintArray out_data_len, jint out_data_exp_size, jintArray out_width, jintArray out_height) {
    (void) cls; (void) out_video_format; (void) out_data; (void) out_data_max_len; (void) out_data_exp_size;
    set_out_int(env, out_width, 0);
    set_out_int(env, out_height, 0);
    return codec_call(env, codec_id, in_data, in_data_len, out_data_len);
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1codec_1record_1start(JNIEnv *env, jclass cls, jint codec_id,
        jstring path_name, jint video_format, jint audio_format) {
    int rc = check_codec(codec_id);
    (void) cls; (void) video_format; (void) audio_format;
    if (rc != HL_ERROR_SUCCESSFUL) {
        return rc;
    }
    if (path_name == NULL) {
        return HL_ERROR_INVALID_PARAMETER;
    }
    if ((*env)->GetStringUTFLength(env, path_name) > MAX_PATH_LEN) {
        return HL_ERROR_PATH_TOO_LENGTH;
    }
    return HL_ERROR_NOT_AVAILABLE;
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1codec_1record_1stop(JNIEnv *env, jclass cls, jint codec_id) {
    int rc = check_codec(codec_id);
    (void) env; (void) cls;
    return rc != HL_ERROR_SUCCESSFUL ? rc : HL_ERROR_NOT_AVAILABLE;
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1codec_1record_1write_1video(JNIEnv *env, jclass cls,
        jint codec_id, jbyteArray data, jint data_len, jint pts, jint key_flag) {
    (void) cls; (void) pts; (void) key_flag;
    return codec_call(env, codec_id, data, data_len, NULL);
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1codec_1record_1write_1audio(JNIEnv *env, jclass cls,
        jint codec_id, jbyteArray data, jint data_len, jint pts) {
    (void) cls; (void) pts;
    return codec_call(env, codec_id, data, data_len, NULL);
}

JNIEXPORT jint JNICALL Java_com_drabeto_DRABETO_hl_1codec_1take_1picture(JNIEnv *env, jclass cls,
        jstring path_name, jbyteArray data, jint data_len, jint key_flag, jint width, jint heigh) {
    (void) cls; (void) key_flag;
    if (path_name == NULL || data == NULL || data_len <= 0 || width <= 0 || heigh <= 0
            || data_len > (*env)->GetArrayLength(env, data)) {
        return HL_ERROR_INVALID_PARAMETER;
    }
    if ((*env)->GetStringUTFLength(env, path_name) > MAX_PATH_LEN) {
        return HL_ERROR_PATH_TOO_LENGTH;
    }
    return HL_ERROR_NOT_AVAILABLE;
}

/* The stand-in has no cipher of its own: strings pass through as they are. */
JNIEXPORT jstring JNICALL Java_com_drabeto_DRABETO_hl_1encrypt(JNIEnv *env, jclass cls, jstring str) {
    (void) env; (void) cls;
    return str;
}

JNIEXPORT jstring JNICALL Java_com_drabeto_DRABETO_hl_1decrypt(JNIEnv *env, jclass cls, jstring str) {
    (void) env; (void) cls;
    return str;
}
