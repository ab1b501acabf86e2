/*
 * Stand-in for java.util.jar.Pack200, a JDK class that JDK 14 removed. The IzPack 4.3.5
 * compiler's Packager always creates a packer and sets its properties, even when no pack uses
 * pack200 compression. Only what it calls is here: the packer keeps its properties; packing
 * itself is not available and reports an IOException.
 * Used only when the installer is built: javac --patch-module java.base=stubs/jdk, then
 * java --patch-module java.base=<classes> -jar standalone-compiler.jar (see README).
 */
package java.util.jar;

import java.io.IOException;
import java.io.OutputStream;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class Pack200 {

    private Pack200() {
    }

    /** The packer of the compiler. */
    public interface Packer {
        SortedMap<String, String> properties();

        void pack(JarFile in, OutputStream out) throws IOException;
    }

    public static Packer newPacker() {
        return new Packer() {
            private final SortedMap<String, String> props = new TreeMap<String, String>();

            @Override
            public SortedMap<String, String> properties() {
                return props;
            }

            @Override
            public void pack(final JarFile in, final OutputStream out) throws IOException {
                // The JDK's packer writes the jar in pack200 form; this stub always throws.
                throw new IOException("pack200 compression is not available on this JDK");
            }
        };
    }
}
