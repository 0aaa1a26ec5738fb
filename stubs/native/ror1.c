/*
 * Stand-in for the game's native engine (libror1). There is no engine and no OpenGL here: each JNI
 * function keeps what it is told and prints one line per call. nativeValidateResource accepts an
 * existing, non-empty file. What it keeps can be read back through EngineRecord (a Java class
 * among the tests).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <stdarg.h>
#include <sys/stat.h>

#define CLS(name) Java_com_lanmenix_roadsofrome1_GLActivity_##name

static char data_dir[1024], locale[64], async_name[128], async_value[512];
static char touch[512], scale[128];
static int width, height, last_key, last_unicode, paused, frames;
static int pauses, resumes, stops, recreates, scale_begins, scales, scale_ends;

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
  int len = snprintf(touch, sizeof touch, "%d %d", action, count);
  for (int i = 0; i < n && len < (int) sizeof touch; i++)
    len += snprintf(touch + len, sizeof touch - len, " %d:%d,%d", id[i], x[i], y[i]);
  say("touch %s", touch);
}

JNIEXPORT void JNICALL CLS(nativeScaleBegin)(JNIEnv *env, jclass c, jfloat s, jfloat fx, jfloat fy) {
  scale_begins++;
  snprintf(scale, sizeof scale, "%.2f %.0f,%.0f", s, fx, fy);
  say("scale begin %s", scale);
}

JNIEXPORT void JNICALL CLS(nativeScale)(JNIEnv *env, jclass c, jfloat s, jfloat fx, jfloat fy) {
  scales++;
  snprintf(scale, sizeof scale, "%.2f %.0f,%.0f", s, fx, fy);
  say("scale %s", scale);
}

JNIEXPORT void JNICALL CLS(nativeScaleEnd)(JNIEnv *env, jclass c) {
  scale_ends++;
  say("scale end");
}

JNIEXPORT void JNICALL CLS(nativeKeyEvent)(JNIEnv *env, jclass c, jint key, jint unicode) {
  last_key = key;
  last_unicode = unicode;
  say("key %d char %d", key, unicode);
}

JNIEXPORT void JNICALL CLS(nativeStop)(JNIEnv *env, jclass c) {
  stops++;
  say("stop");
}

JNIEXPORT void JNICALL CLS(nativePause)(JNIEnv *env, jclass c) {
  paused = 1;
  pauses++;
  say("pause");
}

JNIEXPORT void JNICALL CLS(nativeResume)(JNIEnv *env, jclass c) {
  paused = 0;
  resumes++;
  say("resume");
}

JNIEXPORT void JNICALL CLS(nativeRecreate)(JNIEnv *env, jclass c) {
  recreates++;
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

/* EngineRecord.get(what): what the engine was told, as text. */
JNIEXPORT jstring JNICALL Java_com_lanmenix_roadsofrome1_EngineRecord_get(JNIEnv *env, jclass c, jstring what) {
  char key[32], out[1200] = "";
  copy(env, what, key, sizeof key);
  if (!strcmp(key, "init")) snprintf(out, sizeof out, "%s %s", data_dir, locale);
  else if (!strcmp(key, "size")) snprintf(out, sizeof out, "%dx%d", width, height);
  else if (!strcmp(key, "frames")) snprintf(out, sizeof out, "%d", frames);
  else if (!strcmp(key, "recreates")) snprintf(out, sizeof out, "%d", recreates);
  else if (!strcmp(key, "touch")) snprintf(out, sizeof out, "%s", touch);
  else if (!strcmp(key, "scale")) snprintf(out, sizeof out, "%d %d %d %s", scale_begins, scales, scale_ends, scale);
  else if (!strcmp(key, "key")) snprintf(out, sizeof out, "%d %d", last_key, last_unicode);
  else if (!strcmp(key, "lifecycle")) snprintf(out, sizeof out, "%d %d %d %s", pauses, resumes, stops, paused ? "paused" : "running");
  else if (!strcmp(key, "async")) snprintf(out, sizeof out, "%s=%s", async_name, async_value);
  return (*env)->NewStringUTF(env, out);
}
