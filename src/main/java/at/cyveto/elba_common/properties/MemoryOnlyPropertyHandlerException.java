package at.cyveto.elba_common.properties;

/** A runtime MemoryOnlyPropertyHandlerException. */
public class MemoryOnlyPropertyHandlerException extends RuntimeException {

}
