/*
 * Stand-in for the game's native engine (libror1). There is no engine and no OpenGL here: each JNI
 * function keeps what it is told and prints one line per call. nativeValidateResource accepts an
 * existing, non-empty file.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <stdarg.h>
#include <sys/stat.h>

#define CLS(name) Java_com_lanmenix_roadsofrome1_GLActivity_##name

static char data_dir[1024], locale[64], async_name[128], async_value[512];
static int width, height, last_key, last_unicode, paused, frames;

static void copy(JNIEnv *env, jstring from, char *to, size_t size) {
  const char *s = from ? (*env)->GetStringUTFChars(env, from, NULL) : NULL;
  snprintf(to, size, "%s", s ? s : "");
  if (s) (*env)->ReleaseStringUTFChars(env, from, s);
}

static void say(const char *fmt, ...) {
  va_list ap;
  va_start(ap, fmt);
  printf("[engine] ");
  vprintf(fmt, ap);
  printf("\n");
  fflush(stdout);
  va_end(ap);
}

JNIEXPORT void JNICALL CLS(nativeInit)(JNIEnv *env, jclass c, jstring dir, jstring loc) {
  copy(env, dir, data_dir, sizeof data_dir);
  copy(env, loc, locale, sizeof locale);
  say("init data=%s locale=%s", data_dir, locale);
}

JNIEXPORT void JNICALL CLS(nativeResize)(JNIEnv *env, jclass c, jint w, jint h) {
  width = w;
  height = h;
  say("resize %dx%d", w, h);
}

JNIEXPORT void JNICALL CLS(nativeRender)(JNIEnv *env, jclass c) {
  say("render frame %d", ++frames);
}

JNIEXPORT void JNICALL CLS(nativeTouch)(JNIEnv *env, jclass c, jint action, jint count, jintArray ids, jintArray xs, jintArray ys) {
  jint id[16] = {0}, x[16] = {0}, y[16] = {0};
  int n = count < 16 ? count : 16;
  if (n > 0) {
    (*env)->GetIntArrayRegion(env, ids, 0, n, id);
    (*env)->GetIntArrayRegion(env, xs, 0, n, x);
    (*env)->GetIntArrayRegion(env, ys, 0, n, y);
  }
  say("touch action=%d count=%d first id=%d at %d,%d", action, count, id[0], x[0], y[0]);
}

JNIEXPORT void JNICALL CLS(nativeScaleBegin)(JNIEnv *env, jclass c, jfloat s, jfloat fx, jfloat fy) {
  say("scale begin %.3f at %.1f,%.1f", s, fx, fy);
}

JNIEXPORT void JNICALL CLS(nativeScale)(JNIEnv *env, jclass c, jfloat s, jfloat fx, jfloat fy) {
  say("scale %.3f at %.1f,%.1f", s, fx, fy);
}

JNIEXPORT void JNICALL CLS(nativeScaleEnd)(JNIEnv *env, jclass c) {
  say("scale end");
}

JNIEXPORT void JNICALL CLS(nativeKeyEvent)(JNIEnv *env, jclass c, jint key, jint unicode) {
  last_key = key;
  last_unicode = unicode;
  say("key %d char %d", key, unicode);
}

JNIEXPORT void JNICALL CLS(nativeStop)(JNIEnv *env, jclass c) {
  say("stop");
}

JNIEXPORT void JNICALL CLS(nativePause)(JNIEnv *env, jclass c) {
  paused = 1;
  say("pause");
}

JNIEXPORT void JNICALL CLS(nativeResume)(JNIEnv *env, jclass c) {
  paused = 0;
  say("resume");
}

JNIEXPORT void JNICALL CLS(nativeRecreate)(JNIEnv *env, jclass c) {
  say("recreate");
}

JNIEXPORT void JNICALL CLS(nativeAsyncResult)(JNIEnv *env, jclass c, jstring name, jstring value) {
  copy(env, name, async_name, sizeof async_name);
  copy(env, value, async_value, sizeof async_value);
  say("async result %s=%s", async_name, async_value);
}

JNIEXPORT jboolean JNICALL CLS(nativeValidateResource)(JNIEnv *env, jclass c, jstring file) {
  char path[1024];
  struct stat st;
  copy(env, file, path, sizeof path);
  jboolean valid = stat(path, &st) == 0 && S_ISREG(st.st_mode) && st.st_size > 0;
  say("validate %s -> %s", path, valid ? "valid" : "invalid");
  return valid;
}
