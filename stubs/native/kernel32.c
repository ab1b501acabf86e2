/*
 * Stand-in for kernel32.dll, the Windows system library that the JNA interface
 * at.cyveto.elba_common.tools.jna.Kernel32 binds (Native.load("kernel32")). Built on Linux as
 * libkernel32.so. Holds only the functions that SystemTools calls, done with Linux means:
 *
 * GetDriveType         type of the file system holding the path, from the mount table
 *                      (/proc/mounts): nfs/cifs/smb -> DRIVE_REMOTE 4, iso9660/udf ->
 *                      DRIVE_CDROM 5, tmpfs/ramfs -> DRIVE_RAMDISK 6, any other -> DRIVE_FIXED 3;
 *                      a path that does not exist (e.g. "C:\") -> DRIVE_NO_ROOT_DIR 1;
 *                      mount table unreadable -> DRIVE_UNKNOWN 0. DRIVE_REMOVABLE 2 is not told apart.
 * GlobalMemoryStatusEx MEMORYSTATUSEX from sysinfo(2), MemAvailable of /proc/meminfo, RLIMIT_AS and
 *                      /proc/self/statm; dwLength must hold the structure size (else
 *                      ERROR_INVALID_PARAMETER).
 * GetEnvironmentVariable / SetEnvironmentVariable
 *                      getenv/setenv/unsetenv of this process (a NULL value removes the variable).
 *                      Get returns the length without the NUL, or the size needed including the
 *                      NUL when the buffer is too small; a missing variable gives 0 and
 *                      ERROR_ENVVAR_NOT_FOUND. Child processes started by Java do not see the
 *                      changes (Java passes its own copy of the environment).
 * GetLastError         the error code of the last of these calls on the calling thread.
 * GetCurrentProcess    the pseudo handle (HANDLE)-1, as on Windows.
 * SetPriorityClass     nice value of every thread of the process (setpriority): IDLE 19,
 *                      BELOW_NORMAL 10, NORMAL 0, ABOVE_NORMAL -5, HIGH -10, REALTIME -20;
 *                      PROCESS_MODE_BACKGROUND_BEGIN sets 19 and END restores the value before.
 *                      Raising the priority needs CAP_SYS_NICE, otherwise ERROR_ACCESS_DENIED.
 */
#include <dirent.h>
#include <errno.h>
#include <mntent.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/resource.h>
#include <sys/sysinfo.h>
#include <unistd.h>

#define ERROR_ACCESS_DENIED 5
#define ERROR_INVALID_HANDLE 6
#define ERROR_NOT_ENOUGH_MEMORY 8
#define ERROR_INVALID_PARAMETER 87
#define ERROR_ENVVAR_NOT_FOUND 203
#define ERROR_PROCESS_MODE_ALREADY_BACKGROUND 402
#define ERROR_PROCESS_MODE_NOT_BACKGROUND 403

typedef struct {
    uint32_t dwLength;
    uint32_t dwMemoryLoad;
    uint64_t ullTotalPhys;
    uint64_t ullAvailPhys;
    uint64_t ullTotalPageFile;
    uint64_t ullAvailPageFile;
    uint64_t ullTotalVirtual;
    uint64_t ullAvailVirtual;
    uint64_t ullAvailExtendedVirtual;
} MEMORYSTATUSEX;

static __thread uint32_t lastError = 0;
static pthread_mutex_t envLock = PTHREAD_MUTEX_INITIALIZER;
static int background = 0, niceBeforeBackground = 0;

uint32_t GetLastError(void) {
    return lastError;
}

static int fsType(const char *type) {
    if (strncmp(type, "nfs", 3) == 0 || strcmp(type, "cifs") == 0 || strncmp(type, "smb", 3) == 0)
        return 4;
    if (strcmp(type, "iso9660") == 0 || strcmp(type, "udf") == 0)
        return 5;
    if (strcmp(type, "tmpfs") == 0 || strcmp(type, "ramfs") == 0)
        return 6;
    return 3;
}

uint32_t GetDriveType(const char *rootPath) {
    char path[4096];
    struct mntent *m;
    size_t best = 0;
    int type = 1;
    FILE *mounts;

    if (realpath(rootPath != NULL ? rootPath : ".", path) == NULL)
        return 1;
    if ((mounts = setmntent("/proc/mounts", "r")) == NULL)
        return 0;
    /* the longest mount point above the path; a later entry on the same point covers an earlier */
    while ((m = getmntent(mounts)) != NULL) {
        size_t len = strlen(m->mnt_dir);
        if (strncmp(path, m->mnt_dir, len) == 0 && len >= best
                && (path[len] == '\0' || path[len] == '/' || strcmp(m->mnt_dir, "/") == 0)) {
            best = len;
            type = fsType(m->mnt_type);
        }
    }
    endmntent(mounts);
    return type;
}

static uint64_t memAvailable(const struct sysinfo *si) {
    char line[256];
    unsigned long long kb;
    uint64_t avail = (uint64_t) (si->freeram + si->bufferram) * si->mem_unit;
    FILE *f = fopen("/proc/meminfo", "r");
    if (f != NULL) {
        while (fgets(line, sizeof line, f) != NULL)
            if (sscanf(line, "MemAvailable: %llu kB", &kb) == 1)
                avail = kb * 1024;
        fclose(f);
    }
    return avail;
}

int GlobalMemoryStatusEx(MEMORYSTATUSEX *status) {
    struct sysinfo si;
    struct rlimit as;
    unsigned long long vmPages = 0;
    FILE *f;

    if (status == NULL || status->dwLength != sizeof(MEMORYSTATUSEX)) {
        lastError = ERROR_INVALID_PARAMETER;
        return 0;
    }
    if (sysinfo(&si) != 0) {
        lastError = ERROR_NOT_ENOUGH_MEMORY;
        return 0;
    }
    status->ullTotalPhys = (uint64_t) si.totalram * si.mem_unit;
    status->ullAvailPhys = memAvailable(&si);
    status->dwMemoryLoad = status->ullTotalPhys == 0 ? 0
            : (uint32_t) (100 - status->ullAvailPhys * 100 / status->ullTotalPhys);
    status->ullTotalPageFile = status->ullTotalPhys + (uint64_t) si.totalswap * si.mem_unit;
    status->ullAvailPageFile = status->ullAvailPhys + (uint64_t) si.freeswap * si.mem_unit;
    /* user address space: the RLIMIT_AS limit, else 128 TiB (47 bits) or 3 GiB on 32 bit */
    if (getrlimit(RLIMIT_AS, &as) == 0 && as.rlim_cur != RLIM_INFINITY)
        status->ullTotalVirtual = as.rlim_cur;
    else
        status->ullTotalVirtual = sizeof(void *) == 8 ? (1ULL << 47) : (3ULL << 30);
    if ((f = fopen("/proc/self/statm", "r")) != NULL) {
        if (fscanf(f, "%llu", &vmPages) != 1)
            vmPages = 0;
        fclose(f);
    }
    vmPages *= (unsigned long long) sysconf(_SC_PAGESIZE);
    status->ullAvailVirtual = vmPages < status->ullTotalVirtual ? status->ullTotalVirtual - vmPages : 0;
    status->ullAvailExtendedVirtual = 0;
    return 1;
}

uint32_t GetEnvironmentVariable(const char *name, char *buffer, uint32_t size) {
    uint32_t result;
    const char *value;

    pthread_mutex_lock(&envLock);
    value = name != NULL ? getenv(name) : NULL;
    if (value == NULL) {
        lastError = ERROR_ENVVAR_NOT_FOUND;
        result = 0;
    } else {
        size_t len = strlen(value);
        lastError = 0;
        if (buffer == NULL || len + 1 > size) {
            result = (uint32_t) (len + 1);
        } else {
            memcpy(buffer, value, len + 1);
            result = (uint32_t) len;
        }
    }
    pthread_mutex_unlock(&envLock);
    return result;
}

int SetEnvironmentVariable(const char *name, const char *value) {
    int rc;

    pthread_mutex_lock(&envLock);
    if (name == NULL)
        rc = -1, errno = EINVAL;
    else if (value == NULL)
        rc = unsetenv(name);
    else
        rc = setenv(name, value, 1);
    pthread_mutex_unlock(&envLock);
    if (rc != 0) {
        lastError = errno == ENOMEM ? ERROR_NOT_ENOUGH_MEMORY : ERROR_INVALID_PARAMETER;
        return 0;
    }
    lastError = 0;
    return 1;
}

void *GetCurrentProcess(void) {
    return (void *) (intptr_t) -1;
}

/* On Linux the nice value belongs to each thread, so every thread of the process is set. */
static int setNice(int nice) {
    DIR *tasks = opendir("/proc/self/task");
    struct dirent *e;
    int rc = 0;

    if (tasks == NULL)
        return setpriority(PRIO_PROCESS, 0, nice);
    while ((e = readdir(tasks)) != NULL)
        if (e->d_name[0] != '.' && setpriority(PRIO_PROCESS, (id_t) atoi(e->d_name), nice) != 0
                && errno != ESRCH)
            rc = -1;
    closedir(tasks);
    return rc;
}

int SetPriorityClass(void *process, uint32_t priorityClass) {
    int nice;

    if (process != (void *) (intptr_t) -1) {
        lastError = ERROR_INVALID_HANDLE;
        return 0;
    }
    switch (priorityClass) {
    case 0x00000040: nice = 19; break;  /* IDLE_PRIORITY_CLASS */
    case 0x00004000: nice = 10; break;  /* BELOW_NORMAL_PRIORITY_CLASS */
    case 0x00000020: nice = 0; break;   /* NORMAL_PRIORITY_CLASS */
    case 0x00008000: nice = -5; break;  /* ABOVE_NORMAL_PRIORITY_CLASS */
    case 0x00000080: nice = -10; break; /* HIGH_PRIORITY_CLASS */
    case 0x00000100: nice = -20; break; /* REALTIME_PRIORITY_CLASS */
    case 0x00100000:                    /* PROCESS_MODE_BACKGROUND_BEGIN */
        if (background) {
            lastError = ERROR_PROCESS_MODE_ALREADY_BACKGROUND;
            return 0;
        }
        niceBeforeBackground = getpriority(PRIO_PROCESS, 0);
        nice = 19;
        break;
    case 0x00200000:                    /* PROCESS_MODE_BACKGROUND_END */
        if (!background) {
            lastError = ERROR_PROCESS_MODE_NOT_BACKGROUND;
            return 0;
        }
        nice = niceBeforeBackground;
        break;
    default:
        lastError = ERROR_INVALID_PARAMETER;
        return 0;
    }
    if (setNice(nice) != 0) {
        lastError = errno == EACCES || errno == EPERM ? ERROR_ACCESS_DENIED : ERROR_INVALID_PARAMETER;
        return 0;
    }
    if (priorityClass == 0x00100000 || priorityClass == 0x00200000)
        background = priorityClass == 0x00100000;
    lastError = 0;
    return 1;
}
