package at.cyveto.elba_common.properties;

/** A runtime DasiBatchPropertyHandlerException. */
public class DasiBatchPropertyHandlerException extends RuntimeException {

}
