package at.cyveto.elb_base.properties;

/**
 * Zugriff auf die System-Properties der JVM.
 */
public final class SystemPropertyHandler {

    /** Ist diese System-Property "true", laeuft das Programm als Unit-Test. */
    public static final String UNITTEST_KEY = "unittest";

    private SystemPropertyHandler() {
    }

    /** @return true, wenn die System-Property {@value #UNITTEST_KEY} auf "true" steht */
    public static boolean isUnittestRun() {
        return Boolean.getBoolean(UNITTEST_KEY);
    }
}
