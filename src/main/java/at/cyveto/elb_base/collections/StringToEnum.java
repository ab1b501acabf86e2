package at.cyveto.elb_base.collections;

import org.apache.commons.collections.Transformer;

/**
 * Transformiert einen {@linkplain String} in eine {@link Enum}-Konstante.
 */
public final class StringToEnum
implements Transformer
{   /* EIGENSCHAFTEN */

    /**
     * Raw type so Enum.valueOf accepts it. Unknown names throw IllegalArgumentException, and
     * non-String input throws ClassCastException.
     */
    private final Class enumType;

    /* KONSTRUKTOREN */

    /**
     * Erzeugt einen neuen Transformer.
     */
    public StringToEnum( final Class<?> enumType )
    {   this.enumType = enumType;
    }

    /* OPERATIONEN */

    public Object transform( final Object input )
    {   return Enum.valueOf( enumType, ( String ) input );
    }
}
