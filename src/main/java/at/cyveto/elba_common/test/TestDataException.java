package at.cyveto.elba_common.test;

import at.cyveto.elb_base.tools.CommonException;

/**
 * Exception für das Testdaten-Einspielen
 */
public final class TestDataException extends CommonException
{
    /**
     * Fixed serialization id; keep it unchanged while the serialized form stays compatible, or
     * older serialized instances can no longer be read.
     */
    private static final long serialVersionUID = -5916820783520793534L;

    /**
     * Exception ohne weitere Infos mit TestdatenException-Typ
     */
    public TestDataException()
    {
    }

    /**
     * Exception mit Infos Text mit TestdatenException-Typ
     *
     * @param message allgemeiner Info-Text
     */
    public TestDataException(final String message)
    {
        super(message);
    }

    /**
     * Exception mit Infotext mit TestDatenException-Typ verlinkt zur aufgetretenen Ursprungs-Exception
     *
     * @param message   allgemeiner Info-Text
     * @param throwable Ursprungs-Exception
     */
    public TestDataException(final String message,
        final Throwable throwable)
    {
        super(message, throwable);
    }

    /**
     * Exception als TestDatenException-Typ "gewrapped" zu einer anderen Exception
     *
     * @param throwable Ursprungs-Exception
     */
    public TestDataException(final Throwable throwable)
    {
        super(throwable);
    }
}
