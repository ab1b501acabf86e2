/*
 * Stand-in for systemtools.dll, the product's own Windows native library behind the JNI methods
 * of at.cyveto.elba_common.tools.SystemTools (loaded through LibraryHandler, which asks
 * System.mapLibraryName and so finds libsystemtools.so in the directories given with
 * SystemTools.addPath, "programm/lib" by default). Built on Linux as libsystemtools.so.
 *
 * shellExecuteNative  like ShellExecute: a URL, a document or a directory is handed to xdg-open
 *                     ("print" to lp), anything else is started as a program (searched in PATH)
 *                     with the parameters split at blanks outside double quotes, in the given
 *                     directory. Returns 42 (greater than 32, as ShellExecute on success) once the
 *                     program runs, else ERROR_FILE_NOT_FOUND 2, ERROR_PATH_NOT_FOUND 3 (bad
 *                     directory), SE_ERR_ACCESSDENIED 5, ERROR_BAD_FORMAT 11, SE_ERR_NOASSOC 31 (no
 *                     xdg-open/lp) or 0. The program is not waited for. The show flag and the two
 *                     last arguments (their meaning is not known) are not used; "runas" runs
 *                     without elevation.
 * isAvailable         whether the path exists (stat); a leading device prefix \\.\ is dropped.
 * registerWMHandlerNative / unregisterWMHandlerNative
 *                     true. Linux has no window messages; the end of the session arrives as
 *                     SIGTERM, for which WindowMessageManager installs its own handler.
 * get / get1          null: the native database connection is not rebuilt.
 * cryptNative         null: the algorithm of the original is not known, so nothing is en- or
 *                     decrypted.
 */
#define _GNU_SOURCE /* pipe2 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/wait.h>
#include <unistd.h>

#define JNI_NAME(m) Java_at_cyveto_elba_1common_tools_SystemTools_##m

/* Splits params into argv[from..] at blanks outside double quotes; the quotes are dropped. */
static int splitParams(char *params, char **argv, int from) {
    char *in = params, *out = params;
    int n = from, quoted = 0;

    while (*in != '\0') {
        while (*in == ' ' || *in == '\t')
            in++;
        if (*in == '\0')
            break;
        argv[n++] = out;
        for (; *in != '\0' && (quoted || (*in != ' ' && *in != '\t')); in++) {
            if (*in == '"')
                quoted = !quoted;
            else
                *out++ = *in;
        }
        if (*in != '\0')
            in++;
        *out++ = '\0';
    }
    argv[n] = NULL;
    return n;
}

static jint launch(const char *file, const char *operation, const char *params, const char *dir) {
    struct stat st;
    char *args = strdup(params != NULL ? params : "");
    char **argv = calloc(strlen(args) / 2 + 4, sizeof(char *));
    int handOver, fds[2], err = 0;
    pid_t pid;

    if (args == NULL || argv == NULL) {
        free(args);
        free(argv);
        return 0;
    }
    if (dir != NULL && *dir != '\0' && (stat(dir, &st) != 0 || !S_ISDIR(st.st_mode))) {
        free(args);
        free(argv);
        return 3;
    }
    handOver = strstr(file, "://") != NULL || (stat(file, &st) == 0
            && (!S_ISREG(st.st_mode) || access(file, X_OK) != 0));
    if (handOver) {
        argv[0] = operation != NULL && strcmp(operation, "print") == 0 ? "lp" : "xdg-open";
        argv[1] = (char *) file;
        argv[2] = NULL;
    } else {
        argv[0] = (char *) file;
        splitParams(args, argv, 1);
    }
    if (pipe2(fds, O_CLOEXEC) != 0) {
        free(args);
        free(argv);
        return 0;
    }
    /* the child starts the program in a grandchild and ends at once, so nothing is left to reap;
     * a failed exec writes its errno into the pipe, a successful one closes it */
    pid = fork();
    if (pid == 0) {
        pid_t grandchild = fork();
        if (grandchild > 0)
            _exit(0);
        if (grandchild == 0) {
            setsid();
            if (dir == NULL || *dir == '\0' || chdir(dir) == 0)
                execvp(argv[0], argv);
        }
        err = errno;
        _exit(write(fds[1], &err, sizeof err) < 0 ? 126 : 127);
    }
    close(fds[1]);
    if (pid < 0)
        err = errno;
    else {
        waitpid(pid, NULL, 0);
        if (read(fds[0], &err, sizeof err) != sizeof err)
            err = 0;
    }
    close(fds[0]);
    free(args);
    free(argv);
    switch (err) {
    case 0: return 42;
    case ENOENT: return handOver ? 31 : 2;
    case EACCES: case EPERM: return 5;
    case ENOEXEC: return 11;
    default: return 0;
    }
}

static const char *chars(JNIEnv *env, jstring s) {
    return s != NULL ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (c != NULL)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT jint JNICALL JNI_NAME(shellExecuteNative)(JNIEnv *env, jclass cls, jstring file,
        jstring operation, jstring parameters, jstring directory, jint showFlag, jboolean option7,
        jint option8) {
    const char *f = chars(env, file), *o = chars(env, operation), *p = chars(env, parameters),
            *d = chars(env, directory);
    jint rc = f != NULL && *f != '\0' ? launch(f, o, p, d) : 2;

    release(env, file, f);
    release(env, operation, o);
    release(env, parameters, p);
    release(env, directory, d);
    return rc;
}

JNIEXPORT jboolean JNICALL JNI_NAME(isAvailable)(JNIEnv *env, jclass cls, jstring path) {
    struct stat st;
    const char *p = chars(env, path);
    jboolean available = JNI_FALSE;

    if (p != NULL) {
        available = stat(strncmp(p, "\\\\.\\", 4) == 0 ? p + 4 : p, &st) == 0;
        release(env, path, p);
    }
    return available;
}

JNIEXPORT jboolean JNICALL JNI_NAME(registerWMHandlerNative)(JNIEnv *env, jclass cls, jstring winTitle) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(unregisterWMHandlerNative)(JNIEnv *env, jclass cls) {
    return JNI_TRUE;
}

JNIEXPORT jobject JNICALL JNI_NAME(get)(JNIEnv *env, jclass cls, jstring url, jstring user, jint flags) {
    return NULL;
}

JNIEXPORT jobject JNICALL JNI_NAME(get1)(JNIEnv *env, jclass cls, jstring url, jstring user) {
    return NULL;
}

JNIEXPORT jstring JNICALL JNI_NAME(cryptNative)(JNIEnv *env, jclass cls, jstring clearString, jboolean crypt) {
    return NULL;
}
