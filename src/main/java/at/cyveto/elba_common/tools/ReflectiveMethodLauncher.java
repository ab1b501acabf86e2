package at.cyveto.elba_common.tools;

import at.cyveto.elb_base.tools.ReflectionTools;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Die Klasse dient zum starten mit Reflection von statischen Methoden in
 * anderen JVMs Der Aufruf erfolgt mit der Klasse ReflectionTools daher wird
 * auch eine Parameterliste zur Verfügung gestellt Die Klassenangabe der Klasse
 * und die Parameter müssen direkt nach dem Methodenname liegen!
 */
public final class ReflectiveMethodLauncher {

    /**
     * Aufruf der Methode mit eigener der JVM. Der Argument beinhalte folgenden
     * Parameterliste (Klasse, Methode, Integer ParamCount, ParamTypes,
     * ParamValues).
     * <p/>
     * 1. Es wird ein Datei-Objekt erwartet (mit dem die Meldungen ausgetauscht
     * werden. 2. Holen der Parameterliste (Leserichtung ist zur Schreibrichtung
     * gleich) nach dem Muster Class, String, Anzahl Parameter (int),
     * Parameterliste, Wertliste 3. Starten der Methode
     *
     * @param args
     */
    public static void main(String[] args) {

        // Every path ends in System.exit with a UACExitCode, so the parent process learns the
        // outcome.
        Class clazz;
        String nameMethode;
        Integer anzahlParameter;
        Object werteListe[];
        Class typParameter[];
        int i;

        try {
            if( args.length != 1 ) {
                System.exit(VistaUACLauncher.UACExitCode.ILLEGAL_PARAMETER.getCode());
            }

            // The read order must match the writer's order exactly: Class, method name, Integer
            // count, count Class objects, then count values.
            ObjectInputStream ois = new ObjectInputStream(new CommonFile(args[0], PathCheck.PATH_NO_CHECK).openInputStream());
            clazz = (Class) ois.readObject();
            nameMethode = (String) ois.readObject();
            anzahlParameter = (Integer) ois.readObject();
            // The count must be a non-null, non-negative Integer.
            typParameter = new Class[anzahlParameter];
            for (i = 0; i < typParameter.length; i++) {
                typParameter[i] = (Class) ois.readObject();
            }
            werteListe = new Object[anzahlParameter];
            for (i = 0; i < werteListe.length; i++) {
                werteListe[i] = ois.readObject();
            }
            ois.close();

            ReflectionTools.callStaticMethod(clazz, nameMethode, typParameter, werteListe);
            System.exit(VistaUACLauncher.UACExitCode.OK.getCode());
        } catch (IOException e) {
            // Also covers corrupt streams, since ObjectStreamException is an IOException.
            System.exit(VistaUACLauncher.UACExitCode.STREAM_CREATION_FAILED.getCode());

        } catch (ClassNotFoundException e) {
            // Raised when a serialized class is not on this JVM's classpath.
            System.exit(VistaUACLauncher.UACExitCode.STREAM_ERROR.getCode());

        }
        // all reflection errors
        catch (SecurityException | IllegalArgumentException | ReflectionTools.ReflectionToolsException e) {
            System.exit(VistaUACLauncher.UACExitCode.REFLECTION_ERROR.getCode());
        }

    }
}
