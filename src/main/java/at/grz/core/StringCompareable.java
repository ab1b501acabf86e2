/*
 * Wraps a String so it can be ordered through Compareable, comparing by text with
 * String.compareTo.
 */
package at.grz.core;

public class StringCompareable implements Compareable
{
  
  // ******************************** Attributes *****************************

  private String value = null;
  

  // ******************************** Constructors ***************************
  
  public StringCompareable(String value)
  {
    this.value = value;
  }
  
  
  // ******************************** Non Standard Functions *****************

  public String toString()
  {
    return value;
  }
  
  
  // ******************************** Overriden Methods **********************

  public int compareWith(Compareable other_object)
  {
    try
    {
      // Uses the other object's toString(), so any Compareable compares by its text form.
      return toString().compareTo(other_object.toString());
    }
    catch (StringCompareableException e)
    {
      return 0;
    }
  }
  
}
