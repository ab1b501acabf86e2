package at.grz.kernel.persistence;

import at.grz.core.Core;
import at.grz.kernel.DBsToLoadFrom;
import at.grz.kernel.EntryDescriptor;
import at.grz.kernel.SelectClause;
import at.cyveto.elb_base.collections.GenericCollectionsGenerator;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Gibt Auskunft ueber ein sql query
 */
public class QueryDef
{
  //---(constants)---------------------------------------------------------------------------------

  private static final Map<String, Object> EMPTY_PARAMS = GenericCollectionsGenerator.newHashMap();
  private static final Logger LOGGER = Logger.getLogger(QueryDef.class);

  //---(fields)------------------------------------------------------------------------------------

  /** die Klasse des Entries der erzeugt werden soll */
  protected Class<?> resultType = null;

  /** die Syntax des Querys */
  protected String syntax = null;

  /** die WhereCondition */
  protected WhereItem whereCondition = null;

  /** die Parameter */
  protected Map<String, ? extends Object> params = null;

  /** der OrderBy der Abfrage */
  protected OrderByDef orderBy = null;

  /** der Entrydescriptor */
  protected EntryDescriptor descriptor = null;

  /** Wo soll abgefragt sein */
  protected DBsToLoadFrom loadFrom = DBsToLoadFrom.ARBEITSDB;

  /** wie die select Clause aufgebaut wird */
  protected SelectClause selectClause = SelectClause.ALL;

  /** Collection of maybe more archive tables */
  protected Collection<String> archivTables = null;

  /** should archieve Db be searched too? */
  protected boolean searchArchivDBAfterArbeitsDB = false;

  /** Angabe, wieviele Entries die Query hoechstens liefern darf */
  protected int fetchSize = 0;

  /**
   * Extra FROM fragment, null until set. Its setter returns void, so unlike the others it cannot
   * be chained.
   */
  private String addFromClause;

  //---(constructors)------------------------------------------------------------------------------

  /**
   * Erzeugt ein neues QueryDef
   *
   * @param resultType
   *          der Rueckgabetyp des Queries
   */
  public QueryDef(final Class<?> resultType)
  {
    // All constructors delegate to the four-argument constructor. Arguments left out stay null.
    this(resultType, null, null, null);
  }

  /**
   * Erzeugt ein neues QueryDef
   *
   * @param resultType
   *          der Rueckgabetyp des Queries
   * @param syntax
   *          die default syntax
   */
  public QueryDef(final Class<?> resultType, final String syntax)
  {
    this(resultType, syntax, null, null);
  }

  /**
   * Erzeugt ein neues QueryDef
   *
   * @param resultType
   *          der Rueckgabetyp des Queries
   * @param syntax
   *          die default syntax
   * @param params
   *          Parameter mit keys als Java-Properties und values als Werte
   */
  public QueryDef(final Class<?> resultType, final String syntax,
      final Map<String, ? extends Object> params)
  {
    this(resultType, syntax, null, params);
  }

  /**
   * Erzeugt ein neues QueryDef
   *
   * @param resultType
   *          der Rueckgabetyp des Queries
   * @param whereCondition
   *          die default whereCondition
   */
  public QueryDef(final Class<?> resultType, final WhereItem whereCondition)
  {
    this(resultType, null, whereCondition, null);
  }

  /**
   * Erzeugt ein neues QueryDef
   *
   * @param resultType
   *          der Rueckgabetyp des Queries
   * @param whereCondition
   *          die default whereCondition
   * @param params
   *          Parameter mit keys als Java-Properties und values als Werte
   */
  public QueryDef(final Class<?> resultType, final WhereItem whereCondition,
      final Map<String, ? extends Object> params)
  {
    this(resultType, null, whereCondition, params);
  }

  /**
   * Erzeugt ein neues QueryDef
   *
   * @param resultType
   *          der Rueckgabetyp des Queries
   * @param syntax
   *          die default syntax
   * @param whereCondition
   *          die default whereCondition
   * @param params
   *          Parameter mit keys als Java-Properties und values als Werte
   */
  public QueryDef(final Class<?> resultType, final String syntax,
      final WhereItem whereCondition, final Map<String, ? extends Object> params)
  {
    this.resultType = resultType;
    this.syntax = syntax;
    this.whereCondition = whereCondition;
    // The map is stored by reference, so later changes by the caller are visible to this query.
    this.params = params;

    // On Java 1.5 or older, the result class is loaded and initialized explicitly. A failure is
    // only logged, and the constructor still completes.
    if (Core.isJava15OrOlder() && this.resultType != null)
    {
      try
      {
        Class.forName(this.resultType.getName());
      }
      catch (Exception e)
      {
        LOGGER.warn("error creating instance of class " + this.resultType.getName(), e);
      }
    }
  }

  //---(setter & getter)---------------------------------------------------------------------------

  /**
   * Setzt die Klasse des Entries, der erzeugt werden soll
   *
   * @param resultType
   *          die Klasse des Entries
   * @return das Query
   */
  public QueryDef setResultType(final Class<?> resultType)
  {
    try
    {
      // Setters return this so calls can be chained.
      this.resultType = resultType;
      return this;
    }
    catch (QueryDefException ex)
    {
      return null;
    }
  }

  /**
   * Liefert die Klasse des Entries, der erzeugt werden soll
   *
   * @return die Klasse des Entries
   */
  public Class<?> getResultType()
  {
    return resultType;
  }

  /**
   * Setzt die SQL-Syntax des Querys. ACHTUNG!!! Diese sollte sich aus der WHERE-Bedingung
   * (Property 'whereCondition') generieren.
   *
   * @param syntax
   *          die Syntax
   * @return das Query
   */
  @Deprecated
  public QueryDef setSyntax(final String syntax)
  {
    try
    {
      this.syntax = syntax;
      return this;
    }
    catch (QueryDefException ex)
    {
      return null;
    }
  }

  /**
   * Liefert die Syntax des Querys.
   *
   * @return die Syntax
   */
  public String getSyntax()
  {
    return syntax;
  }

  /**
   * Prüft, ob eine SQL-Syntax definiert ist.
   *
   * @return true, wenn Syntax gesetzt
   */
  public boolean hasSyntax()
  {
    try
    {
      // Both null and "" count as having no syntax.
      return !StringUtils.isEmpty(syntax);
    }
    catch (QueryDefException ex)
    {
      return false;
    }
  }

  /**
   * Setzt die WHERE-Bedingung des Querys
   *
   * @param whereCondition
   *          die WHERE-Bedingung
   * @return das Query
   */
  public QueryDef setWhereCondition(final WhereItem whereCondition)
  {
    try
    {
      this.whereCondition = whereCondition;
      return this;
    }
    catch (QueryDefException ex)
    {
      return null;
    }
  }

  /**
   * Liefert WHERE-Bedingung des Querys
   *
   * @return die WHERE-Bedingung
   */
  public WhereItem getWhereCondition()
  {
    return whereCondition;
  }

  /**
   * Setzt die Parameter
   *
   * @param params
   *          Parameter mit keys als Java-Properties und values als Werte
   * @return das Query
   */
  public QueryDef setParams(final Map<String, ? extends Object> params)
  {
    try
    {
      this.params = params;
      return this;
    }
    catch (QueryDefException ex)
    {
      return null;
    }
  }

  /**
   * Liefert die Parameter
   *
   * @return die Parameter
   */
  public Map<String, ? extends Object> getParams()
  {
    try
    {
      if (params != null)
      {
        return params;
      }
      else
      {
        // A null params map is reported as one shared static empty map. Callers must not modify
        // it, because every QueryDef without params returns the same instance.
        return EMPTY_PARAMS;
      }
    }
    catch (QueryDefException ex)
    {
      return null;
    }
  }

  /**
   * Setzt den OrderBy fuer die Abfrage
   *
   * @param orderBy
   *          der orderBy
   * @return das Query
   */
  public QueryDef setOrderBy(final OrderByDef orderBy)
  {
    try
    {
      this.orderBy = orderBy;
      return this;
    }
    catch (QueryDefException ex)
    {
      return null;
    }
  }

  /**
   * Liefert den OrderBy der Abfrage
   *
   * @return der orderBy
   */
  public OrderByDef getOrderBy()
  {
    return orderBy;
  }

  /**
   * Setzt den EntryDescriptor
   *
   * @param descriptor
   *          der entryDescriptor
   * @return das Query
   */
  public QueryDef setEntryDescriptor(final EntryDescriptor descriptor)
  {
    try
    {
      this.descriptor = descriptor;
      return this;
    }
    catch (QueryDefException ex)
    {
      return null;
    }
  }

  /**
   * Liefert den EntryDescriptor
   *
   * @return der entryDescriptor
   */
  public EntryDescriptor getEntryDescriptor()
  {
    return descriptor;
  }

  /**
   * Liefert, aus welcher DB geladen wird
   *
   * @return die DB(s), aus denen geladen wird
   */
  public DBsToLoadFrom getLoadFrom()
  {
    return loadFrom;
  }

  /**
   * Setzt, aus welcher DB geladen wird
   *
   * @param loadFrom
   *          die DB(s), aus denen geladen wird
   * @return this
   */
  public QueryDef setLoadFrom(final DBsToLoadFrom loadFrom)
  {
    try
    {
      this.loadFrom = loadFrom;
      return this;
    }
    catch (QueryDefException ex)
    {
      return null;
    }
  }

  /**
   * Liefert, wie die select Clause aufgebaut wird
   *
   * @return select clause
   */
  public SelectClause getSelectClause()
  {
    return selectClause;
  }

  /**
   * Setzt, wie die select Clause aufgebaut wird
   *
   * @param selectClause
   *          select clause
   * @return this
   */
  public QueryDef setSelectClause(final SelectClause selectClause)
  {
    try
    {
      this.selectClause = selectClause;
      return this;
    }
    catch (QueryDefException ex)
    {
      return null;
    }
  }

  /**
   * Null unless set.
   */
  public Collection<String> getArchivTables()
  {
    return archivTables;
  }

  public QueryDef setArchivTables(final Collection<String> archivTables)
  {
    try
    {
      this.archivTables = archivTables;
      return this;
    }
    catch (QueryDefException ex)
    {
      return null;
    }
  }

  /**
   * False unless set.
   */
  public boolean isSearchArchivDBAfterArbeitsDB()
  {
    return searchArchivDBAfterArbeitsDB;
  }

  public QueryDef setSearchArchivDBAfterArbeitsDB(final boolean searchArchivDBAfterArbeitsDB)
  {
    try
    {
      this.searchArchivDBAfterArbeitsDB = searchArchivDBAfterArbeitsDB;
      return this;
    }
    catch (QueryDefException ex)
    {
      return null;
    }
  }

  /**
   * Liefert, wieviele Entries die Query hoechstens liefern darf
   *
   * @return entry-Anzahl
   */
  public int getFetchSize()
  {
    try
    {
      // TOP_1 always yields 1 regardless of the stored value. For example, fetchSize 50 with TOP_1
      // gives 1. Other select clauses return the stored value, which defaults to 0.
      switch (getSelectClause())
      {
        case TOP_1:
          return 1;
      }

      return fetchSize;
    }
    catch (QueryDefException ex)
    {
      return 0;
    }
  }

  /**
   * Setzt, wieviele Entries die Query hoechstens liefern darf
   *
   * @param fetchSize
   *          neue fetchSize
   * @return this
   */
  public QueryDef setFetchSize(final int fetchSize)
  {
    try
    {
      this.fetchSize = fetchSize;
      return this;
    }
    catch (QueryDefException ex)
    {
      return null;
    }
  }

  /**
   * @param addFrom
   *          zusätzlicher Teil der FROM-Clause
   */
  public void setAddFromClause(final String addFrom)
  {
    try
    {
      this.addFromClause = addFrom;
    }
    catch (QueryDefException ex){/* Ausnahmefehler fangen und Standardverhalten implementieren */}
  }

  /**
   * @return zusätzlicher Teil der FROM-Clause
   */
  public String getAddFromClause()
  {
    return addFromClause;
  }

}
