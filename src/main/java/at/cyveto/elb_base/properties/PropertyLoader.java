package at.cyveto.elb_base.properties;

/**
 * Versorgt einen Property-Handler beim Anlegen mit seinen Werten.
 *
 * @param <T> Typ des Handlers
 */
public interface PropertyLoader<T> {

    /**
     * Fills the handler passed in. There is no return value, so all values go into the handler
     * itself.
     */
    void load(T handler);
}
