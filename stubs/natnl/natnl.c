/*
 * Stand-in for the natnl tunnel library, libnatnl-1.7.5.0.so, that com.teltario.natapi.NatNativeAPI
 * loads. It implements the native methods lib.relay.RelayInterface calls and reports each call's
 * result (the lib.relay.Natnl_Event codes NatCb waits for) to the NatCallback given to NatLibInit,
 * through the method its CBNAME field names, from a thread of its own attached to the JVM, as the
 * real library does. It opens no tunnel: the tunnel's far end stand-in already listens on the
 * mapped local port, and a call succeeds only while something answers there.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define NATNL_TNL_EVENT_INIT_OK			60100
#define NATNL_TNL_EVENT_INIT_FAILED		60101
#define NATNL_TNL_EVENT_DEINIT_OK		60102
#define NATNL_TNL_EVENT_MAKECALL_OK		60104
#define NATNL_TNL_EVENT_MAKECALL_FAILED	60105
#define NATNL_TNL_EVENT_HANGUP_OK		60106

static JavaVM *vm;
static jobject callback;	/* global reference to the NatCallback of NatLibInit */
static pthread_mutex_t cb_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t deliver_lock = PTHREAD_MUTEX_INITIALIZER;

struct event
{
	jobject cb;
	int code;
	const char *text;
	int inst_id;
	int call_id;
};

static void set_int( JNIEnv *env, jobject obj, const char *name, int value )
{
	jfieldID fid = (*env)->GetFieldID( env, (*env)->GetObjectClass( env, obj ), name, "I" );
	(*env)->SetIntField( env, obj, fid, value );
}

static void set_str( JNIEnv *env, jobject obj, const char *name, const char *value )
{
	jfieldID fid = (*env)->GetFieldID( env, (*env)->GetObjectClass( env, obj ), name, "Ljava/lang/String;" );
	(*env)->SetObjectField( env, obj, fid, (*env)->NewStringUTF( env, value ) );
}

/* Fills the callback's fields and calls the method named in CBNAME, one event at a time. */
static void *deliver( void *arg )
{
	struct event *ev = arg;
	JNIEnv *env;
	int ok = ev->code % 2 == 0;	/* each OK code is even, its FAILED code the next odd one */

	if ( (*vm)->AttachCurrentThreadAsDaemon( vm, (void **) &env, NULL ) != JNI_OK )
		return NULL;
	pthread_mutex_lock( &deliver_lock );
	set_int( env, ev->cb, "event_code", ev->code );
	set_str( env, ev->cb, "event_text", ev->text );
	set_int( env, ev->cb, "status_code", ok ? 0 : 1 );
	set_str( env, ev->cb, "status_text", ok ? "OK" : "FAILED" );
	set_int( env, ev->cb, "inst_id", ev->inst_id );
	set_int( env, ev->cb, "call_id", ev->call_id );
	set_str( env, ev->cb, "CallerSDKVersion", "1.7.5.0" );
	set_str( env, ev->cb, "CalleeSDKVersion", "1.7.5.0" );

	jclass cls = (*env)->GetObjectClass( env, ev->cb );
	jfieldID fid = (*env)->GetFieldID( env, cls, "CBNAME", "Ljava/lang/String;" );
	jstring jname = (*env)->GetObjectField( env, ev->cb, fid );
	const char *name = (*env)->GetStringUTFChars( env, jname, NULL );
	jmethodID mid = (*env)->GetMethodID( env, cls, name, "()V" );
	(*env)->ReleaseStringUTFChars( env, jname, name );
	if ( mid != NULL )
		(*env)->CallVoidMethod( env, ev->cb, mid );
	if ( (*env)->ExceptionCheck( env ) )
	{
		(*env)->ExceptionDescribe( env );
		(*env)->ExceptionClear( env );
	}
	pthread_mutex_unlock( &deliver_lock );

	(*env)->DeleteGlobalRef( env, ev->cb );
	free( ev );
	(*vm)->DetachCurrentThread( vm );
	return NULL;
}

/* Reports an event to the current callback from a new thread; -1 before NatLibInit. */
static int post( JNIEnv *env, int code, const char *text, int inst_id, int call_id )
{
	pthread_t th;
	struct event *ev = malloc( sizeof( struct event ) );

	pthread_mutex_lock( &cb_lock );
	ev->cb = callback != NULL ? (*env)->NewGlobalRef( env, callback ) : NULL;
	pthread_mutex_unlock( &cb_lock );
	if ( ev->cb == NULL )
	{
		free( ev );
		return -1;
	}
	ev->code = code;
	ev->text = text;
	ev->inst_id = inst_id;
	ev->call_id = call_id;
	if ( pthread_create( &th, NULL, deliver, ev ) != 0 )
	{
		(*env)->DeleteGlobalRef( env, ev->cb );
		free( ev );
		return -1;
	}
	pthread_detach( th );
	return 0;
}

JNIEXPORT jint JNICALL JNI_OnLoad( JavaVM *jvm, void *reserved )
{
	vm = jvm;
	return JNI_VERSION_1_6;
}

static const char *get_str( JNIEnv *env, jobject obj, const char *name, char *buf, size_t size )
{
	jfieldID fid = (*env)->GetFieldID( env, (*env)->GetObjectClass( env, obj ), name, "Ljava/lang/String;" );
	jstring s = (*env)->GetObjectField( env, obj, fid );

	buf[0] = '\0';
	if ( s != NULL )
	{
		const char *c = (*env)->GetStringUTFChars( env, s, NULL );
		strncpy( buf, c, size - 1 );
		buf[size - 1] = '\0';
		(*env)->ReleaseStringUTFChars( env, s, c );
	}
	return buf;
}

/* Whether something listens on 127.0.0.1 at the local port of the first mapping. */
static int far_end_answers( JNIEnv *env, jobjectArray mapping )
{
	char lport[16];
	struct sockaddr_in sa;
	int fd, ok;

	if ( mapping == NULL || (*env)->GetArrayLength( env, mapping ) == 0 )
		return 0;
	jobject port = (*env)->GetObjectArrayElement( env, mapping, 0 );
	if ( port == NULL || atoi( get_str( env, port, "lport", lport, sizeof( lport ) ) ) <= 0 )
		return 0;
	memset( &sa, 0, sizeof( sa ) );
	sa.sin_family = AF_INET;
	sa.sin_port = htons( atoi( lport ) );
	sa.sin_addr.s_addr = htonl( INADDR_LOOPBACK );
	fd = socket( AF_INET, SOCK_STREAM, 0 );
	ok = fd >= 0 && connect( fd, (struct sockaddr *) &sa, sizeof( sa ) ) == 0;
	if ( fd >= 0 )
		close( fd );
	return ok;
}

JNIEXPORT jint JNICALL Java_com_teltario_natapi_NatNativeAPI_NatSetCfg( JNIEnv *env, jobject self, jobject config )
{
	return config != NULL ? 0 : -1;
}

/* Registers the device: it succeeds when the config carries a device id and password. */
JNIEXPORT jint JNICALL Java_com_teltario_natapi_NatNativeAPI_NatLibInit( JNIEnv *env, jobject self, jobject cb, jobject config )
{
	char id[256], pwd[256];
	int ok;

	if ( cb == NULL || config == NULL )
		return -1;
	pthread_mutex_lock( &cb_lock );
	if ( callback != NULL )
		(*env)->DeleteGlobalRef( env, callback );
	callback = (*env)->NewGlobalRef( env, cb );
	pthread_mutex_unlock( &cb_lock );
	ok = *get_str( env, config, "device_id", id, sizeof( id ) ) && *get_str( env, config, "device_pwd", pwd, sizeof( pwd ) );
	return post( env, ok ? NATNL_TNL_EVENT_INIT_OK : NATNL_TNL_EVENT_INIT_FAILED, ok ? "init ok" : "init failed", 0, -1 );
}

JNIEXPORT jint JNICALL Java_com_teltario_natapi_NatNativeAPI_NatMakeCall__Ljava_lang_String_2Ljava_lang_String_2II_3Lcom_teltario_natapi_SrvPort_2( JNIEnv *env, jobject self, jstring callerId, jstring calleeId, jint instance_id, jint call_id, jobjectArray mapping )
{
	int ok = calleeId != NULL && far_end_answers( env, mapping );

	return post( env, ok ? NATNL_TNL_EVENT_MAKECALL_OK : NATNL_TNL_EVENT_MAKECALL_FAILED, ok ? "call confirmed" : "call failed", instance_id, call_id );
}

JNIEXPORT jint JNICALL Java_com_teltario_natapi_NatNativeAPI_NatTunnelPort__IIILcom_teltario_natapi_NatConfig_2( JNIEnv *env, jobject self, jint call_id, jint type, jint internal_port, jobject config )
{
	return config != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_teltario_natapi_NatNativeAPI_NatHangupcall__I( JNIEnv *env, jobject self, jint call_id )
{
	return post( env, NATNL_TNL_EVENT_HANGUP_OK, "hangup ok", 0, call_id );
}

/* Unregisters: the deinit event is the last the callback receives. */
JNIEXPORT jint JNICALL Java_com_teltario_natapi_NatNativeAPI_NatDeinit__( JNIEnv *env, jobject self )
{
	int ret = post( env, NATNL_TNL_EVENT_DEINIT_OK, "deinit ok", 0, -1 );

	pthread_mutex_lock( &cb_lock );
	if ( callback != NULL )
		(*env)->DeleteGlobalRef( env, callback );
	callback = NULL;
	pthread_mutex_unlock( &cb_lock );
	return ret;
}
