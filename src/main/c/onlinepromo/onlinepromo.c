/*
 * onlinepromo: the promo engine behind uk.co.zalnovik.onlinepromo.HelperService.
 *
 * eng_ProcessPromoFile reads a promo file of "KEY::value" lines (format in the README) and keeps it;
 * every other entry point answers from the file processed last. Results of eng_ProcessPromoFile:
 * 1 processed, 0 can't be used (missing, empty, a line without "::", no HOST), 2 kill signal.
 * One lock guards the state: HelperService calls in from the main thread and its download timeout thread.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define MAX_BANNERS 99

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *file_data = NULL;   /* the file's bytes, each line cut at its end */
static char **keys = NULL;       /* KEY of each entry, pointing into file_data */
static char **values = NULL;
static int entry_count = 0;
static int delays[5] = {1, 0, 0, 0, 0};  /* moments 1-4 still to skip, last banner shown */
static int banner = 0;                   /* the banner eng_GetBanner picked last */

static void clear_file(void) {
    free(file_data);
    free(keys);
    free(values);
    file_data = NULL;
    keys = values = NULL;
    entry_count = 0;
    banner = 0;
}

/* The value of "KEY::", as the Java side asks for it (the later line wins), or NULL. */
static const char *find(const char *key) {
    size_t n = strlen(key);
    if (n < 2 || strcmp(key + n - 2, "::") != 0) return NULL;
    n -= 2;
    for (int i = entry_count - 1; i >= 0; i--) {
        if (strncmp(keys[i], key, n) == 0 && keys[i][n] == '\0') return values[i];
    }
    return NULL;
}

/* The whole value as an integer, else -1 (absent or not a number). */
static int find_int(const char *key) {
    const char *v = find(key);
    char *end;
    if (v == NULL || *v == '\0') return -1;
    long n = strtol(v, &end, 10);
    return *end == '\0' ? (int) n : -1;
}

static const char *banner_value(int n, const char *field) {
    char key[32];
    snprintf(key, sizeof key, "BANNER%d_%s::", n, field);
    return find(key);
}

/* Splits the file into entries; 0 when a line can't be read. */
static int parse(char *data, long length) {
    int lines = 1;
    for (long i = 0; i < length; i++) if (data[i] == '\n') lines++;
    keys = malloc(lines * sizeof(char *));
    values = malloc(lines * sizeof(char *));
    if (keys == NULL || values == NULL) return 0;
    char *line = data;
    while (line != NULL) {
        char *next = strchr(line, '\n');
        if (next != NULL) *next++ = '\0';
        size_t len = strlen(line);
        if (len > 0 && line[len - 1] == '\r') line[--len] = '\0';
        if (len > 0) {
            char *sep = strstr(line, "::");
            if (sep == NULL || sep == line) return 0;
            *sep = '\0';
            keys[entry_count] = line;
            values[entry_count] = sep + 2;
            /* "\n" in a value is a new line */
            char *out = sep + 2, *in = sep + 2;
            for (; *in; in++) {
                if (in[0] == '\\' && in[1] == 'n') { *out++ = '\n'; in++; }
                else *out++ = *in;
            }
            *out = '\0';
            entry_count++;
        }
        line = next;
    }
    return entry_count > 0;
}

static jbyteArray to_bytes(JNIEnv *env, const char *s) {
    if (s == NULL) s = "";
    jsize n = (jsize) strlen(s);
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a != NULL) (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) s);
    return a;
}

/* The bytes of a Java byte[] as a C string (caller frees). */
static char *to_string(JNIEnv *env, jbyteArray a) {
    jsize n = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
    char *s = malloc(n + 1);
    if (s == NULL) return NULL;
    if (n > 0) (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) s);
    s[n] = '\0';
    return s;
}

static jint process_file(const char *path) {
    clear_file();
    struct stat st;
    if (stat(path, &st) != 0 || !S_ISREG(st.st_mode) || st.st_size == 0) return 0;
    long length = (long) st.st_size;
    FILE *f = fopen(path, "rb");
    if (f == NULL) return 0;
    file_data = malloc(length + 1);
    int ok = file_data != NULL && fread(file_data, 1, length, f) == (size_t) length;
    fclose(f);
    if (!ok || memchr(file_data, '\0', length) != NULL) {
        clear_file();
        return 0;
    }
    file_data[length] = '\0';
    if (!parse(file_data, length)) {
        clear_file();
        return 0;
    }
    if (find_int("KILL::") > 0) {
        clear_file();
        return 2;
    }
    const char *host = find("HOST::");
    if (host == NULL || *host == '\0') {
        clear_file();
        return 0;
    }
    return 1;
}

/* 1 and the banner to show at this moment, or 0; the moment's delay counts down first. */
static jint pick_banner(int moment, const char *installed, const char *clicked) {
    if (entry_count == 0 || moment < 1 || moment > 4) return 0;
    if (delays[moment - 1] > 0) {
        delays[moment - 1]--;
        return 0;
    }
    char digit = (char) ('0' + moment);
    int first = 0, after_last = 0;
    for (int n = 1; n <= MAX_BANNERS && banner_value(n, "LINK") != NULL; n++) {
        const char *moments = banner_value(n, "MOMENTS");
        const char *app = banner_value(n, "APP");
        if (moments != NULL && strchr(moments, digit) == NULL) continue;
        if (app != NULL && *app != '\0' && (strchr(installed, *app) != NULL || strchr(clicked, *app) != NULL)) continue;
        if (first == 0) first = n;
        if (after_last == 0 && n > delays[4]) after_last = n;
    }
    banner = after_last != 0 ? after_last : first;
    if (banner == 0) return 0;
    char key[16];
    snprintf(key, sizeof key, "DELAY%d::", moment);
    int delay = find_int(key);
    delays[moment - 1] = delay > 0 ? delay : 0;
    delays[4] = banner;
    return 1;
}

#define ENGINE(type, name) JNIEXPORT type JNICALL Java_uk_co_zalnovik_onlinepromo_HelperService_eng_1##name

ENGINE(jint, ProcessPromoFile)(JNIEnv *env, jobject self, jbyteArray filename) {
    char *path = to_string(env, filename);
    pthread_mutex_lock(&lock);
    jint result = path == NULL ? 0 : process_file(path);
    pthread_mutex_unlock(&lock);
    free(path);
    return result;
}

static jbyteArray get_string(JNIEnv *env, const char *key) {
    pthread_mutex_lock(&lock);
    jbyteArray a = to_bytes(env, find(key));
    pthread_mutex_unlock(&lock);
    return a;
}

static jbyteArray get_banner_string(JNIEnv *env, const char *field) {
    pthread_mutex_lock(&lock);
    jbyteArray a = to_bytes(env, banner == 0 ? NULL : banner_value(banner, field));
    pthread_mutex_unlock(&lock);
    return a;
}

static jint get_int(const char *key, jint fallback) {
    pthread_mutex_lock(&lock);
    jint n = find_int(key);
    pthread_mutex_unlock(&lock);
    return n < 0 ? fallback : n;
}

ENGINE(jbyteArray, GetNetHost)(JNIEnv *env, jobject self) { return get_string(env, "HOST::"); }

ENGINE(jint, GetTimeBeforeRefresh)(JNIEnv *env, jobject self) { return get_int("REFRESH::", 0); }

ENGINE(jbyteArray, GetBanner_1Text)(JNIEnv *env, jobject self) { return get_banner_string(env, "TEXT"); }

ENGINE(jbyteArray, GetBanner_1Code)(JNIEnv *env, jobject self) { return get_banner_string(env, "CODE"); }

ENGINE(jbyteArray, GetBanner_1Image)(JNIEnv *env, jobject self) { return get_banner_string(env, "IMAGE"); }

ENGINE(jbyteArray, GetBanner_1Button)(JNIEnv *env, jobject self) { return get_banner_string(env, "BUTTON"); }

ENGINE(jbyteArray, GetBanner_1Link)(JNIEnv *env, jobject self) { return get_banner_string(env, "LINK"); }

ENGINE(jint, GetBanner_1Version)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    char key[24];
    snprintf(key, sizeof key, "BANNER%d_VERSION::", banner);
    jint n = banner == 0 ? 0 : find_int(key);
    pthread_mutex_unlock(&lock);
    return n < 0 ? 0 : n;
}

ENGINE(jintArray, GetBanner_1Delays)(JNIEnv *env, jobject self) {
    jintArray a = (*env)->NewIntArray(env, 5);
    pthread_mutex_lock(&lock);
    if (a != NULL) (*env)->SetIntArrayRegion(env, a, 0, 5, delays);
    pthread_mutex_unlock(&lock);
    return a;
}

ENGINE(jint, GetParameter)(JNIEnv *env, jobject self, jbyteArray which) {
    char *key = to_string(env, which);
    jint n = key == NULL ? -1 : get_int(key, -1);
    free(key);
    return n;
}

ENGINE(jbyteArray, GetStringParameter)(JNIEnv *env, jobject self, jbyteArray which) {
    char *key = to_string(env, which);
    jbyteArray a = get_string(env, key == NULL ? "" : key);
    free(key);
    return a;
}

/* 1 when the player has played POPFIRST games in all and this session's game count is a multiple of POPEVERY. */
ENGINE(jint, GetShowPopupNow)(JNIEnv *env, jobject self, jint playCount, jint gamesPlayedThisSession) {
    pthread_mutex_lock(&lock);
    int loaded = entry_count > 0, first = find_int("POPFIRST::"), every = find_int("POPEVERY::");
    pthread_mutex_unlock(&lock);
    if (every < 1) every = 1;
    return loaded && playCount >= first && gamesPlayedThisSession % every == 0;
}

/* The file's generic ad network (ADNETGRAV__), else 9 (Gravite only), as HelperService falls back. */
ENGINE(jint, GetAdNetwork)(JNIEnv *env, jobject self, jint adsShownInEra, jint adsShownInSession) {
    return get_int("ADNETGRAV__::", 9);
}

ENGINE(jint, GetBanner)(JNIEnv *env, jobject self, jint seed, jint gameCode, jint bannerSlot, jint moment,
                        jintArray delaysIn, jbyteArray allAppsInstalledOnDevice, jint totalPlaysAllGames,
                        jint totalClicksAllGames, jbyteArray clickedAppsThisSession, jint territory) {
    char *installed = to_string(env, allAppsInstalledOnDevice);
    char *clicked = to_string(env, clickedAppsThisSession);
    jint result = 0;
    pthread_mutex_lock(&lock);
    if (delaysIn != NULL && (*env)->GetArrayLength(env, delaysIn) >= 5) {
        (*env)->GetIntArrayRegion(env, delaysIn, 0, 5, delays);
    }
    if (installed != NULL && clicked != NULL) result = pick_banner(moment, installed, clicked);
    pthread_mutex_unlock(&lock);
    free(installed);
    free(clicked);
    return result;
}
