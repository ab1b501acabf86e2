/*
 * Unchecked exception with no members; PropertyItemCondition.addToStatementParams catches it and
 * then puts no parameter.
 */
package at.grz.kernel.persistence;

public class PropertyItemConditionParseException extends RuntimeException 
{
  // default Implementierung
}
