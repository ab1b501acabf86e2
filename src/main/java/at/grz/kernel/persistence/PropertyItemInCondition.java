package at.grz.kernel.persistence;

import at.grz.kernel.AbstractEntryPropDesc;
import at.grz.kernel.EntryDescriptor;
import at.cyveto.elb_base.collections.CollectionTools;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.StringTools;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Repräsentiert eine Condition für einen WhereClauseBuilder.<br>
 * für IN <br>
 */
public class PropertyItemInCondition         extends WhereItem
{
  /** der Name der Property */
  protected String propertyName = null;
  
  /** die NOT Bedingung */
  protected boolean not = false;
  
  /** der Wert */
  protected String value = null;
  
  /** der Paramname für den Prepared Statement */
  protected String paramName = null;

  /** Entry Descriptor der Eigenschaft (nur nötig, wenn die Eigenschaft nicht aus
   * dem normalerweise verwendeten Entry stammt) */
  protected EntryDescriptor foreignDesc = null;
  

  //--- constructors ---------------------------------------------------------
  
  /**
   * Standard-Konstruktor, der die Property Condition konstruiert.
   *
   * @param propertyName
   *          der Name der Property
   * @param not
   *          NOT IN oder IN
   * @param value
   *          der Wert der Property
   */
  public PropertyItemInCondition(String propertyName, boolean not, List<? extends Object> value)
  {
    this.propertyName = propertyName;
    this.not = not;
    // The list is turned into literal SQL text right away. Later changes to the list are not
    // reflected.
    this.value = getValueString(value);

    this.paramName = this.propertyName;
  }
  
  /**
   * Alternativer Konstruktor, um Eigenschaften aus verschiedenen Quellen zu
   * unterstützen (Join)
   * 
   * @param propertyName der Name der Eigenschaft
   * @param not Hinweis auf Negation des IN
   * @param value der Wert der Eigenschaft
   * @param foreignDesc Entry Descriptor der Eigenschaft
   */
  public PropertyItemInCondition(String propertyName, boolean not,
                                 List<? extends Object> value,
                               EntryDescriptor foreignDesc)
  {
    this.propertyName = propertyName;
    this.not = not;
    this.value = getValueString(value);

    this.paramName = this.propertyName;
    this.foreignDesc = foreignDesc;
  }

  /**
   * Standard-Konstruktor, der die Property Condition konstruiert.<br>
   * 
   * @param propertyName
   *          der Name der Property
   * @param not
     *          NOT IN oder IN
   * @param value
   *          der Wert der Property
   * @param paramName
   *          der Name des Parameters im XChangeParams
   */
  public PropertyItemInCondition(String propertyName, boolean not,
                             List<? extends Object> value, String paramName)
  {
    this.propertyName = propertyName;
    this.not = not;
    this.value = getValueString(value);

    this.paramName = paramName;
  }

  /**
   * Builds a comma-separated literal list. Strings are quoted with embedded single quotes doubled,
   * and numbers are appended as they are. Example: ["a'b", 3] gives "'a''b', 3". An empty list
   * fails the assertion, and otherwise yields "".
   */
  private static String getValueString(final List<? extends Object> value)
  {
    assert CollectionTools.sizeOf(value) > 0 || CommonTools.checkAssertion(false) :
      StringTools.format("PropertyItemInCondition.getValueString() aktuelles Objekt darf nicht null sein... ",
          new Object[0]);
    final StringBuilder sBuild = new StringBuilder();
    boolean first = true;
    for(Object closure : value)
    {
      // Null elements and unsupported types only raise assertions, and nothing is appended for
      // them.
      if(closure == null)
      {
        assert CommonTools.checkAssertion(false) :
          StringTools.format("PropertyItemInCondition.getValueString() " +
              "aktuelles Objekt darf nicht null sein... ", new Object[0]);
      }
      else if(closure instanceof String || closure instanceof Number)
      {
        // einfache Hochkommas in Strings werden verdoppelt
        sBuild.append(first ? "" : ", ").append(closure instanceof String ? 
            ("'" + ((String) closure).replace("'", "''") + "'") : closure);
        first = false;
      }
      else
      {
        assert CommonTools.checkAssertion(false) : StringTools.format("PropertyItemInCondition." +
            "getValueString() für Datentyp %s noch nicht implementiert...",
            new Object[]{closure.getClass()});
      }
    }
    
    return sBuild.toString();
  }

  @Override
  public void addToStatementParams(final Map statementParams)
  {
    try
    {
      // Stores the rendered literal string under paramName, not the original list.
      statementParams.put(this.paramName,this.value);
    }
    catch (PropertyItemInConditionException ex){/* Ausnahmefehler fangen und Standardverhalten implementieren */}
  }

  @Override
  public String generateSyntax(final JDBCStatement statement,
                               final JDBCSyntaxPrinter syntaxPrinter,
                               final EntryDescriptor entryDesc)
  {
    try
    {
      final EntryDescriptor descriptor;
      if(this.foreignDesc != null)
      {
        descriptor = this.foreignDesc;
      }
      else
      {
        descriptor = entryDesc;
      }
      final AbstractEntryPropDesc propDesc = descriptor.getEntryPropDesc(this.propertyName);

      // Where conditions may only use persistent properties. Anything else throws
      // PersistenceException.
      if (propDesc.isPersistent() == false)
      {
        throw new PersistenceException("use of nonpersistent property " + this.propertyName + " in a where condition");
      }

      final StringBuilder builder = new StringBuilder();
      builder.append(propDesc.getDbAttr(StringUtils.isEmpty(descriptor.getTableAlias()) ? descriptor.
            getTableName() : descriptor.getTableAlias()));
      // Example: not = true with value "'A', 'B'" gives "col NOT IN ( 'A', 'B' )". The values are
      // inlined as literals, so no statement parameter is added.
      builder.append(StringTools.formatPlaceholders("{1}{2} {3} {4} {5}",this.not ? " NOT" : "",
                                                              " IN","(",this.value,")"));
       
      return builder.toString();
    }
    catch(PropertyItemInConditionException ex){ /* Ausnahmefehler fangen und Standardverhalten implementieren */}
    return null;
  }
}
