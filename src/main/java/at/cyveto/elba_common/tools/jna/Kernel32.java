/*
 * Binds Windows kernel32 functions through JNA: calls on INSTANCE go straight to the native
 * library, with MEMORYSTATUSEX passed by reference and process handles wrapped as HANDLE.
 */
package at.cyveto.elba_common.tools.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * JNA-Anbindung der Funktionen von kernel32, die {@link at.cyveto.elba_common.tools.SystemTools} verwendet.
 */
public interface Kernel32 extends Library {

    /**
     * The library is loaded when this interface is first initialized, so a failed load fails that
     * initialization rather than a later call.
     */
    Kernel32 INSTANCE = Native.load("kernel32", Kernel32.class);

    /** Handle eines Objekts des Betriebssystems. */
    class HANDLE extends PointerType {
        /** ungueltiges (leeres) Handle */
        public static final HANDLE INVALID_HANDLE = new HANDLE(null);

        public HANDLE() {
        }

        public HANDLE(final Pointer p) {
            super(p);
        }
    }

    /** Speicherstatus, siehe GlobalMemoryStatusEx. */
    class MEMORYSTATUSEX extends Structure {
        public int dwLength;
        public int dwMemoryLoad;
        public long ullTotalPhys;
        public long ullAvailPhys;
        public long ullTotalPageFile;
        public long ullAvailPageFile;
        public long ullTotalVirtual;
        public long ullAvailVirtual;
        public long ullAvailExtendedVirtual;

        public MEMORYSTATUSEX() {
            // GlobalMemoryStatusEx expects dwLength to hold the structure size before the call, so
            // each new instance sets it from its own JNA layout.
            dwLength = size();
        }

        @Override
        protected List<String> getFieldOrder() {
            // JNA lays out the fields in this order, which must match the native structure; a
            // renamed or reordered entry shifts every later value.
            return Arrays.asList("dwLength", "dwMemoryLoad", "ullTotalPhys", "ullAvailPhys", "ullTotalPageFile",
                    "ullAvailPageFile", "ullTotalVirtual", "ullAvailVirtual", "ullAvailExtendedVirtual");
        }
    }

    /**
     * Fills status in place and returns false if the call fails.
     */
    boolean GlobalMemoryStatusEx(MEMORYSTATUSEX status);

    int GetDriveType(String rootPath);

    int GetEnvironmentVariable(String name, byte[] buffer, int size);

    boolean SetEnvironmentVariable(String name, String value);

    int GetLastError();

    HANDLE GetCurrentProcess();

    boolean SetPriorityClass(HANDLE process, int priorityClass);
}
