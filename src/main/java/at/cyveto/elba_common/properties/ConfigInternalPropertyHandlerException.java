package at.cyveto.elba_common.properties;

/** A runtime ConfigInternalPropertyHandlerException. */
public class ConfigInternalPropertyHandlerException extends RuntimeException {
}
