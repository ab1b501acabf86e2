package at.cyveto.elb_base.breakable;

import at.cyveto.elb_base.tools.CommonRuntimeException;

/**
 * <p>
 * Spezielle Exception, die geworfen wird, wenn ein Operation
 * unterbrochen wird.
 * <br/>
 * <i>The exception is to be thrown by implementors of Breakable
 * when they abort their regular processing due to a doBreak()
 * call.</i>
 * </p>
 */
@SuppressWarnings( { "CheckedExceptionClass" } )
public final class BreakException
extends CommonRuntimeException
{   /* EIGENSCHAFTEN */

    // Fixed serialization id. Changing it makes previously serialized instances fail to
    // deserialize. As a runtime exception, it needs no throws clause on callers.
    private static final long serialVersionUID = -499613273884180015L;

    /* konstruktoren / destruktor */
    /**
     * Erzeugt eine neue BreakException (siehe {@link Exception#Exception()}).
     */
    public BreakException()
    {   super();
    }

    /**
     * Erzeugt eine neue BreakException (siehe {@link Exception#Exception(String)}).
     * @param message Die Nachricht der Exception.
     */
    public BreakException( String message )
    {   super( message );
    }
}
