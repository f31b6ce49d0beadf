/*
 * Stand-in for the SyLAPI native library (libsylapij), which is the
 * maker's and not available here.  Host facts, properties and the
 * install date are computed and kept for real.  The licence server it
 * stands for refuses every request: no checkout, borrow or heartbeat
 * is ever granted, no grace is given and no key is held.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define STANDIN_VERSION "SyLAPI native stand-in 2.2.0.9 (stubs/sylapij.c, no licence server)"
#define HEARTBEAT_SECS 300
#define MSG_ERROR 100
#define FLAG_NO_MESSAGE 0x40000000
#define MAXCPU 4096

struct prop {
    char *name;
    char *value;
    struct prop *next;
};

struct ctx {
    int policy;
    char *product;
    char *instance;
    char *source;
    char *propfile;
    jobject lsnr;
    struct prop *props;
    int autohb;
    int linger;
};

static int tracing = 0;
static int cr646450 = 0;

static const char *str(const char *s)
{
    return s ? s : "null";
}

static void trace(const char *fmt, ...)
{
    va_list ap;

    if (!tracing)
        return;
    va_start(ap, fmt);
    fputs("sylapij: ", stderr);
    vfprintf(stderr, fmt, ap);
    fputc('\n', stderr);
    va_end(ap);
}

static void fail(JNIEnv *env, const char *msg)
{
    jclass c = (*env)->FindClass(env, "com/sybase/sylapi/SyLAPIException");

    if (c)
        (*env)->ThrowNew(env, c, msg);
}

/* a malloc'd copy of a Java string, or NULL for null */
static char *cstr(JNIEnv *env, jstring s)
{
    const char *u;
    char *r;

    if (!s)
        return NULL;
    u = (*env)->GetStringUTFChars(env, s, NULL);
    r = strdup(u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    return r;
}

static jfieldID ctxfield(JNIEnv *env, jobject self)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "ctx", "J");
}

/* the context of this instance; throws and gives NULL before init */
static struct ctx *getctx(JNIEnv *env, jobject self)
{
    struct ctx *x = (struct ctx *)(intptr_t)(*env)->GetLongField(env, self, ctxfield(env, self));

    if (!x)
        fail(env, "SyLAPI is not initialized");
    return x;
}

static struct prop *findprop(struct ctx *x, const char *name)
{
    struct prop *p;

    for (p = x->props; p; p = p->next)
        if (strcmp(p->name, name) == 0)
            return p;
    return NULL;
}

static void setprop(struct ctx *x, const char *name, const char *value)
{
    struct prop *p = findprop(x, name);

    if (!p) {
        p = calloc(1, sizeof *p);
        p->name = strdup(name);
        p->next = x->props;
        x->props = p;
    }
    free(p->value);
    p->value = strdup(value);
}

static void loadprops(struct ctx *x)
{
    char line[4096];
    char *eq;
    FILE *f = x->propfile ? fopen(x->propfile, "r") : NULL;

    if (!f)
        return;
    while (fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        eq = strchr(line, '=');
        if (!eq)
            continue;
        *eq = 0;
        setprop(x, line, eq + 1);
    }
    fclose(f);
}

/* rewrites the property file; throws and gives -1 when it can't */
static int saveprops(JNIEnv *env, struct ctx *x)
{
    struct prop *p;
    FILE *f;

    if (!x->propfile)
        return 0;
    f = fopen(x->propfile, "w");
    if (!f) {
        fail(env, "cannot write the property file");
        return -1;
    }
    for (p = x->props; p; p = p->next)
        fprintf(f, "%s=%s\n", p->name, p->value);
    fclose(f);
    return 0;
}

static void freectx(JNIEnv *env, struct ctx *x)
{
    struct prop *p;

    while ((p = x->props)) {
        x->props = p->next;
        free(p->name);
        free(p->value);
        free(p);
    }
    if (x->lsnr)
        (*env)->DeleteGlobalRef(env, x->lsnr);
    free(x->product);
    free(x->instance);
    free(x->source);
    free(x->propfile);
    free(x);
}

/*
 * Traces a checkout or borrow ("Checkout", "Borrow") and refuses it:
 * tells the listener unless asked not to, then throws.  pre holds the
 * arguments that come before the feature name in the trace.
 */
static void refuse(JNIEnv *env, jobject self, const char *what, const char *pre, jstring featurename,
                   jstring version, jstring filter, jstring dupGroup, jint qty, jint flags)
{
    char msg[1024];
    jmethodID m;
    struct ctx *x;
    char *f = cstr(env, featurename), *v = cstr(env, version), *fl = cstr(env, filter), *d = cstr(env, dupGroup);

    trace("n%s(%s%s, %s, %s, %s, %d, 0x%x)", what, pre, str(f), str(v), str(fl), str(d), qty, (unsigned int)flags);
    if (!(x = getctx(env, self)))
        goto done;
    if (v && *v)
        snprintf(msg, sizeof msg, "%s of feature %s version %s refused: no licence server at %s",
                 what, str(f), v, str(x->source));
    else
        snprintf(msg, sizeof msg, "%s of feature %s refused: no licence server at %s",
                 what, str(f), str(x->source));
    if (x->lsnr && !(flags & FLAG_NO_MESSAGE)) {
        m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, x->lsnr), "displayMsg",
                                "(IILjava/lang/String;)V");
        (*env)->CallVoidMethod(env, x->lsnr, m, x->policy, MSG_ERROR, (*env)->NewStringUTF(env, msg));
        if ((*env)->ExceptionCheck(env))
            goto done;
    }
    fail(env, msg);
done:
    free(f);
    free(v);
    free(fl);
    free(d);
}

static int readint(const char *path)
{
    int v = -1;
    FILE *f = fopen(path, "r");

    if (f) {
        if (fscanf(f, "%d", &v) != 1)
            v = -1;
        fclose(f);
    }
    return v;
}

/*
 * Counts distinct (package, core) pairs when cores is set, else
 * distinct packages, over the online cpus in sysfs.
 */
static int countcpus(int cores)
{
    static int pkg[MAXCPU], core[MAXCPU];
    char path[128];
    int n = 0, j, lo, hi, cpu, p, c;
    FILE *f = fopen("/sys/devices/system/cpu/online", "r");

    if (!f)
        return 0;
    while (fscanf(f, "%d", &lo) == 1) {
        hi = lo;
        if (fscanf(f, "-%d", &hi) != 1)
            hi = lo;
        for (cpu = lo; cpu <= hi && n < MAXCPU; cpu++) {
            snprintf(path, sizeof path, "/sys/devices/system/cpu/cpu%d/topology/physical_package_id", cpu);
            p = readint(path);
            snprintf(path, sizeof path, "/sys/devices/system/cpu/cpu%d/topology/core_id", cpu);
            c = cores ? readint(path) : 0;
            for (j = 0; j < n; j++)
                if (pkg[j] == p && core[j] == c)
                    break;
            if (j == n) {
                pkg[n] = p;
                core[n] = c;
                n++;
            }
        }
        if (fgetc(f) != ',')
            break;
    }
    fclose(f);
    return n;
}

static char *hexenc(const char *s)
{
    size_t i, n = strlen(s);
    char *r = malloc(2 * n + 1);

    for (i = 0; i < n; i++)
        sprintf(r + 2 * i, "%02x", (unsigned char)s[i]);
    r[2 * n] = 0;
    return r;
}

static char *hexdec(const char *s)
{
    size_t i, n = strlen(s) / 2;
    unsigned int b;
    char *r = malloc(n + 1);

    for (i = 0; i < n && sscanf(s + 2 * i, "%2x", &b) == 1; i++)
        r[i] = (char)b;
    r[i] = 0;
    return r;
}

JNIEXPORT jstring JNICALL Java_com_sybase_sylapi_SyLAPINative_nVersion(JNIEnv *env, jobject self)
{
    trace("nVersion()");
    return (*env)->NewStringUTF(env, STANDIN_VERSION);
}

JNIEXPORT jstring JNICALL Java_com_sybase_sylapi_SyLAPINative_nHostID(JNIEnv *env, jobject self)
{
    char id[16];

    trace("nHostID()");
    snprintf(id, sizeof id, "%08lx", (unsigned long)gethostid() & 0xffffffffUL);
    return (*env)->NewStringUTF(env, id);
}

JNIEXPORT void JNICALL Java_com_sybase_sylapi_SyLAPINative_nInit(JNIEnv *env, jobject self,
        jint policyID, jstring productName, jstring instance, jstring licenseSrc, jobject lsnr,
        jstring templatePropFile, jstring propFile, jstring unilibLang, jstring msgDir)
{
    struct ctx *x = calloc(1, sizeof *x), *old;
    char *tmpl = cstr(env, templatePropFile), *lang = cstr(env, unilibLang), *dir = cstr(env, msgDir);
    const char *err;

    x->policy = policyID;
    x->product = cstr(env, productName);
    x->instance = cstr(env, instance);
    x->source = cstr(env, licenseSrc);
    x->propfile = cstr(env, propFile);
    trace("nInit(%d, %s, %s, %s, %s, %s, %s, %s, %s)", policyID, str(x->product), str(x->instance),
          str(x->source), lsnr ? "listener" : "null", str(tmpl), str(x->propfile), str(lang), str(dir));
    free(tmpl);
    free(lang);
    free(dir);
    err = policyID < 1 || policyID > 3 ? "unknown policy ID"
        : !x->product || !*x->product ? "no product name" : NULL;
    if (err) {
        freectx(env, x);
        fail(env, err);
        return;
    }
    if (lsnr)
        x->lsnr = (*env)->NewGlobalRef(env, lsnr);
    x->autohb = 1;
    loadprops(x);
    old = (struct ctx *)(intptr_t)(*env)->GetLongField(env, self, ctxfield(env, self));
    if (old)
        freectx(env, old);
    (*env)->SetLongField(env, self, ctxfield(env, self), (jlong)(intptr_t)x);
}

JNIEXPORT void JNICALL Java_com_sybase_sylapi_SyLAPINative_nSetTracings(JNIEnv *env, jobject self, jint mask)
{
    tracing = mask;
    trace("nSetTracings(0x%x)", (unsigned int)mask);
}

JNIEXPORT void JNICALL Java_com_sybase_sylapi_SyLAPINative_nStoreProp(JNIEnv *env, jobject self,
        jstring keyname, jstring keyval, jboolean encrypt)
{
    struct ctx *x;
    char *name = cstr(env, keyname), *val = cstr(env, keyval), *enc;

    trace("nStoreProp(%s, %s, %d)", str(name), encrypt ? "****" : str(val), encrypt);
    x = getctx(env, self);
    if (x && (!name || !val))
        fail(env, "property name and value may not be null");
    else if (x) {
        enc = encrypt ? hexenc(val) : NULL;
        setprop(x, name, enc ? enc : val);
        free(enc);
        saveprops(env, x);
    }
    free(name);
    free(val);
}

JNIEXPORT jstring JNICALL Java_com_sybase_sylapi_SyLAPINative_nRetrieveProp(JNIEnv *env, jobject self,
        jstring keyname, jboolean decrypt)
{
    struct ctx *x;
    struct prop *p = NULL;
    char *name = cstr(env, keyname), *dec;
    jstring r = NULL;

    trace("nRetrieveProp(%s, %d)", str(name), decrypt);
    x = getctx(env, self);
    if (x && name)
        p = findprop(x, name);
    if (p) {
        dec = decrypt ? hexdec(p->value) : NULL;
        r = (*env)->NewStringUTF(env, dec ? dec : p->value);
        free(dec);
    }
    free(name);
    return r;
}

JNIEXPORT void JNICALL Java_com_sybase_sylapi_SyLAPINative_nSetInstallDate(JNIEnv *env, jobject self, jlong date)
{
    struct ctx *x;
    char v[32];

    trace("nSetInstallDate(%lld)", (long long)date);
    if (!(x = getctx(env, self)))
        return;
    snprintf(v, sizeof v, "%lld", (long long)date);
    setprop(x, "install.date", v);
    saveprops(env, x);
}

JNIEXPORT jlong JNICALL Java_com_sybase_sylapi_SyLAPINative_nGetInstallDate(JNIEnv *env, jobject self)
{
    struct ctx *x;
    struct prop *p;

    trace("nGetInstallDate()");
    if (!(x = getctx(env, self)))
        return 0;
    if (!(p = findprop(x, "install.date"))) {
        fail(env, "no install date is stored");
        return 0;
    }
    return strtoll(p->value, NULL, 10);
}

JNIEXPORT jobject JNICALL Java_com_sybase_sylapi_SyLAPINative_nCheckout(JNIEnv *env, jobject self,
        jstring featurename, jstring version, jstring filter, jstring dupGroup, jint qty, jint flags)
{
    refuse(env, self, "Checkout", "", featurename, version, filter, dupGroup, qty, flags);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_sybase_sylapi_SyLAPINative_nCheckin(JNIEnv *env, jobject self, jobject lic)
{
    trace("nCheckin(%s)", lic ? "license" : "null");
    /* no checkout is ever granted here, so no license is this instance's */
    if (getctx(env, self))
        fail(env, "the license was not checked out by this instance");
}

JNIEXPORT void JNICALL Java_com_sybase_sylapi_SyLAPINative_nFree(JNIEnv *env, jobject self)
{
    struct ctx *x;

    trace("nFree()");
    if (!(x = getctx(env, self)))
        return;
    freectx(env, x);
    (*env)->SetLongField(env, self, ctxfield(env, self), 0);
}

JNIEXPORT void JNICALL Java_com_sybase_sylapi_SyLAPINative_nEnableEmailNotif(JNIEnv *env, jobject self, jboolean notify)
{
    struct ctx *x;

    trace("nEnableEmailNotif(%d)", notify);
    if (!(x = getctx(env, self)))
        return;
    if (notify && (!findprop(x, "email.recipients") || !findprop(x, "email.smtp.host")))
        fail(env, "email notification needs the email.recipients and email.smtp.host properties");
}

JNIEXPORT void JNICALL Java_com_sybase_sylapi_SyLAPINative_nHeartbeat(JNIEnv *env, jobject self)
{
    struct ctx *x;
    char msg[512];

    trace("nHeartbeat()");
    if (!(x = getctx(env, self)))
        return;
    snprintf(msg, sizeof msg, "Heartbeat refused: no licence server at %s", str(x->source));
    fail(env, msg);
}

JNIEXPORT void JNICALL Java_com_sybase_sylapi_SyLAPINative_nConfig(JNIEnv *env, jobject self, jstring src)
{
    struct ctx *x;
    char *s = cstr(env, src);

    trace("nConfig(%s)", str(s));
    if (!(x = getctx(env, self)) || !s || !*s) {
        if (x)
            fail(env, "no license source given");
        free(s);
        return;
    }
    free(x->source);
    x->source = s;
}

JNIEXPORT void JNICALL Java_com_sybase_sylapi_SyLAPINative_nEnableAutoHeartbeats(JNIEnv *env, jobject self, jboolean on)
{
    struct ctx *x;

    trace("nEnableAutoHeartbeats(%d)", on);
    if ((x = getctx(env, self)))
        x->autohb = on;
}

JNIEXPORT jint JNICALL Java_com_sybase_sylapi_SyLAPINative_nGetHeartbeatInterval(JNIEnv *env, jobject self)
{
    struct ctx *x;

    trace("nGetHeartbeatInterval()");
    x = getctx(env, self);
    return x && x->autohb ? HEARTBEAT_SECS : 0;
}

JNIEXPORT jint JNICALL Java_com_sybase_sylapi_SyLAPINative_nGetLogicalCPUs(JNIEnv *env, jobject self)
{
    trace("nGetLogicalCPUs()");
    return (jint)sysconf(_SC_NPROCESSORS_ONLN);
}

JNIEXPORT jint JNICALL Java_com_sybase_sylapi_SyLAPINative_nGetPhysicalCPUs(JNIEnv *env, jobject self)
{
    trace("nGetPhysicalCPUs()");
    return countcpus(1);
}

JNIEXPORT jint JNICALL Java_com_sybase_sylapi_SyLAPINative_nGetCPUChips(JNIEnv *env, jobject self)
{
    trace("nGetCPUChips()");
    return countcpus(0);
}

JNIEXPORT jint JNICALL Java_com_sybase_sylapi_SyLAPINative_nGetCPUSockets(JNIEnv *env, jobject self)
{
    trace("nGetCPUSockets()");
    return countcpus(0);
}

JNIEXPORT void JNICALL Java_com_sybase_sylapi_SyLAPINative_nSetLinger(JNIEnv *env, jobject self, jint seconds)
{
    struct ctx *x;

    trace("nSetLinger(%d)", seconds);
    if ((x = getctx(env, self)))
        x->linger = seconds;
}

JNIEXPORT jobject JNICALL Java_com_sybase_sylapi_SyLAPINative_nBorrow(JNIEnv *env, jobject self, jint seconds,
        jstring featurename, jstring version, jstring filter, jstring dupGroup, jint qty, jint flags)
{
    char pre[16];

    snprintf(pre, sizeof pre, "%d, ", seconds);
    refuse(env, self, "Borrow", pre, featurename, version, filter, dupGroup, qty, flags);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_sybase_sylapi_SyLAPINative_nBorrowReturn(JNIEnv *env, jobject self, jstring featurename)
{
    char msg[512];
    char *f = cstr(env, featurename);

    trace("nBorrowReturn(%s)", str(f));
    if (getctx(env, self)) {
        snprintf(msg, sizeof msg, "feature %s is not borrowed", str(f));
        fail(env, msg);
    }
    free(f);
}

JNIEXPORT jobject JNICALL Java_com_sybase_sylapi_SyLAPINative_nGetReport(JNIEnv *env, jobject self, jint flags)
{
    jclass c;

    trace("nGetReport(%d)", flags);
    if (!getctx(env, self))
        return NULL;
    /* no licence is checked out, borrowed or available */
    c = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

JNIEXPORT void JNICALL Java_com_sybase_sylapi_SyLAPINative_nWorkaroundCR646450(JNIEnv *env, jobject self, jboolean enable)
{
    trace("nWorkaroundCR646450(%d)", enable);
    cr646450 = enable;
}
