package at.grz.kernel.persistence;

import at.grz.kernel.AbstractEntryPropDesc;
import at.grz.kernel.EntryDescriptor;
import at.cyveto.elb_base.tools.StringTools;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Repräsentiert eine Condition für einen WhereClauseBuilder.
 */
public class PropertyItemCondition         extends WhereItem
{
  //--- attributes -----------------------------------------------------------

  /** der Name der Property */
  protected String propertyName = null;
  
  /** der Operator */
  protected String operator = null;
  
  /** der Wert */
  protected Object value = null;
  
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
   * @param operator
   *          der Operator (=,like, ...)
   * @param value
   *          der Wert der Property
   */
  public PropertyItemCondition(String propertyName, String operator, Object value)
  {
    this.propertyName = propertyName;
    this.operator = operator;
    this.value = value;

    // The parameter name defaults to the property name. Two conditions on one property put the
    // same key into statementParams, and the later value wins.
    this.paramName = this.propertyName;
  }
  
  /**
   * Alternativer Konstruktor, um Eigenschaften aus verschiedenen Quellen zu
   * unterstützen (Join)
   * 
   * @param propertyName der Name der Eigenschaft
   * @param operator der Vergleichsoperator
   * @param value der Wert der Eigenschaft
   * @param foreignDesc Entry Descriptor der Eigenschaft
   */
  public PropertyItemCondition(String propertyName, String operator, Object value,
                               EntryDescriptor foreignDesc)
  {
    this(propertyName, operator, value);
    this.foreignDesc = foreignDesc;
  }

  /**
   * Standard-Konstruktor, der die Property Condition konstruiert.
   *
   * @param propertyName
   *          der Name der Property
   * @param operator
   *          der Operator (=,like, ...)
   * @param value
   *          der Wert der Property
   * @param paramName
   *          der Name des Parameters im XChangeParams
   */
  public PropertyItemCondition(String propertyName, String operator, 
                           Object value, String paramName)
  {
    this.propertyName = propertyName;
    this.operator = operator;
    this.value = value;

    // This constructor leaves foreignDesc null, so the calling entry descriptor is used.
    this.paramName = paramName;
  }

  //--- Methods

  @Override
  public void addToStatementParams(final Map statementParams)
  {
    try
    {
      statementParams.put(this.paramName,this.value);
    }
    catch (PropertyItemConditionParseException ex)
    {
      /* Ausnahmefehler fangen und Standardverhalten implementieren */
    }
  }

  @Override
  public String generateSyntax(final JDBCStatement statement,
                               final JDBCSyntaxPrinter syntaxPrinter,
                               final EntryDescriptor entryDesc)
  {
    // A foreign descriptor takes precedence, which allows conditions on a joined entry's
    // properties.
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
    String propValue = null;

    // Where conditions may only use persistent properties. Anything else throws
    // PersistenceException.
    if (propDesc.isPersistent() == false)
    {
      throw new PersistenceException("use of nonpersistent property " + this.propertyName + " in a where condition");
    }

    // A parameter is added only for a non-null value, matching the single "?" rendered below.
    // Parameters must be added in the same order as their placeholders appear.
    if (this.value != null)
    {
      DataXChange dataXChange = syntaxPrinter.getXChangeFactory().createDataXChange(this.value);
      dataXChange.setPropertyName(this.paramName);
      statement.addParameter(dataXChange);
    }

    final StringBuilder builder = new StringBuilder(32);
    // The column is qualified by the table alias when one is set, otherwise by the table name.
    builder.append(propDesc.getDbAttr(StringUtils.isEmpty(descriptor.getTableAlias()) ? descriptor.
            getTableName() : descriptor.getTableAlias()));
    
    // A key property compared with "=" against null renders as "= ''" instead of "is null".
    // Example: "col = ''".
    if(propDesc.isKey() && this.value == null && "=".equals(this.operator))
    {
      builder.append(" = ''");
    }
    else if(this.value != null)
    {
        // Example: operator "like" renders " like ?".
        builder.append(StringTools.formatPlaceholders(" {1} {2}",this.operator,"?"));
    } else
    {
      // A null value never uses a placeholder. An operator containing "is" is used verbatim, so
      // "is not" gives "col is not null". "=" gives "col is null", and any other operator, such as
      // "<>", gives "col is not null". The contains check is case-sensitive.
      if (this.operator.contains("is"))
      {
        builder.append(" ").append(this.operator);
      } else
      {
        builder.append(" is");
        if(!"=".equals(this.operator)) builder.append(" not");        // aus "is"-Operator wird "is not"
      }
      builder.append(" null");
    }

    return builder.toString();
  }
}
