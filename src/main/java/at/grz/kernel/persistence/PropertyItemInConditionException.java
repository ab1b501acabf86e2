/*
 * Unchecked exception with no members; PropertyItemInCondition swallows it, and generateSyntax
 * then returns null.
 */
package at.grz.kernel.persistence;

public class PropertyItemInConditionException extends RuntimeException 
{
  // default Implementierung
}
