package at.grz.jnitools.win32;

/**
 * A generic exception for the Registry
 */
@SuppressWarnings("serial")
public class RegistryException extends RuntimeException {
}
