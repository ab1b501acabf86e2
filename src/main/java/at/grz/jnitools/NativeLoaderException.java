package at.grz.jnitools;

/**
 * A generic exception for the NativeLoader
 */
@SuppressWarnings("serial")
public class NativeLoaderException extends RuntimeException {
}
