package at.grz.kernel.persistence;

import java.util.ArrayList;
import java.util.List;

/**
 * Die ORDER BY-Angaben einer Abfrage ({@link QueryDef#setOrderBy(OrderByDef)}), in ihrer Reihenfolge.
 */
public class OrderByDef
{
  /**
   * Ein Teil des ORDER BY.
   */
  public static class OrderByItem
  {
    /** Syntax: SQL-Text; SyntaxAndDirection: SQL-Text mit asc/desc; EntryAndDirection: Property mit asc/desc */
    public enum Typ { Syntax, SyntaxAndDirection, EntryAndDirection }

    private final Typ typ;
    private final String s;
    private final boolean desc;

    public OrderByItem(final Typ typ, final String s, final boolean desc)
    {
      this.typ = typ;
      this.s = s;
      this.desc = desc;
    }

    public Typ getTyp()
    {
      return typ;
    }

    /** der SQL-Text bzw. der Name der Property */
    public String getS()
    {
      return s;
    }

    public boolean getDesc()
    {
      return desc;
    }

    @Override
    public String toString()
    {
      return typ + ":" + s + (desc ? " desc" : "");
    }
  }

  private final List<OrderByItem> items = new ArrayList<OrderByItem>();

  /** sortiert nach der Property propName, absteigend bei desc */
  public OrderByDef add(final String propName, final boolean desc)
  {
    // Items keep the order in which they were added, and the first item added sorts first.
    items.add(new OrderByItem(OrderByItem.Typ.EntryAndDirection, propName, desc));
    // Returns this, so calls can be chained.
    return this;
  }

  /** haengt den SQL-Text unveraendert an */
  public OrderByDef addSyntax(final String sql)
  {
    // Syntax items carry no direction; desc is always false for them.
    items.add(new OrderByItem(OrderByItem.Typ.Syntax, sql, false));
    return this;
  }

  /** haengt den SQL-Text an, mit " desc" bei desc */
  public OrderByDef addSyntax(final String sql, final boolean desc)
  {
    items.add(new OrderByItem(OrderByItem.Typ.SyntaxAndDirection, sql, desc));
    return this;
  }

  public int getItemCount()
  {
    return items.size();
  }

  public OrderByItem getItem(final int index)
  {
    // Throws IndexOutOfBoundsException for an index outside 0 to getItemCount() - 1.
    return items.get(index);
  }
}
