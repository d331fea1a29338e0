/*
 * swe.c - JNI bridge "libswe.so" between com.pelnedor.astrotab.core.zodiac
 * (ZodiaCompute, Planet, House) and the Swiss Ephemeris C library.
 *
 * The chart state (date, place, zodiac, obliquity, ARMC) lives in C statics shared by
 * every ZodiaCompute instance and guarded by one mutex. Swiss Ephemeris keeps its own
 * settings per thread (TLS), so the ephemeris path and sidereal mode are re-applied
 * on any thread that has not seen the current settings yet.
 *
 * Build (Debian's libswe.a is not PIC, so link the shared libswe by soname):
 *   gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *     src/main/jni/swe.c -l:libswe.so.2 -lm -o target/native/libswe.so
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <swephexp.h>

#define JNI(cls, name) JNICALL Java_com_pelnedor_astrotab_core_zodiac_##cls##_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char ephe_path[AS_MAXCH];
static int has_path, hsys = 'P', sid_mode, settings_gen = 1;
static __thread int applied_gen;                 /* settings seen by this thread's swisseph */
static double jd_ut, geolon, geolat, eps, armc, eps_calc, armc_calc;
static int sidereal;                             /* 1 = sidereal zodiac, 0 = tropical (sweInit's aya -1) */

/* Makes this thread's swisseph use the current path and sidereal mode. */
static void apply_settings(void) {
    if (applied_gen == settings_gen) return;
    swe_set_ephe_path(has_path ? ephe_path : NULL);
    swe_set_sid_mode(sid_mode, 0, 0);
    applied_gen = settings_gen;
}

static int calc_flags(void) { return SEFLG_SWIEPH | SEFLG_SPEED | (sidereal ? SEFLG_SIDEREAL : 0); }

/* Ayanamsa (with nutation, as used for SEFLG_SIDEREAL) or 0 in tropical mode. */
static double ayanamsa(void) {
    double aya = 0;
    char serr[AS_MAXCH];
    if (sidereal && swe_get_ayanamsa_ex_ut(jd_ut, SEFLG_SWIEPH, &aya, serr) < 0) aya = 0;
    return aya;
}

/* House of ecliptic point (tropical lon, lat) as 1.0 <= x < 13.0, or -1. */
static double house_pos(double lon, double lat, int hs) {
    char serr[AS_MAXCH] = "";
    double xpin[2] = { lon, lat };
    double h = swe_house_pos(armc, geolat, eps, hs, xpin, serr);
    if (h < 1 || *serr) {                        /* e.g. Placidus beyond the polar circle */
        *serr = 0;
        h = swe_house_pos(armc, geolat, eps, 'O', xpin, serr);
    }
    if (h < 1) return -1;
    return h >= 13 ? h - 12 : h;
}

static int valid_hsys(int c) { return c > ' ' && c < 127; }

JNIEXPORT jint JNI(ZodiaCompute, sweInit)(JNIEnv *env, jobject self, jstring path, jint ah, jint aya) {
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    pthread_mutex_lock(&lock);
    has_path = p != NULL;
    if (p) {
        strncpy(ephe_path, p, sizeof ephe_path - 1);
        ephe_path[sizeof ephe_path - 1] = 0;
    }
    if (valid_hsys(ah)) hsys = ah;
    sidereal = aya >= 0;
    sid_mode = aya >= SE_SIDM_FAGAN_BRADLEY && aya <= SE_SIDM_USHASHASHI ? aya : SE_SIDM_FAGAN_BRADLEY;
    settings_gen++;
    apply_settings();
    pthread_mutex_unlock(&lock);
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
    return 0;
}

/* hourly (setting EphemerisMode) has no effect: nothing in the Java code gives it one. */
JNIEXPORT jint JNI(ZodiaCompute, sweSetData)(JNIEnv *env, jobject self, jdouble jd, jdouble lon,
                                            jdouble lat, jboolean hourly) {
    double x[6];
    char serr[AS_MAXCH];
    int ret = 0;
    pthread_mutex_lock(&lock);
    apply_settings();
    jd_ut = jd; geolon = lon; geolat = lat;
    if (swe_calc_ut(jd, SE_ECL_NUT, 0, x, serr) < 0) ret = -1;
    eps = eps_calc = ret ? 23.4392911 : x[0];
    armc = armc_calc = swe_degnorm(swe_sidtime(jd) * 15 + lon);
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jdouble JNI(ZodiaCompute, sweSetEPS)(JNIEnv *env, jobject self, jdouble d) {
    pthread_mutex_lock(&lock);
    double r = eps = d == -1 ? eps_calc : d;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jdouble JNI(ZodiaCompute, sweSetARMC)(JNIEnv *env, jobject self, jdouble d) {
    pthread_mutex_lock(&lock);
    double r = armc = d == -1 ? armc_calc : swe_degnorm(d);
    pthread_mutex_unlock(&lock);
    return r;
}

/* Frees swisseph's open files and caches; the settings are restored at once. */
JNIEXPORT jint JNI(ZodiaCompute, sweClose)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    swe_close();
    applied_gen = 0;
    apply_settings();
    pthread_mutex_unlock(&lock);
    return 0;
}

/* Writes cusps n and n+1 of house h; returns -1 on a bad house number, 1 if swisseph
 * fell back to Porphyry (Placidus/Koch beyond the polar circle), else 0. */
JNIEXPORT jint JNI(House, sweCalcHouse)(JNIEnv *env, jobject self, jobject h) {
    jclass cls = (*env)->GetObjectClass(env, h);
    int n = (*env)->GetIntField(env, h, (*env)->GetFieldID(env, cls, "mHouseNumber", "I"));
    int hs = (*env)->GetCharField(env, h, (*env)->GetFieldID(env, cls, "type", "C"));
    double cusps[37], ascmc[10], begin, end;
    int ret;
    if (n < 1 || n > 12) return -1;
    pthread_mutex_lock(&lock);
    apply_settings();
    if (valid_hsys(hs)) hsys = hs;               /* planets' mHouse follows the cusps' system */
    ret = swe_houses_armc(armc, geolat, eps, hsys, cusps, ascmc) < 0 ? 1 : 0;
    begin = swe_degnorm(cusps[n] - ayanamsa());
    end = swe_degnorm(cusps[n % 12 + 1] - ayanamsa());
    pthread_mutex_unlock(&lock);
    (*env)->SetDoubleField(env, h, (*env)->GetFieldID(env, cls, "mBegin", "D"), begin);
    (*env)->SetDoubleField(env, h, (*env)->GetFieldID(env, cls, "mEnd", "D"), end);
    (*env)->SetDoubleField(env, h, (*env)->GetFieldID(env, cls, "mSpan", "D"), swe_degnorm(end - begin));
    return ret;
}

/* Planet numbers: 0..13 and 15..20 are the swisseph body numbers, 24/25 the south nodes
 * of 10/11, 68 Vertex, 69 MC, 70 ASC. Returns -1 on an unknown number or ephemeris error. */
JNIEXPORT jint JNI(Planet, sweCalcPlanet)(JNIEnv *env, jobject self, jobject p) {
    jclass cls = (*env)->GetObjectClass(env, p);
    int n = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, cls, "PlanetNumber", "I"));
    double x[6] = { 0 }, cusps[37], ascmc[10], aya, house;
    char serr[AS_MAXCH];
    int ret = 0;
    if (!((n >= 0 && n <= 13) || (n >= 15 && n <= 20) || n == 24 || n == 25 || (n >= 68 && n <= 70)))
        return -1;
    pthread_mutex_lock(&lock);
    apply_settings();
    aya = ayanamsa();
    if (n >= 68) {
        int idx = n == 68 ? SE_VERTEX : n == 69 ? SE_MC : SE_ASC;
        swe_houses_armc(armc, geolat, eps, hsys, cusps, ascmc);
        x[0] = swe_degnorm(ascmc[idx] - aya);
    } else if (swe_calc_ut(jd_ut, n == 24 ? SE_MEAN_NODE : n == 25 ? SE_TRUE_NODE : n,
                           calc_flags(), x, serr) < 0) {
        ret = -1;
    } else if (n == 24 || n == 25) {
        x[0] = swe_degnorm(x[0] + 180);
        x[1] = -x[1];
    }
    house = ret ? -1 : house_pos(swe_degnorm(x[0] + aya), x[1], hsys);
    pthread_mutex_unlock(&lock);
    if (ret) return -1;
    (*env)->SetDoubleField(env, p, (*env)->GetFieldID(env, cls, "Longitude", "D"), x[0]);
    (*env)->SetDoubleField(env, p, (*env)->GetFieldID(env, cls, "Latitude", "D"), x[1]);
    (*env)->SetFloatField(env, p, (*env)->GetFieldID(env, cls, "mSpeed", "F"), (float) x[3]);
    (*env)->SetDoubleField(env, p, (*env)->GetFieldID(env, cls, "mHouse", "D"), house);
    return 0;
}
