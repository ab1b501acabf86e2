/*
 * Unchecked exception with no members, caught in ElbaXMLHelper.
 */
package at.cyveto.izpack;

public class ElbaXMLHelperException extends RuntimeException {

}
