/*
 * Empty unchecked exception that StringArrayToByteArrayConverter.convert catches and answers with
 * null.
 */
package at.cyveto.elb_base.converter;

@SuppressWarnings("serial")
public class StringArrayToByteArrayConverterFailure extends RuntimeException
{
}
