package at.cyveto.elba_common.tools;

import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Aufruf einer statischen Methode in einer eigenen JVM ({@link ReflectiveMethodLauncher}): der
 * Aufruf wird in eine Datei geschrieben (Klasse, Methode, Anzahl Parameter, Parametertypen,
 * Werte), der Exit-Code der JVM ist ein {@link UACExitCode}.
 */
public final class VistaUACLauncher {

    /** Exit-Codes des {@link ReflectiveMethodLauncher}. */
    public enum UACExitCode {
        OK(0), ILLEGAL_PARAMETER(1), STREAM_CREATION_FAILED(2), STREAM_ERROR(3), REFLECTION_ERROR(4);

        private final int code;

        private UACExitCode(final int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private VistaUACLauncher() {
    }

    /** Schreibt den Aufruf in die Datei, die der {@link ReflectiveMethodLauncher} liest. */
    public static void writeCallFile(final File file, final Class<?> clazz, final String method, final Class<?>[] types,
            final Object[] values) throws IOException {
        final ObjectOutputStream oos = new ObjectOutputStream(new CommonFile(file, PathCheck.PATH_NO_CHECK).openOutputStream());
        try {
            oos.writeObject(clazz);
            oos.writeObject(method);
            // The count goes before the types so a reader knows how many type entries come before
            // the first value.
            oos.writeObject(Integer.valueOf(types.length));
            for (final Class<?> type : types) {
                oos.writeObject(type);
            }
            // Values are written after all types, and no count of their own is written, so they
            // are matched to the types by position.
            for (final Object value : values) {
                oos.writeObject(value);
            }
        } finally {
            // Closed in finally, so the file is released even when writeObject throws; every value
            // must be Serializable.
            oos.close();
        }
    }
}
