/*
 * Runs the entry persistence layer end to end against an in-memory H2 database registered under
 * one connection key. setUpClass registers the descriptors of the two annotated entry classes and
 * the connection once. setUp then drops all objects, rebuilds konto, the archive table _konto, the
 * union view konto_View and posten, and inserts three accounts through PersistenceManager, so
 * every test starts from nr 1 to 3 live and nr 9 only in _konto. Tests compare results through
 * names(), which joins the loaded names with spaces.
 */
package at.grz.kernel.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.grz.kernel.AnnotationEntryPropDesc;
import at.grz.kernel.BaseEntry;
import at.grz.kernel.DBsToLoadFrom;
import at.grz.kernel.EntryDesc;
import at.grz.kernel.EntryManager;
import at.grz.kernel.Expandable;
import at.grz.kernel.Property;
import at.grz.kernel.SelectClause;
import at.grz.kernel.persistence.SQLTokenizer.SQLToken;
import at.grz.kernel.util.ChildEntry;
import at.grz.kernel.util.ChildItemFetchHandler;
import at.grz.kernel.util.LazySubItemFetcher;
import at.grz.kernel.util.SubItemQueryDef;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Entries through PersistenceManager on H2 in memory (the replacement of SQL Anywhere here).
 */
public class PersistenceManagerTest {

    /**
     * Hand-written order syntax such as "k.betrag" relies on the alias k, and the default order
     * k.nr gives the "Anna Bert Bea" order of unordered selects.
     */
    @EntryDesc(table = "konto", alias = "k", orderBy = "k.nr")
    public static class Konto extends BaseEntry implements Expandable {
        /**
         * The key property: reload, update and delete by entry find the row through it, which is
         * why a copy with only nr set can be reloaded.
         */
        @Property(name = "nr", dbField = "nr", key = true) Integer nr;
        @Property(name = "name", dbField = "name") String name;
        @Property(name = "betrag", dbField = "betrag") BigDecimal betrag;
        /**
         * Stored in an int column, yet the tests read Boolean.TRUE back and can filter on it with
         * a Boolean parameter.
         */
        @Property(name = "aktiv", dbField = "aktiv") Boolean aktiv;
        /**
         * Not mapped to a column; the lazy fetcher built with the property name "items" fills it,
         * and lazyChildLoading reads it directly.
         */
        private List<?> items;

        public Konto() {
        }

        /**
         * betrag is parsed from text so its scale matches decimal(12,2); BigDecimal.equals
         * compares scale, so "20.00" must not be given as "20".
         */
        Konto(int nr, String name, String betrag) {
            this.nr = nr;
            this.name = name;
            this.betrag = new BigDecimal(betrag);
            this.aktiv = Boolean.TRUE;
        }

        public void setItems(List<?> items) { this.items = items; }
        public List<?> getItemsIntern() { return items; }
        /**
         * Always reports itself expandable, with items as its children at depth 0.
         */
        public boolean isExpandable() { return true; }
        public List<?> getExpandableItems() { return items; }
        public int getItemDepth() { return 0; }
    }

    /**
     * Unlike Konto, no alias or order is given; the parent link comes from ChildEntry.
     */
    @EntryDesc(table = "posten")
    public static class Posten extends ChildEntry {
        @Property(name = "id", dbField = "id", key = true) Integer id;
        @Property(name = "konto", dbField = "konto") Integer konto;
    }

    /**
     * Every PersistenceManager call in the tests passes this key to reach the H2 connection.
     */
    private static final String C = "c";
    private static Connection conn;

    @BeforeClass
    public static void setUpClass() throws Exception {
        EntryManager.addEntryDescriptor(AnnotationEntryPropDesc.createEntryDescriptorFor(Konto.class));
        EntryManager.addEntryDescriptor(AnnotationEntryPropDesc.createEntryDescriptorFor(Posten.class));
        conn = DriverManager.getConnection("jdbc:h2:mem:grzpm");
        PersistenceManager.addConnection(C, conn);
    }

    @AfterClass
    public static void tearDownClass() throws Exception {
        // The key is removed before the connection it refers to is closed.
        PersistenceManager.removeConnection(C);
        conn.close();
    }

    @Before
    public void setUp() throws Exception {
        // Dropping all objects first undoes whatever the previous test inserted, deleted or
        // archived. The view unions live and archive rows, and row 9 'alt' (betrag 1.00) exists
        // only in the archive.
        sql("drop all objects",
            "create table konto (nr int primary key, name varchar(40), betrag decimal(12,2), aktiv int)",
            "create table _konto (nr int primary key, name varchar(40), betrag decimal(12,2), aktiv int)",
            "create view konto_View as select * from konto union all select * from _konto",
            "create table posten (id int primary key, konto int)",
            "insert into _konto values (9, 'alt', 1.00, 0)");
        // Each insert must report exactly one affected row.
        for (Konto k : Arrays.asList(new Konto(1, "Anna", "10.50"), new Konto(2, "Bert", "20.00"), new Konto(3, "Bea", "5.25")))
            assertEquals(1, PersistenceManager.insert(C, k, null));
    }

    /**
     * Runs raw DDL and DML on the shared connection, bypassing PersistenceManager.
     */
    private static void sql(String... statements) throws Exception {
        Statement st = conn.createStatement();
        for (String s : statements)
            st.execute(s);
        st.close();
    }

    @SuppressWarnings("unchecked")
    private static List<Konto> select(QueryDef q) {
        return (List<Konto>) PersistenceManager.select(C, q, null, null);
    }

    private static String names(List<Konto> list) {
        StringBuilder sb = new StringBuilder();
        for (Konto k : list)
            sb.append(k.name).append(' ');
        // trim drops the trailing blank; an empty list gives "".
        return sb.toString().trim();
    }

    @Test
    public void insertSelectUpdateReloadDelete() {
        // name like 'B%' and betrag > 1 keeps Bert (20.00) and Bea (5.25), not Anna.
        WhereCondition where = new WhereCondition()
                .addCondition(new PropertyItemCondition("name", "like", "B%"))
                .addCondition(new Junctor("AND"))
                .addCondition(new PropertyItemCondition("betrag", ">", new BigDecimal("1")));
        // The flag true sorts descending here: Bert 20.00 comes before Bea 5.25. The ALL_LEGACY
        // test shows false sorting ascending.
        assertEquals("Bert Bea", names(select(new QueryDef(Konto.class, where).setOrderBy(new OrderByDef().add("betrag", true)))));
        // TOP_1 with k.betrag descending returns only the largest, Bert.
        assertEquals("Bert", names(select(new QueryDef(Konto.class).setSelectClause(SelectClause.TOP_1)
                .setOrderBy(new OrderByDef().addSyntax("k.betrag", true)))));
        assertEquals("Anna Bea", names(select(new QueryDef(Konto.class,
                new PropertyItemInCondition("nr", false, Arrays.asList(1, 3))))));
        // A parameter keyed by a property name filters by equality, here nr = 2.
        assertEquals("Bert", names(select(new QueryDef(Konto.class).setParams(Collections.singletonMap("nr", 2)))));
        // Counting with the same condition gives the two rows listed above as a long.
        assertEquals(2L, PersistenceManager.selectCount(C, new QueryDef(Konto.class, where), null, null));

        Konto bert = select(new QueryDef(Konto.class).setParams(Collections.singletonMap("nr", 2))).get(0);
        assertEquals(new BigDecimal("20.00"), bert.betrag);
        assertEquals(Boolean.TRUE, bert.aktiv);
        bert.betrag = new BigDecimal("99.99");
        assertEquals(1, PersistenceManager.update(C, bert, null, null));
        Konto copy = new Konto();
        copy.nr = 2;
        // The fresh copy shows the update reached the database and that reload fills all
        // properties from the key.
        copy.reload(C);
        assertEquals(new BigDecimal("99.99"), copy.betrag);
        assertEquals("Bert", copy.name);

        assertEquals(1, PersistenceManager.delete(C, copy, null));
        assertEquals("Anna Bea", names(select(new QueryDef(Konto.class))));
    }

    @Test
    public void deleteByQueryParamsDeletesOnlyMatchingRows() {
        // The cast picks the delete overload that takes a QueryDef and a log level.
        assertEquals(1, PersistenceManager.delete(C, new QueryDef(Konto.class).setParams(Collections.singletonMap("nr", 1)), (org.apache.log4j.Level) null));
        assertEquals("Bert Bea", names(select(new QueryDef(Konto.class))));
    }

    @Test
    public void handWrittenSqlWithMarkers() {
        // #ATTR_x# names the property the next column fills; #PARAM_min# is bound from the map.
        // betrag > 6 keeps Anna 10.50 and Bert 20.00, ordered by name.
        QueryDef q = new QueryDef(Konto.class, "select #ATTR_name#k.name, #ATTR_nr#k.nr from konto k where k.betrag > #PARAM_min# order by k.name",
                Collections.singletonMap("min", new BigDecimal("6")));
        List<Konto> list = select(q);
        assertEquals("Anna Bert", names(list));
        assertEquals(Integer.valueOf(2), list.get(1).nr);
        // betrag is not in the select list, so it stays null.
        assertNull(list.get(1).betrag);

        // Parameters are given as name and value pairs; nr > 1 hits rows 2 and 3, leaving only
        // Anna active.
        assertEquals(2, PersistenceManager.execute(C, "update konto set aktiv = #PARAM_a# where nr > #PARAM_n#", null,
                new Object[][] {{"a", 0}, {"n", 1}}, null));
        assertEquals("Anna", names(select(new QueryDef(Konto.class).setParams(Collections.singletonMap("aktiv", Boolean.TRUE)))));
    }

    @Test
    public void archiveRewriteReadsArchiveTablesAndViews() {
        List<String> tables = Collections.singletonList("_konto");
        // ARCHIVDB reads only _konto, so only 'alt' appears.
        assertEquals("alt", names(select(new QueryDef(Konto.class).setLoadFrom(DBsToLoadFrom.ARCHIVDB).setArchivTables(tables))));
        // ALL reads live and archive rows together: nr 1, 2, 3 and 9.
        assertEquals("Anna Bert Bea alt", names(select(new QueryDef(Konto.class).setLoadFrom(DBsToLoadFrom.ALL).setArchivTables(tables))));
        // Ascending betrag over both sources: 1.00, 5.25, 10.50, 20.00.
        assertEquals("alt Bea Anna Bert", names(select(new QueryDef(Konto.class).setLoadFrom(DBsToLoadFrom.ALL_LEGACY)
                .setArchivTables(tables).setOrderBy(new OrderByDef().add("betrag", false)))));
        // Hand-written SQL is rewritten to the archive table too.
        assertEquals("alt", names(select(new QueryDef(Konto.class, "select #ATTR_name#name from konto")
                .setLoadFrom(DBsToLoadFrom.ARCHIVDB).setArchivTables(tables))));

        Konto k = new Konto(7, "neu", "1");
        // The insert goes to _konto, which then holds nr 9 and 7, hence a count of 2.
        assertEquals(1, PersistenceManager.insert(C, k, null, null, new ExecuteDef().setExecuteOn(DBsToLoadFrom.ARCHIVDB).setArchivTables(tables)));
        assertEquals(2L, PersistenceManager.selectCount(C, new QueryDef(Konto.class).setLoadFrom(DBsToLoadFrom.ARCHIVDB).setArchivTables(tables), null, null));
    }

    @Test
    public void archiveRewriteTouchesOnlyTableNames() {
        // konto also appears in a string literal, in both comment styles, as a parameter name and
        // inside a no-archive section; none of these may change.
        String sql = "select k.nr, 'konto' from konto k /* konto */ -- konto\n where k.nr in (select nr from \"konto\" where x = #PARAM_konto#)"
                + JDBCSyntaxPrinter.wrapInNoArchivModificationComments("join konto on 1 = 1");
        StringBuilder joined = new StringBuilder();
        // Joining the tokens must give back the input exactly, so the rewrite can work token by
        // token without losing text.
        for (SQLToken t : new SQLTokenizer(sql).getTokens())
            joined.append(t.token);
        assertEquals(sql, joined.toString());
        String archiv = JDBCSyntaxPrinter.prepareSQLForArchiv(sql, Collections.singletonList("_konto"), DBsToLoadFrom.ARCHIVDB);
        // Only the plain and the double-quoted table references after from become _konto.
        assertEquals(sql.replace("from konto k", "from _konto k").replace("from \"konto\"", "from \"_konto\""), archiv);
        // nothing to rewrite: the statement comes back unchanged, never null
        assertEquals("select 1 from other", JDBCSyntaxPrinter.prepareSQLForArchiv("select 1 from other", Collections.singletonList("_konto"), DBsToLoadFrom.ALL));
    }

    @Test
    public void lazyChildLoading() throws Exception {
        // Posten 10 and 11 belong to account 1, 12 to account 2.
        sql("insert into posten values (10, 1), (11, 1), (12, 2)");
        Konto anna = select(new QueryDef(Konto.class).setParams(Collections.singletonMap("nr", 1))).get(0);
        LazySubItemFetcher fetcher = new LazySubItemFetcher(Konto.class, "items");
        // The nr parameter is taken from the parent entry's nr property.
        fetcher.setStatementData("select #ATTR_id#id, #ATTR_konto#konto from posten where konto = #PARAM_nr# order by id",
                Posten.class, new String[] {"nr"}, null);
        // The handler receives anna, and the fetched Posten point back to her.
        fetcher.checkContents(C, anna, null, new ChildItemFetchHandler(anna));
        assertEquals(2, anna.items.size());
        Posten p = (Posten) anna.items.get(1);
        assertEquals(Integer.valueOf(11), p.id);
        assertTrue(p.getParentEntry() == anna);
        // loaded once: a second check does not query again
        sql("delete from posten");
        // The rows are gone, yet two items remain, showing no second query ran.
        fetcher.checkContents(C, anna, null, null);
        assertEquals(2, anna.items.size());

        sql("insert into posten values (20, 2)");
        Konto bert = new Konto(2, "Bert", "0");
        SubItemQueryDef sub = new SubItemQueryDef(Konto.class, "select #ATTR_id#id from posten where konto = #PARAM_nr#", Posten.class, new String[] {"nr"}, null);
        // The items are returned directly with bert as their parent, not stored in an entry field.
        List<?> items = sub.getItems(C, bert, null, new ChildItemFetchHandler(bert));
        assertEquals(Integer.valueOf(20), ((Posten) items.get(0)).id);
        assertTrue(((Posten) items.get(0)).getParentEntry() == bert);
    }

    /** Without -ea: null elements are skipped without a stray comma, numbers of any type are listed. */
    @Test
    public void inConditionListsStringsAndNumbers() {
        final Map<Object, Object> params = new HashMap<Object, Object>();
        // The null is skipped, the quote is doubled, numbers stay unquoted, and the list is stored
        // as text under the property name.
        new PropertyItemInCondition("id", false, Arrays.asList(null, "a'b", 3, 4L)).addToStatementParams(params);
        assertEquals("'a''b', 3, 4", params.get("id"));
    }
}
