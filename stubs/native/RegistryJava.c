/*
 * Stand-in for RegistryJava.dll, the Windows native library of the JNI class
 * at.grz.jnitools.win32.Registry (RegOpenKeyEx, RegCreateKeyEx, RegQueryValueEx,
 * RegSetValueEx, RegDeleteKey, RegDeleteValue, RegEnumValue, RegEnumKey, RegCloseKey,
 * RegFlushKey of the Win32 registry API). Built on Linux as libRegistryJava.so.
 *
 * Keys and values are kept in memory for the life of the process; nothing is read from or
 * written to a real registry. The predefined roots HKEY_CLASSES_ROOT .. HKEY_USERS
 * (0x80000000..0x80000003) start empty. Key and value names compare without regard to ASCII
 * case, path parts are separated by '\'. Value data is stored as the bytes handed over.
 *
 * Win32 conventions kept: 0 success, 2 ERROR_FILE_NOT_FOUND, 5 ERROR_ACCESS_DENIED (root, or key
 * with subkeys, on delete), 6 ERROR_INVALID_HANDLE, 234 ERROR_MORE_DATA (buffer too small; the
 * size out-parameter then holds the size needed), 259 ERROR_NO_MORE_ITEMS (end of an
 * enumeration), 1018 ERROR_KEY_DELETED (handle of a deleted key). A null data buffer in
 * RegQueryValueEx/RegEnumValue only reports type and size. Names are written NUL-terminated;
 * RegEnumValue's name size is in characters including the NUL on input, without it on output.
 * RegCreateKeyEx reports disposition 1 (created) or 2 (opened existing).
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define ERROR_SUCCESS 0
#define ERROR_FILE_NOT_FOUND 2
#define ERROR_ACCESS_DENIED 5
#define ERROR_INVALID_HANDLE 6
#define ERROR_MORE_DATA 234
#define ERROR_NO_MORE_ITEMS 259
#define ERROR_KEY_DELETED 1018
#define HKEY_FIRST 0x80000000u
#define ROOT_COUNT 4

typedef struct Value {
    char *name;
    jint type;
    jbyte *data;
    jint size;
    struct Value *next;
} Value;

typedef struct Key {
    char *name;
    struct Key *parent, *children, *next;
    Value *values;
    int deleted;
} Key;

static Key roots[ROOT_COUNT];
/* open handles: handle 4 * (i + 1) refers to handles[i]; NULL marks a free slot */
static Key **handles = NULL;
static int handleCount = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Key *keyOf(jint hKey, int *err) {
    unsigned int u = (unsigned int) hKey;
    Key *k = NULL;
    if (u >= HKEY_FIRST && u < HKEY_FIRST + ROOT_COUNT)
        k = &roots[u - HKEY_FIRST];
    else if (hKey > 0 && hKey % 4 == 0 && hKey / 4 <= handleCount)
        k = handles[hKey / 4 - 1];
    *err = k == NULL ? ERROR_INVALID_HANDLE : (k->deleted ? ERROR_KEY_DELETED : ERROR_SUCCESS);
    return *err == ERROR_SUCCESS ? k : NULL;
}

static jint newHandle(Key *k) {
    int i;
    for (i = 0; i < handleCount && handles[i] != NULL; i++)
        ;
    if (i == handleCount) {
        handles = realloc(handles, sizeof(Key *) * (handleCount + 16));
        memset(handles + handleCount, 0, sizeof(Key *) * 16);
        handleCount += 16;
    }
    handles[i] = k;
    return 4 * (i + 1);
}

static Key *child(Key *k, const char *name, size_t len) {
    Key *c;
    for (c = k->children; c != NULL; c = c->next)
        if (strlen(c->name) == len && strncasecmp(c->name, name, len) == 0)
            return c;
    return NULL;
}

/* walks path below k; with create, missing keys are added and *created tells whether any was */
static Key *walk(Key *k, const char *path, int create, int *created) {
    while (k != NULL && *path != '\0') {
        const char *end = strchr(path, '\\');
        size_t len = end == NULL ? strlen(path) : (size_t) (end - path);
        if (len > 0) {
            Key *c = child(k, path, len);
            if (c == NULL && create) {
                Key **last = &k->children;
                c = calloc(1, sizeof(Key));
                c->name = strndup(path, len);
                c->parent = k;
                while (*last != NULL)
                    last = &(*last)->next;
                *last = c;
                *created = 1;
            }
            k = c;
        }
        path = end == NULL ? path + len : end + 1;
    }
    return k;
}

static Value *findValue(Key *k, const char *name) {
    Value *v;
    for (v = k->values; v != NULL; v = v->next)
        if (strcasecmp(v->name, name) == 0)
            return v;
    return NULL;
}

/* ---- JNI helpers ---- */

static const char *chars(JNIEnv *env, jstring s) {
    return s == NULL ? "" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (s != NULL)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

static int hasSlot(JNIEnv *env, jintArray a) {
    return a != NULL && (*env)->GetArrayLength(env, a) > 0;
}

static void setInt(JNIEnv *env, jintArray a, jint value) {
    if (hasSlot(env, a))
        (*env)->SetIntArrayRegion(env, a, 0, 1, &value);
}

static jint getInt(JNIEnv *env, jintArray a) {
    jint value = 0;
    if (hasSlot(env, a))
        (*env)->GetIntArrayRegion(env, a, 0, 1, &value);
    return value;
}

/* capacity of a byte buffer: the given size, at most the array length */
static jint capacity(JNIEnv *env, jbyteArray buf, jint size) {
    jint len = (*env)->GetArrayLength(env, buf);
    return size < len ? size : len;
}

/* copies a value's data as Win32 does: null buffer reports the size, a short one ERROR_MORE_DATA */
static jint copyData(JNIEnv *env, Value *v, jbyteArray buf, jintArray size) {
    jint res = ERROR_SUCCESS;
    if (buf != NULL) {
        if (capacity(env, buf, getInt(env, size)) < v->size)
            res = ERROR_MORE_DATA;
        else
            (*env)->SetByteArrayRegion(env, buf, 0, v->size, v->data);
    }
    setInt(env, size, v->size);
    return res;
}

/* writes a NUL-terminated name if it fits into cap bytes */
static jint copyName(JNIEnv *env, const char *name, jbyteArray buf, jint cap) {
    jint len = (jint) strlen(name);
    if (buf == NULL || capacity(env, buf, cap) < len + 1)
        return ERROR_MORE_DATA;
    (*env)->SetByteArrayRegion(env, buf, 0, len + 1, (const jbyte *) name);
    return ERROR_SUCCESS;
}

/* ---- natives ---- */

JNIEXPORT jint JNICALL Java_at_grz_jnitools_win32_Registry_RegOpenKeyEx(JNIEnv *env, jobject self,
        jint hKey, jstring subKey, jint options, jintArray phkResult) {
    int err, created = 0;
    const char *path = chars(env, subKey);
    pthread_mutex_lock(&lock);
    Key *k = walk(keyOf(hKey, &err), path, 0, &created);
    if (err == ERROR_SUCCESS && k == NULL)
        err = ERROR_FILE_NOT_FOUND;
    if (err == ERROR_SUCCESS)
        setInt(env, phkResult, newHandle(k));
    pthread_mutex_unlock(&lock);
    release(env, subKey, path);
    return err;
}

JNIEXPORT jint JNICALL Java_at_grz_jnitools_win32_Registry_RegCreateKeyEx(JNIEnv *env, jobject self,
        jint hKey, jstring subKey, jint options, jintArray phkResult, jintArray disposition) {
    int err, created = 0;
    const char *path = chars(env, subKey);
    pthread_mutex_lock(&lock);
    Key *k = walk(keyOf(hKey, &err), path, 1, &created);
    if (err == ERROR_SUCCESS) {
        setInt(env, phkResult, newHandle(k));
        setInt(env, disposition, created ? 1 : 2);
    }
    pthread_mutex_unlock(&lock);
    release(env, subKey, path);
    return err;
}

JNIEXPORT jint JNICALL Java_at_grz_jnitools_win32_Registry_RegQueryValueEx(JNIEnv *env, jobject self,
        jint hKey, jstring valueName, jintArray type, jbyteArray data, jintArray size) {
    int err;
    const char *name = chars(env, valueName);
    pthread_mutex_lock(&lock);
    Key *k = keyOf(hKey, &err);
    Value *v = k == NULL ? NULL : findValue(k, name);
    if (err == ERROR_SUCCESS && v == NULL)
        err = ERROR_FILE_NOT_FOUND;
    if (err == ERROR_SUCCESS) {
        setInt(env, type, v->type);
        err = copyData(env, v, data, size);
    }
    pthread_mutex_unlock(&lock);
    release(env, valueName, name);
    return err;
}

JNIEXPORT jint JNICALL Java_at_grz_jnitools_win32_Registry_RegSetValueEx(JNIEnv *env, jobject self,
        jint hKey, jstring valueName, jint type, jbyteArray data, jint len) {
    int err;
    const char *name = chars(env, valueName);
    pthread_mutex_lock(&lock);
    Key *k = keyOf(hKey, &err);
    if (err == ERROR_SUCCESS) {
        Value *v = findValue(k, name);
        if (v == NULL) {
            Value **last = &k->values;
            v = calloc(1, sizeof(Value));
            v->name = strdup(name);
            while (*last != NULL)
                last = &(*last)->next;
            *last = v;
        }
        free(v->data);
        v->type = type;
        v->size = data == NULL || len < 0 ? 0 : capacity(env, data, len);
        v->data = malloc(v->size + 1);
        if (v->size > 0)
            (*env)->GetByteArrayRegion(env, data, 0, v->size, v->data);
    }
    pthread_mutex_unlock(&lock);
    release(env, valueName, name);
    return err;
}

JNIEXPORT jint JNICALL Java_at_grz_jnitools_win32_Registry_RegDeleteKey(JNIEnv *env, jobject self,
        jint hKey, jstring subKey) {
    int err, created = 0;
    const char *path = chars(env, subKey);
    pthread_mutex_lock(&lock);
    Key *k = walk(keyOf(hKey, &err), path, 0, &created);
    if (err == ERROR_SUCCESS && k == NULL)
        err = ERROR_FILE_NOT_FOUND;
    else if (err == ERROR_SUCCESS && (k->parent == NULL || k->children != NULL))
        err = ERROR_ACCESS_DENIED;
    if (err == ERROR_SUCCESS) {
        Key **p = &k->parent->children;
        while (*p != k)
            p = &(*p)->next;
        *p = k->next;
        /* the Key itself stays allocated: open handles to it answer ERROR_KEY_DELETED */
        k->deleted = 1;
        while (k->values != NULL) {
            Value *v = k->values;
            k->values = v->next;
            free(v->name);
            free(v->data);
            free(v);
        }
    }
    pthread_mutex_unlock(&lock);
    release(env, subKey, path);
    return err;
}

JNIEXPORT jint JNICALL Java_at_grz_jnitools_win32_Registry_RegDeleteValue(JNIEnv *env, jobject self,
        jint hKey, jstring valueName) {
    int err;
    const char *name = chars(env, valueName);
    pthread_mutex_lock(&lock);
    Key *k = keyOf(hKey, &err);
    if (err == ERROR_SUCCESS) {
        Value **p = &k->values;
        while (*p != NULL && strcasecmp((*p)->name, name) != 0)
            p = &(*p)->next;
        if (*p == NULL) {
            err = ERROR_FILE_NOT_FOUND;
        } else {
            Value *v = *p;
            *p = v->next;
            free(v->name);
            free(v->data);
            free(v);
        }
    }
    pthread_mutex_unlock(&lock);
    release(env, valueName, name);
    return err;
}

JNIEXPORT jint JNICALL Java_at_grz_jnitools_win32_Registry_RegEnumValue(JNIEnv *env, jobject self,
        jint hKey, jint index, jbyteArray name, jintArray nameSize, jintArray type,
        jbyteArray data, jintArray dataSize) {
    int err;
    pthread_mutex_lock(&lock);
    Key *k = keyOf(hKey, &err);
    Value *v = k == NULL ? NULL : k->values;
    jint i;
    for (i = 0; v != NULL && i < index; i++)
        v = v->next;
    if (err == ERROR_SUCCESS && (v == NULL || index < 0))
        err = ERROR_NO_MORE_ITEMS;
    if (err == ERROR_SUCCESS)
        err = copyName(env, v->name, name, getInt(env, nameSize));
    if (err == ERROR_SUCCESS) {
        setInt(env, nameSize, (jint) strlen(v->name));
        setInt(env, type, v->type);
        err = copyData(env, v, data, dataSize);
    }
    pthread_mutex_unlock(&lock);
    return err;
}

JNIEXPORT jint JNICALL Java_at_grz_jnitools_win32_Registry_RegEnumKey(JNIEnv *env, jobject self,
        jint hKey, jint index, jbyteArray name, jint nameSize) {
    int err;
    pthread_mutex_lock(&lock);
    Key *k = keyOf(hKey, &err);
    Key *c = k == NULL ? NULL : k->children;
    jint i;
    for (i = 0; c != NULL && i < index; i++)
        c = c->next;
    if (err == ERROR_SUCCESS && (c == NULL || index < 0))
        err = ERROR_NO_MORE_ITEMS;
    if (err == ERROR_SUCCESS)
        err = copyName(env, c->name, name, nameSize);
    pthread_mutex_unlock(&lock);
    return err;
}

JNIEXPORT jint JNICALL Java_at_grz_jnitools_win32_Registry_RegCloseKey(JNIEnv *env, jobject self, jint hKey) {
    unsigned int u = (unsigned int) hKey;
    int err = ERROR_INVALID_HANDLE;
    pthread_mutex_lock(&lock);
    if (u >= HKEY_FIRST && u < HKEY_FIRST + ROOT_COUNT) {
        err = ERROR_SUCCESS;
    } else if (hKey > 0 && hKey % 4 == 0 && hKey / 4 <= handleCount && handles[hKey / 4 - 1] != NULL) {
        handles[hKey / 4 - 1] = NULL;
        err = ERROR_SUCCESS;
    }
    pthread_mutex_unlock(&lock);
    return err;
}

JNIEXPORT jint JNICALL Java_at_grz_jnitools_win32_Registry_RegFlushKey(JNIEnv *env, jobject self, jint hKey) {
    int err;
    pthread_mutex_lock(&lock);
    keyOf(hKey, &err);
    pthread_mutex_unlock(&lock);
    return err;
}
