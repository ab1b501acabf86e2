/*
 * Drives RegistryAccess through its static helpers and its Win32-style instance methods against
 * the native registry library. The tests cover creating, writing, reading, enumerating and
 * deleting keys and values, the numeric codes of failing calls, and raw strings without
 * terminators. name turns a buffer filled by an enumeration call into a String up to the first
 * zero byte.
 */
package at.grz.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The registry through RegistryAccess; on Linux the native library is the in-memory stand-in
 * libRegistryJava.so (stubs/native), found through java.library.path.
 */
public class RegistryAccessTest {

    /**
     * buf must contain a zero byte; without one, indexOf gives -1 and the String constructor
     * throws.
     */
    private static String name(byte[] buf) {
        return new String(buf, 0, new String(buf).indexOf(0));
    }

    @Test
    public void createSetQueryEnumerateDelete() {
        int key = RegistryAccess.createKey(RegistryAccess.HKEY_CURRENT_USER, "Software\\GrzTest\\App", RegistryAccess.KEY_ALL_ACCESS);
        // 0 is the failure handle, as the later openKey checks show.
        assertTrue(key != 0);
        assertTrue(RegistryAccess.setValue(key, "Pfad", "C:\\Programme"));
        assertTrue(RegistryAccess.setValue(key, "Anzahl", 10000));
        assertTrue(RegistryAccess.setValue(key, "Liste", Arrays.asList("a", "bc")));
        assertTrue(RegistryAccess.writeValue(key, "Lang", new Variant(123456789012L)));
        assertTrue(RegistryAccess.closeKey(key));

        // The lower-case path finds the same key, so the lookup ignores case.
        key = RegistryAccess.openKey(RegistryAccess.HKEY_CURRENT_USER, "software\\grztest\\app", RegistryAccess.KEY_READ);
        assertEquals("C:\\Programme", RegistryAccess.queryString(key, "Pfad", null));
        assertEquals(10000, RegistryAccess.queryInt(key, "Anzahl", 0));
        assertEquals(Arrays.asList("a", "bc"), RegistryAccess.queryList(key, "Liste"));
        Variant v = new Variant();
        v.setType((byte) 2);
        assertTrue(RegistryAccess.readValue(key, "Anzahl", v));
        assertEquals(10000, v.getValue());
        // The long written through Variant reads back as its decimal text.
        assertEquals("123456789012", RegistryAccess.queryString(key, "Lang", null));

        RegistryAccess access = new RegistryAccess();
        byte[] buf = new byte[64];
        int[] size = {buf.length};
        int[] type = new int[1];
        // Index 1 is Anzahl, so values are enumerated in the order they were set.
        assertEquals(0, access.RegEnumValue(key, 1, buf, size, type, null, new int[1]));
        assertEquals("Anzahl", name(buf));
        assertEquals(RegistryAccess.REG_DWORD, type[0]);
        // Four values occupy indices 0-3; index 4 returns 259, the same code returned past the
        // last subkey below.
        assertEquals(259, access.RegEnumValue(key, 4, buf, new int[] {64}, type, null, new int[1]));

        int parent = RegistryAccess.openKey(RegistryAccess.HKEY_CURRENT_USER, "Software\\GrzTest", RegistryAccess.KEY_ALL_ACCESS);
        assertEquals(0, access.RegEnumKey(parent, 0, buf, buf.length));
        assertEquals("App", name(buf));
        assertEquals(259, access.RegEnumKey(parent, 1, buf, buf.length));

        assertTrue(RegistryAccess.deleteValue(key, "Pfad"));
        // A deleted value yields the supplied default.
        assertEquals("weg", RegistryAccess.queryString(key, "Pfad", "weg"));
        assertEquals(0, access.RegDeleteKey(parent, "App"));
        // After its key is deleted, opening App gives handle 0.
        assertEquals(0, RegistryAccess.openKey(parent, "App", RegistryAccess.KEY_READ));
        // The handle still refers to the deleted key, and flushing it fails.
        assertFalse(RegistryAccess.flushKey(key));
    }

    @Test
    public void win32ErrorCodes() {
        RegistryAccess access = new RegistryAccess();
        assertEquals(0, RegistryAccess.openKey(RegistryAccess.HKEY_LOCAL_MACHINE, "Software\\Fehlt", RegistryAccess.KEY_READ));
        // createKey also creates the missing parent GrzCodes.
        int key = RegistryAccess.createKey(RegistryAccess.HKEY_LOCAL_MACHINE, "Software\\GrzCodes\\Kind", RegistryAccess.KEY_ALL_ACCESS);
        int[] handle = new int[1], disposition = new int[1];
        assertEquals(0, access.RegCreateKeyEx(RegistryAccess.HKEY_LOCAL_MACHINE, "Software\\GrzCodes", 0, handle, disposition));
        // Disposition 2 is reported because the key already existed.
        assertEquals(2, disposition[0]);
        // Deleting a key that still has the child Kind fails with 5.
        assertEquals(5, access.RegDeleteKey(RegistryAccess.HKEY_LOCAL_MACHINE, "Software\\GrzCodes"));

        RegistryAccess.setValue(key, "Text", "abcdef");
        int[] size = {3};
        // A 3-byte buffer is too small for abcdef: the call returns 234 and sets size to the 7
        // bytes needed, six characters plus the terminator.
        assertEquals(234, access.RegQueryValueEx(key, "Text", new int[1], new byte[3], size));
        assertEquals(7, size[0]);
        // A missing value gives 2 from the raw calls and null from queryValue.
        assertEquals(2, access.RegQueryValueEx(key, "Fehlt", new int[1], null, new int[1]));
        assertNull(RegistryAccess.queryValue(key, "Fehlt"));
        assertEquals(2, access.RegDeleteValue(key, "Fehlt"));
        // The child name Kind needs 5 bytes with its terminator, so a 4-byte buffer also gives
        // 234.
        assertEquals(234, access.RegEnumKey(handle[0], 0, new byte[4], 4));
        assertTrue(RegistryAccess.closeKey(key));
        // Closing an already closed handle gives 6.
        assertEquals(6, access.RegCloseKey(key));
    }

    @Test
    public void stringsWithoutTerminatorAreReadWhole() {
        int key = RegistryAccess.createKey(RegistryAccess.HKEY_CURRENT_USER, "Software\\GrzTest\\Roh", RegistryAccess.KEY_ALL_ACCESS);
        // The lengths passed exclude any terminator, so the reader must not rely on one.
        assertEquals(0, RegistryAccess.getRegistry().RegSetValueEx(key, "Text", RegistryAccess.REG_SZ, "abc".getBytes(), 3));
        assertEquals(0, RegistryAccess.getRegistry().RegSetValueEx(key, "Liste", RegistryAccess.REG_MULTI_SZ, "a\0bc".getBytes(), 4));
        assertEquals("abc", RegistryAccess.queryValue(key, "Text"));
        // The last list string ends at the end of the data rather than at a double zero.
        assertEquals(Arrays.asList("a", "bc"), RegistryAccess.queryValue(key, "Liste"));
    }
}
