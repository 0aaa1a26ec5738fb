/*
 * Stand-in for the cross-promo native library libNativeLibAndroid: a plain replacement written
 * from its Java callers (CrossPromoActivity, GeneralActivity, NativeHelper). It fetches nothing:
 * it reads the catalog that the cross-promo server would have delivered into the destination
 * folder, a text file "catalog.txt" of this stand-in's own format, one game a line:
 *
 *     id|title|icon file|icon type|store URL|banner file|banner type
 *
 * (a game without a banner leaves the two banner fields empty or out; titles hold no ','; blank
 * lines and lines starting with '#' are skipped). The images lie beside it as <file>.<type>.
 * nativeInit and nativeUpdateInfo hand the lists to CrossPromoActivity.nativeInputInfo;
 * nativeGetModelID serves the entries one after another (cycling; -1 when there is none) and the
 * getters return the fields of the entry it last returned. GeneralActivity.nativeInit and
 * NativeHelper.init are handed a context that nothing here needs.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CATALOG_FILE "catalog.txt"
#define NFIELDS 6

/* fields: title, icon file, icon type, store URL, banner file, banner type */
typedef struct {
	int id;
	char *f[NFIELDS];
} entry_t;

enum { F_TITLE, F_FILE, F_TYPE, F_STORE, F_BANNER, F_BANNER_TYPE };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *dest_path;
static entry_t *entries;
static int count, next_entry;
static entry_t current = { -1, { 0 } };

static char *dup_str(const char *s)
{
	char *d = malloc(strlen(s) + 1);
	strcpy(d, s);
	return d;
}

static void free_entry(entry_t *e)
{
	int i;
	for (i = 0; i < NFIELDS; i++) {
		free(e->f[i]);
		e->f[i] = NULL;
	}
	e->id = -1;
}

static void copy_entry(entry_t *to, const entry_t *from)
{
	int i;
	free_entry(to);
	to->id = from->id;
	for (i = 0; i < NFIELDS; i++)
		to->f[i] = dup_str(from->f[i]);
}

/* Appends s to the growing buffer *buf. */
static void append(char **buf, size_t *len, const char *s)
{
	size_t n = strlen(s);
	*buf = realloc(*buf, *len + n + 1);
	memcpy(*buf + *len, s, n + 1);
	*len += n;
}

/* Reads the catalog from the destination folder; no file gives an empty catalog. Caller holds lock. */
static void load_catalog(void)
{
	char line[4096], *path, *p, *sep, *end;
	FILE *fp;
	int i;

	for (i = 0; i < count; i++)
		free_entry(&entries[i]);
	free(entries);
	entries = NULL;
	count = 0;
	next_entry = 0;
	if (dest_path == NULL)
		return;
	path = malloc(strlen(dest_path) + sizeof(CATALOG_FILE) + 1);
	sprintf(path, "%s/%s", dest_path, CATALOG_FILE);
	fp = fopen(path, "r");
	free(path);
	if (fp == NULL)
		return;
	while (fgets(line, sizeof line, fp) != NULL) {
		entry_t e;
		line[strcspn(line, "\r\n")] = '\0';
		if (line[0] == '\0' || line[0] == '#')
			continue;
		e.id = (int) strtol(line, &end, 10);
		if (end == line || *end != '|')
			continue;
		p = end + 1;
		for (i = 0; i < NFIELDS; i++) {
			sep = p != NULL ? strchr(p, '|') : NULL;
			if (sep != NULL)
				*sep = '\0';
			e.f[i] = dup_str(p != NULL ? p : "");
			p = sep != NULL ? sep + 1 : NULL;
		}
		entries = realloc(entries, (count + 1) * sizeof(entry_t));
		entries[count++] = e;
	}
	fclose(fp);
}

/* Loads the catalog and hands titles "A,B,", ids "[1,2]" and banner ids "[1]" ("" when empty) to Java. */
static void deliver(JNIEnv *env, jclass cls)
{
	char *titles = dup_str(""), *ids = dup_str(""), *banners = dup_str(""), num[16];
	size_t tl = 0, il = 0, bl = 0;
	jmethodID mid;
	jstring jt, ji, jb;
	int i, n;

	pthread_mutex_lock(&lock);
	load_catalog();
	n = count;
	for (i = 0; i < count; i++) {
		append(&titles, &tl, entries[i].f[F_TITLE]);
		append(&titles, &tl, ",");
		snprintf(num, sizeof num, "%d", entries[i].id);
		append(&ids, &il, il == 0 ? "[" : ",");
		append(&ids, &il, num);
		if (entries[i].f[F_BANNER][0] != '\0') {
			append(&banners, &bl, bl == 0 ? "[" : ",");
			append(&banners, &bl, num);
		}
	}
	pthread_mutex_unlock(&lock);
	if (il > 0)
		append(&ids, &il, "]");
	if (bl > 0)
		append(&banners, &bl, "]");
	printf("NativeLibAndroid: catalog of %d game(s)\n", n);
	fflush(stdout);

	mid = (*env)->GetStaticMethodID(env, cls, "nativeInputInfo",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	if (mid != NULL) {
		jt = (*env)->NewStringUTF(env, titles);
		ji = (*env)->NewStringUTF(env, ids);
		jb = (*env)->NewStringUTF(env, banners);
		(*env)->CallStaticVoidMethod(env, cls, mid, jt, ji, jb);
	}
	free(titles);
	free(ids);
	free(banners);
}

static jstring current_field(JNIEnv *env, int field)
{
	jstring s;
	pthread_mutex_lock(&lock);
	s = (*env)->NewStringUTF(env, current.id != -1 ? current.f[field] : "");
	pthread_mutex_unlock(&lock);
	return s;
}

JNIEXPORT void JNICALL
Java_com_caldavo_crosspromo_CrossPromoActivity_nativeSetDestinationPath(JNIEnv *env, jclass cls, jstring path)
{
	const char *s;
	pthread_mutex_lock(&lock);
	free(dest_path);
	dest_path = NULL;
	if (path != NULL) {
		s = (*env)->GetStringUTFChars(env, path, NULL);
		dest_path = dup_str(s);
		(*env)->ReleaseStringUTFChars(env, path, s);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_caldavo_crosspromo_CrossPromoActivity_nativeInit(JNIEnv *env, jclass cls)
{
	deliver(env, cls);
}

JNIEXPORT void JNICALL
Java_com_caldavo_crosspromo_CrossPromoActivity_nativeUpdateInfo(JNIEnv *env, jclass cls)
{
	deliver(env, cls);
}

JNIEXPORT jint JNICALL
Java_com_caldavo_crosspromo_CrossPromoActivity_nativeGetModelID(JNIEnv *env, jclass cls)
{
	jint id = -1;
	pthread_mutex_lock(&lock);
	if (count > 0) {
		copy_entry(&current, &entries[next_entry]);
		next_entry = (next_entry + 1) % count;
		id = current.id;
	} else {
		free_entry(&current);
	}
	pthread_mutex_unlock(&lock);
	return id;
}

JNIEXPORT jstring JNICALL
Java_com_caldavo_crosspromo_CrossPromoActivity_nativeGetModelTitle(JNIEnv *env, jclass cls)
{
	return current_field(env, F_TITLE);
}

JNIEXPORT jstring JNICALL
Java_com_caldavo_crosspromo_CrossPromoActivity_nativeGetModelFileName(JNIEnv *env, jclass cls)
{
	return current_field(env, F_FILE);
}

JNIEXPORT jstring JNICALL
Java_com_caldavo_crosspromo_CrossPromoActivity_nativeGetImageType(JNIEnv *env, jclass cls)
{
	return current_field(env, F_TYPE);
}

JNIEXPORT jstring JNICALL
Java_com_caldavo_crosspromo_CrossPromoActivity_nativeGetUrlStore(JNIEnv *env, jclass cls)
{
	return current_field(env, F_STORE);
}

JNIEXPORT jstring JNICALL
Java_com_caldavo_crosspromo_CrossPromoActivity_nativeGetBannerFileName(JNIEnv *env, jclass cls)
{
	return current_field(env, F_BANNER);
}

JNIEXPORT jstring JNICALL
Java_com_caldavo_crosspromo_CrossPromoActivity_nativeGetBannerImgType(JNIEnv *env, jclass cls)
{
	return current_field(env, F_BANNER_TYPE);
}

JNIEXPORT void JNICALL
Java_com_caldavo_crosspromo_GeneralActivity_nativeInit(JNIEnv *env, jclass cls, jobject context)
{
}

JNIEXPORT void JNICALL
Java_com_util_NativeHelper_init(JNIEnv *env, jclass cls, jobject activity)
{
}
