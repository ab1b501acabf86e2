/*
 * Builds SQL text for JDBCStatement objects from entry descriptors and query or execute
 * definitions: SELECT (with optional COUNT, DISTINCT, TOP 1, GROUP BY and ORDER BY), INSERT,
 * UPDATE and DELETE. Each value is bound into the statement as a DataXChange in the same order as
 * its '?' appears in the text. Hand-written syntax is handled by replacing #PARAM_, #VALUE_ and
 * #ATTR_ markers instead. For archive access the finished SQL goes through prepareSQLForArchiv,
 * which tokenizes it and renames listed tables with a leading underscore or a _View suffix; the
 * legacy mode doubles a SELECT with UNION ALL instead. Instance state is only the DataXChange
 * factory and a compiled column pattern; the archive helpers are static.
 */
package at.grz.kernel.persistence;

import at.grz.kernel.AbstractEntryPropDesc;
import at.grz.kernel.DBsToLoadFrom;
import at.grz.kernel.EntryDescriptor;
import at.grz.kernel.EntryManager;
import at.grz.kernel.IgnoreFor;
import at.grz.kernel.OnExisting;
import at.grz.kernel.SelectClause;
import at.grz.kernel.persistence.OrderByDef.OrderByItem;
import at.grz.kernel.persistence.SQLTokenizer.SQLToken;
import at.cyveto.elb_base.collections.CollectionTools;
import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.StringTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.commons.collections.comparators.ReverseComparator;
import org.apache.commons.lang.StringUtils;

public class JDBCSyntaxPrinter {
    /**
     * Shared placeholder suffix for every column comparison and SET assignment; the leading space
     * yields text such as "t.id = ?".
     */
    private static final String IST_GLEICH_PARAM_PLATZHALTER = " = ?";
    /**
     * Any identifier token that contains this text is never archive-rewritten, and
     * doReplaceNoArchiv turns every occurrence into "elbndba".
     */
    public static final String NOARCHIV = "noarchiv";
    /**
     * Appended to archive table names when loading from ALL; checkManipulatedSQL also accepts it
     * as an inserted piece of text.
     */
    public static final String ARCHIV_VIEW_POSTFIX = "_View";
    private static final Logger LOGGER = Logger.getLogger(JDBCSyntaxPrinter.class);
    /**
     * Matches a plain column reference such as "id", "t.id" or "elbndba . t.id" (whitespace around
     * the dots allowed) and nothing containing parentheses, brackets, quotes or operators. The
     * prepare methods use it to keep computed expressions out of INSERT, UPDATE, DELETE and join
     * registration.
     */
    public static final String OPTIONAL_WORD_POINT_WORD_REGEXP = "((elbndba\\s*\\.\\s*){0,1}\\w+\\s*\\.\\s*){0,1}\\w+";
    /**
     * Text of the block-comment markers written by wrapInNoArchivModificationComments;
     * prepareSQLForArchiv counts them (+1 for start, -1 for end) and leaves identifiers alone
     * while the count is positive.
     */
    private static String START_NO_ARCHIV_REPLACE = "$START_NO_ARCHIV_REPLACE$";
    private static String END_NO_ARCHIV_REPLACE = "$END_NO_ARCHIV_REPLACE$";

    /**
     * All entries are lowercase, so a contains check against this list needs lowercased input.
     */
    final static List<String> SQL_KEYWORDS = Collections.unmodifiableList(CollectionTools.toList(Arrays.asList(
            "add",    "all",    "alter",    "and",    "any",    "as",    "asc",    "attach",    
            "backup",    "begin",    "between",    "bigint",    "binary",
            "bit",    "bottom",    "break",    "by",    "call",    "capability",      
            "cascade",    "case",    "cast",    "char",    "char_convert",    
            "character",    "check",    "checkpoint",    "close",    "comment",    "commit",   
            "compressed",    "conflict",    "connect",    "constraint",    "contains",     
            "continue",    "convert",    "create",    "cross",    "cube",    "current",    "current_timestamp",    
            "current_user",    "cursor",    "date",    "datetimeoffset",    "dbspace",    
            "deallocate",    "dec",    "decimal",    "declare",    "default",    "delete",    
            "deleting",    "desc",    "detach",    "distinct",    "do",    "double",    "drop",    "dynamic",
            "else",    "elseif",    "encrypted",    "end",    "endif",    "escape",    
            "except",    "exception",    "exec",    "execute",    "existing",    "exists",    
            "externlogin",    "fetch",    "first",    "float",    "for",    "force",    
            "foreign",    "forward",    "from",    "full",    "goto",    "grant",    
            "group",    "having",    "holdlock",    "identified",    "if",    "in",    
            "index",    "inner",    "inout",    "insensitive",    "insert",    "inserting",    
            "install",    "instead",    "int",    "integer",    "integrated",    "intersect",    
            "into",    "is",    "isolation",    "join",    "kerberos",    "key",    
            "lateral",    "left",    "like",    "limit",    "lock",    "login",    "long",    
            "match",    "membership",    "merge",    "message",    "mode",    "modify",    "natural",    
            "nchar",    "new",    "no",    "noholdlock",    "not",    "notify",    
            "null",    "numeric",    "nvarchar",    "of",    "off",    "on",    "open",    
            "openstring",    "openxml",    "option",    "options",    "or",    "order",   
            "others",    "out",    "outer",    "over",    "passthrough",    "precision",    
            "prepare",    "primary",    "print",    "privileges",    "proc",    "procedure",    
            "publication",    "raiserror",    "readtext",    "real",    "reference",    "references",    
            "refresh",    "release",    "remote",    "remove",    "rename",    "reorganize",    
            "resource",    "restore",    "restrict",    "return",    "revoke",    "right",
            "rollback",    "rollup",    "save",    "savepoint",    "scroll",    "select",    
            "sensitive",    "session",    "set",    "setuser",    "share",    "smallint", 
            "some",    "spatial",    "sqlcode",    "sqlstate",    "start",    "stop",    
            "subtrans",    "subtransaction",    "synchronize",    "table",    "temporary",    "then",    
            "time",    "timestamp",    "tinyint",    "to",    "top",    "tran",    "treat",    
            "trigger",    "truncate",    "tsequal",    "unbounded",    "union",    "unique",    
            "uniqueidentifier",    "unknown",    "unsigned",    "update",    "updating",    "user",    
            "using",    "validate",    "values",    "varbinary",    "varbit",    "varchar",    
            "variable",    "varying",    "view",    "wait",    "waitfor",    "when",    
            "where",    "while",    "window",    "with",    "within",    "work",    
            "writetext",    "xml", 
            "database", "domain", "function", "verify", "loop"
            )));
    //idents + keywords
    private static final List<String> SQL_KEYWORDS_FIELDS_ONLY = Collections.unmodifiableList(CollectionTools.toList(Arrays.asList(
            "select", "group", "order", "where", "having", "on", "alter", "modify", "set", "drop", "rename", "add", "verify", "values")));
    /**
     * After "into" the first identifier is the target table and later ones are its columns;
     * getArchivModifiedIdentifier tracks this with the keyword token's asTableKeywordUsed flag.
     */
    private static final List<String> SQL_KEYWORDS_TABLE_BEFORE_FIELDS = Collections.unmodifiableList(CollectionTools.toList(Arrays.asList("into")));
    //pure idents
    private static final List<String> SQL_KEYWORDS_TABLES_ONLY = Collections.unmodifiableList(CollectionTools.toList(Arrays.asList(
            "update", "insert", "delete", "table", "from", "join")));
    /**
     * Union of the three keyword lists; only these keywords replace the current nesting level's
     * entry on the keyword stack, so words such as "and" or "as" leave the last one in effect.
     * After a fields-only keyword (select, where, set, ...) an identifier is a column whose
     * qualifier is the table; after a tables-only keyword (from, join, update, ...) the identifier
     * itself names the table.
     */
    private static final List<String> SQL_TABLE_KEYWORDS_ALL = new ArrayList<String>() {{
        addAll(SQL_KEYWORDS_TABLES_ONLY);
        addAll(SQL_KEYWORDS_FIELDS_ONLY);
        addAll(SQL_KEYWORDS_TABLE_BEFORE_FIELDS);
    }};
    /**
     * Used with matches(), so the whole attribute text must fit the pattern, not just a part of
     * it.
     */
    protected final Pattern pattern = Pattern.compile(OPTIONAL_WORD_POINT_WORD_REGEXP);
    /**
     * Orders keys longest first: the inner compare gives 1 only when o1 is longer, and the
     * reversal puts longer strings ahead. prepareOrderByForUnion relies on this so that "t.ab" is
     * replaced before "t.a"; the other way round, "t.ab" would become "1b" when t.a is column 1.
     */
    private final static Comparator<String> SORTER = new ReverseComparator(new Comparator<String>() {
        @SuppressWarnings("null")
        @Override
        public int compare(String o1, String o2) {
            
            int len1 = 0;
            if (o1 != null) {
                len1 = o1.length();
            }
            
            int len2 = 0;
            if (o2 != null) {
                len2 = o2.length();
            }
            
            // Equal lengths give -1, so the reversed comparator never returns 0 and a TreeMap
            // keeps every distinct key even when two have the same length.
            return len1 == len2 ? -1 : len1 < len2 ? -1 : 1; // jeden anderen Typ zeigen
        }
    });
    /**
     * Creates every DataXChange bound as a parameter or fetch column; setXChangeFactory replaces
     * it for all later prepare calls on this instance.
     */
    protected DataXChangeFactory xChangeFactory = new DataXChangeFactory();
    
    public static CharSequence doReplaceNoArchiv(CharSequence text) {
        // Case-sensitive substring replacement; null is returned as is, and any other input comes
        // back as a String.
        return text == null ? text : StringUtils.replace(text.toString(), NOARCHIV, "elbndba");
    }
        

    /**
     * Prueft bei aktivierten Assertions, ob der alte Schluessel dem neuen Schluessel gleicht
     */
    public static void checkIfOldAndNewKeyMatches(AbstractEntryPropDesc desc, Object busObj) {
        boolean assertionsEnabled = false;
        // The assignment runs only when the JVM evaluates assert statements, so without assertions
        // enabled the whole check, including the property getters, is skipped.
        assert CommonTools.checkAssertion(assertionsEnabled = true);
        if (assertionsEnabled) {
            if (desc != null && busObj != null) {
                //muss der alte Schlüssel dem neuen Schlüssel gleichen
                Map oldMap = desc.getOldKeys(busObj);
                // Without an old-key map or an entry for this property, oldKey is null and the
                // check passes; only a recorded old key that differs from the current value trips
                // the assertion.
                Object oldKey = oldMap == null ? null : oldMap.get(desc.getName());
                Object newKey = desc.getProperty(busObj);

                // ein Schlüssel darf nicht ohne oldkey geändert werden
                assert CommonTools.checkAssertion(oldKey == null || oldKey.equals(newKey)) : 
                        StringTools.format("JDBCSyntaxPrinter.checkIfOldAndNewKeyMatches() : Alter (%s) und Neuer (%s) Primärschlüssel sind unterschiedlich für das Feld : %s", 
                                new Object[] {oldKey, newKey, desc.getName()});                
            }
        }
    }

    /**
     * Returns true only if manipulatedSQL can be read as origSQL with single '_' characters
     * inserted or "_View" pieces inserted. Null input, equal text, shorter text, a "__" at a
     * mismatch or any other differing character gives false. For example, "from t" against "from
     * _t" or "from t_View" gives true.
     */
    public static boolean checkManipulatedSQL(String origSQL, String manipulatedSQL) {
        if (origSQL == null || manipulatedSQL == null) {
            return false;
        }
        if (origSQL.equals(manipulatedSQL)) {
            return false;
        }
        if (manipulatedSQL.length() < origSQL.length()) {
            return false;
        }
        // Both indexes advance together; at a mismatch only the manipulated index is moved past
        // the inserted text before the shared increment.
        for (int origInd = 0, manipInd = 0; manipInd < manipulatedSQL.length() && origInd < origSQL.length(); origInd++, manipInd++) {
            if (origSQL.charAt(origInd) != manipulatedSQL.charAt(manipInd)) {
                if (manipulatedSQL.charAt(manipInd) == '_') {
                    if (manipInd + 1 < manipulatedSQL.length() && manipulatedSQL.charAt(manipInd + 1) == '_') {
                        //Es gibt ein "__", womit jede Änderung erlaubt wäre
                        return false;
                    }
                    // An inserted "_View" is skipped as a whole unless the original itself
                    // continues with "View" at this point. For example, "t x" against "t_View x"
                    // moves manipInd from 1 to 6.
                    String potentielSuffix = StringUtils.substring(manipulatedSQL, manipInd, manipInd + ARCHIV_VIEW_POSTFIX.length());
                    String origVerglauf = StringUtils.substring(origSQL, origInd, origInd + ARCHIV_VIEW_POSTFIX.length() - 1);
                    
                    if (ARCHIV_VIEW_POSTFIX.equals(potentielSuffix)
                            && !ARCHIV_VIEW_POSTFIX.substring(1).equals(origVerglauf)) {
                        manipInd += ARCHIV_VIEW_POSTFIX.length();
                    } else {
                        manipInd++;
                    }
                } else {
                    return false;
                }
            }
            // A length mismatch at the end is accepted only when the original is finished and the
            // manipulated rest is exactly "_View". For example, "from t" against "from t_View"
            // returns true at the last 't'.
            boolean manipulatedAtEnd = (manipInd + 1 == manipulatedSQL.length());
            boolean origAtEnd = (origInd + 1 == origSQL.length());
            if (manipulatedAtEnd != origAtEnd) {
                if (origAtEnd && ARCHIV_VIEW_POSTFIX.equals(StringUtils.substring(manipulatedSQL, manipInd + 1))
                        && manipInd + 1 + ARCHIV_VIEW_POSTFIX.length() == manipulatedSQL.length()) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }    

    /**
     * gibt den Tabellennamen ohne Leerzeichen, Anführungszeichen und eckige Klammern zurück
     */
    private static String getUnwrapedTable(String tabellenName) {
       // Example: " [Orders] " and "\"Orders\"" both become "Orders".
       return tabellenName.replaceAll("\\s|\\[|\\]|\"", "").trim();
   }    

    /**
     * ändert einen Identifier archivgereicht
     * @param tables die archivrelevanten Tabellennamen
     * @param identifierBeforeModification der zu ändernde Identifier
     * @param keywordStack die zuletzt gefundenen Schlüsselwörter je Klammerebene
     * @param modifyToView wenn true wird der View-Postfix angehängt, sonst ein Unterstrich vorangestellt
     * @return a modified identifier
     */
    private static String getArchivModifiedIdentifier(Collection<String> tables, SQLTokenizer.SQLToken identifierBeforeModification, LinkedList<SQLToken> keywordStack, boolean modifyToView) {
        
        // push adds at the head, so iteration runs from the innermost parenthesis level outward.
        // The first non-null entry is the nearest enclosing table or field keyword: in "where x in
        // (t.a)" the "(" level has none and inherits "where".
        SQLTokenizer.SQLToken tLastKeyword = null;
        for (SQLToken sqlToken : keywordStack) {
            if (sqlToken != null) {
                tLastKeyword = sqlToken;
                break;
            }
        }
        
        // An identifier before any table or field keyword, such as a procedure name after "call",
        // is returned unchanged.
        if (tLastKeyword == null) {
            return identifierBeforeModification.token;
        }
        
        assert CommonTools.checkAssertion(tLastKeyword != null && tLastKeyword.type == SQLTokenizer.SQLToken.Typ.KEYWORD);
        String keyword = tLastKeyword.token.toLowerCase().trim();
        
        // Fields-only keywords mean the identifier is a column, so the table is its second-to-last
        // segment; any other keyword on the stack means the last segment is the table.
        boolean modeChangeField = tLastKeyword != null && SQL_KEYWORDS_FIELDS_ONLY.contains(keyword);
        //"into" gilt beim ersten Mal als Tabellen-, danach als Feld-Schluesselwort
        if (!modeChangeField && SQL_KEYWORDS_TABLE_BEFORE_FIELDS.contains(keyword)) {            
            // The first identifier after a given "into" token marks the token and is treated as
            // the table; any further identifiers under that token are columns.
            if (tLastKeyword == null || tLastKeyword.asTableKeywordUsed) {
                modeChangeField = true;
            } else {
                tLastKeyword.asTableKeywordUsed = true;
            }
        }
        
        // Examples: "t.id" in field mode has 2 segments and table position 0; "dbo.t" in table
        // mode has position 1. A single-segment column such as "id" keeps -1 because it names no
        // table.
        int len = identifierBeforeModification.getSegmentCount();
        int posToModify = -1;
        if (len != 1 || !modeChangeField) {
            posToModify = modeChangeField ? len - 2 : len - 1;
        }
        
        //ohne zu ersetzenden Teil oder bei noarchiv nicht ersetzen
        if (posToModify == -1 || identifierBeforeModification.token.indexOf(NOARCHIV) != -1) { 
            return identifierBeforeModification.token;
        }
        
        //wenn der zu ersetzende Teil eine Tabelle ist
        String table = identifierBeforeModification.getSegment(posToModify);

        // The tables collection holds names with a leading underscore, compared case-insensitively
        // with "_" plus the unwrapped segment; "[Orders]" is therefore matched by "_orders".
        if (CollectionTools.containsIgnoreCase(tables, "_" + getUnwrapedTable(table))) {
            String result = "";
            for (int i = 0; i < len; i++) {
                if (i > 0) {
                    result += '.';
                }
                if (i == posToModify) {
                    StringBuilder modTable = new StringBuilder(identifierBeforeModification.getSegment(i));
                    // Finds the first real name character, skipping leading whitespace, quotes and
                    // an opening bracket, so the change lands inside the wrapping.
                    for (int j = 0; j < modTable.length(); j++) {
                        if (!Character.isWhitespace(modTable.charAt(j)) 
                                && modTable.charAt(j) != '"' 
                                && modTable.charAt(j) != '[') {
                            
                            if (modifyToView) {
                                int len3 = j;
                                // Scans the run of ASCII letters and digits and inserts the suffix
                                // behind it, so "[Orders]" becomes "[Orders_View]" and the closing
                                // bracket stays last.
                                while (len3 < modTable.length() && "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(modTable.charAt(len3)) != -1) {
                                    len3++;
                                }
                                modTable.insert(len3, ARCHIV_VIEW_POSTFIX);
                            } else {
                                // Example: "\"Orders\"" becomes "\"_Orders\"".
                                modTable.insert(j, '_');
                            }
                            break;
                        }
                    }
                    result += modTable.toString();
                } else {
                    result += identifierBeforeModification.getSegment(i);
                }
            }
            return result;
        }
        return identifierBeforeModification.token;
    }

    /**
     * Prefers the descriptor set on the query and falls back to the one registered for its result
     * type.
     */
    public static EntryDescriptor getEntryDescriptor(QueryDef query) {
        EntryDescriptor entryDesc = query.getEntryDescriptor();
        if (entryDesc == null) {
            entryDesc = EntryManager.getEntryDescriptorFor(query.getResultType());
        }
        return entryDesc;
    }

    /**
     * legt die NoArchiv-Markierungskommentare um den Text
     * @return the replaced Text
     */
    public static String wrapInNoArchivModificationComments(String replaceTest) {
        return String.format("\n/*%s*/ \n%s\n /*%s*/\n", 
                START_NO_ARCHIV_REPLACE, replaceTest, END_NO_ARCHIV_REPLACE);
    }
    
    /**
     * ändert die Tabellennamen eines Statements archivgerecht
     * @param syntax das Statement zum Behandeln
     * @param tables die als änderbar angegebenen Tabellennamen
     * @param dbToLoadFrom bei ALL wird der View-Postfix angehängt, sonst ein Unterstrich vorangestellt
     * @return das geänderte Statement, unverändert wenn nur auf Arbeitsdaten geladen oder nichts geändert wird
     */
    public static String prepareSQLForArchiv(String syntax, Collection<String> tables, DBsToLoadFrom dbToLoadFrom) {

        // Working-database reads need no rewrite.
        if (dbToLoadFrom == DBsToLoadFrom.ARBEITSDB) {
            return syntax;
        }

        // Rebuilds the statement token by token, so the result differs from the input only where
        // identifiers were rewritten.
        List<SQLToken> tokens = new SQLTokenizer(syntax).getTokens();
        String result = "";

        boolean atLeastOneModified = false;
        
        LinkedList<SQLToken> keywordStack = new LinkedList<SQLToken>();
        // The bottom null is the top level's slot; each "(" adds a fresh slot and each ")" removes
        // it, so a keyword inside a subquery does not leak out after the closing parenthesis.
        keywordStack.push(null);
        
        //welche Bestandteile (Alias, Feld,...) werden nicht verarbeitet (für Noarchiv)
        int summandUmVerarbeitenSQLTeilist = 0;
        
        for (SQLToken token : tokens) {

            //zählt die Tiefe ab
            if (token.type == SQLTokenizer.SQLToken.Typ.BLOCK_COMMENT) {
                // Only block comments containing a marker change the count; other comments are
                // copied like any other token.
                if (StringUtils.contains(token.token, START_NO_ARCHIV_REPLACE)) {
                    summandUmVerarbeitenSQLTeilist++;
                } else if (StringUtils.contains(token.token, END_NO_ARCHIV_REPLACE)) {
                    summandUmVerarbeitenSQLTeilist--;
                }
            }
            
            if (token.type == SQLTokenizer.SQLToken.Typ.BRACE) {
                if ("(".equals(token.token)) {
                    keywordStack.push(null);
                } else {
                    keywordStack.pop(); //danach ins nächst höher liegende springen
                }
                result += token.token;
            } else if (token.type == SQLTokenizer.SQLToken.Typ.KEYWORD) {
                if (SQL_TABLE_KEYWORDS_ALL.contains(token.token.toLowerCase().trim())) {
                    // Replaces the slot of the innermost level, so the last table or field keyword
                    // seen at this level governs the identifiers that follow.
                    keywordStack.set(0, token);
                }
                result += token.token;
            } else if (token.type == SQLTokenizer.SQLToken.Typ.IDENTIFIER) {
                String identifierNew;
                // Inside a no-archive section identifiers are copied unchanged, whatever table
                // they name.
                if (summandUmVerarbeitenSQLTeilist > 0) {
                    identifierNew = token.token;
                } else {
                    identifierNew = getArchivModifiedIdentifier(tables, token, keywordStack, 
                            DBsToLoadFrom.ALL == dbToLoadFrom);
                }
                if (!token.token.equals(identifierNew)) {
                    atLeastOneModified = true;
                }
                result += identifierNew;
            } else {
                result += token.token;
            }
        }
        
        // With assertions enabled, a rewritten statement must differ from the input only by
        // inserted underscores or _View suffixes.
        assert CommonTools.checkAssertion(atLeastOneModified == false || checkManipulatedSQL(syntax, result));
        
        // The unchanged text when no identifier matched an archive table; callers append it.
        return atLeastOneModified ? result : syntax;
    }

    /**
     * Writes "FROM table [alias]", then any extra from clause, then one entry per key of
     * usedTables: its join condition from the descriptor, or otherwise ", name" as a comma join.
     * prepareSelectStatement passes the descriptor's join-condition map here, after the select
     * clause has added keys for tables used by columns.
     */
    private static void addToSelectSQLTheFromClause(EntryDescriptor entryDescriptor, QueryDef query, String tableAlias, StringBuilder result, Map<String, String> usedTables) {
        String tName = entryDescriptor.getTableName();
        result.append("\n\t FROM ");
        result.append(tName);
        if (StringUtils.isEmpty(tableAlias) == false) {
            if (tableAlias.equals(tName) == false) {
                result.append(" ");
                result.append(tableAlias);
            }
        }
        if (StringUtils.isEmpty(query.getAddFromClause()) == false) {
            result.append(" ");
            result.append(query.getAddFromClause());
        }

        // sind im Array-Element keys die entsprechenden Joinvorschriften enthalten?
        String joinCondition;
        for (String aliasTable : usedTables.keySet()) {
            joinCondition = entryDescriptor.getJoinConditionForTable(aliasTable);
            if (StringUtils.isEmpty(joinCondition) == false) {
                result.append(" ");
                result.append(joinCondition);
            } else {
                // The main table or alias itself is never appended a second time as a comma join.
                if (!aliasTable.equals(tableAlias)) {
                    result.append(", ");
                    result.append(aliasTable);
                }
            }
        }
    }

    /**
     * Builds the ORDER BY text apart from the main syntax so that the caller can append it or, for
     * UNION, rewrite it to column positions. As a side effect the main syntax is passed through
     * StringTools.replaceParams when the query has params, after WHERE and GROUP BY were written
     * and before any archive rewrite.
     */
    private static StringBuilder addToSelectSQLTheOrderByClause(EntryDescriptor entryDescriptor, QueryDef query, String tableAlias, StringBuilder syntax) {
        StringBuilder orderBySyntax = new StringBuilder(150);
        OrderByDef orderByDef = query.getOrderBy();
        boolean toSortFlag = false;
        if (orderByDef != null && orderByDef.getItemCount() > 0) {
            orderBySyntax.append("\n\t ORDER BY ");
            toSortFlag = true;
            for (int ii = 0; ii < orderByDef.getItemCount(); ii++) {
                if (ii > 0) {
                    orderBySyntax.append(", ");
                }
                OrderByItem curOrder = orderByDef.getItem(ii);
                assert CommonTools.checkAssertion(curOrder != null);
                // Syntax items are copied verbatim; SyntaxAndDirection adds " desc" when
                // requested; EntryAndDirection uses the property's own ORDER BY expression or else
                // its aliased column.
                switch (curOrder.getTyp()) {
                case Syntax: //benutzerdefiniertes SQL
                    orderBySyntax.append(curOrder.getS());
                    break;
                case SyntaxAndDirection: // ein benutzerdefinierterOrderBy Teil mit asc/desc möglich
                    orderBySyntax.append(curOrder.getS());
                    if (curOrder.getDesc()) {
                        orderBySyntax.append(" desc");
                    }
                    break;
                case EntryAndDirection: //ein Property mit einem asc/desc ist gesetzt
                    AbstractEntryPropDesc desc = entryDescriptor.getEntryPropDesc(curOrder.getS(), false);
                    // An unknown property name is logged and contributes no text for that
                    // position.
                    if (desc == null) {
                        LOGGER.warn("addToSelectSQLTheOrderByClause: desc is null bei curOrder=%s", curOrder);
                        break;
                    }
                    if (!StringUtils.isEmpty(desc.getOrderBy())) {
                        orderBySyntax.append(desc.getOrderBy());
                    } //Default
                    else {
                        orderBySyntax.append(desc.getDbAttr(tableAlias));
                    }
                    if (curOrder.getDesc()) {
                        orderBySyntax.append(" desc");
                    }
                    break;
                }
            }
        }

        // The descriptor's default order applies only when the query gives no items at all, never
        // as a supplement to them.
        if (toSortFlag == false) {
            String tmpOrder = entryDescriptor.getDefOrderBy();
            if (!StringUtils.isEmpty(tmpOrder)) {
                orderBySyntax.append("\n\t ORDER BY ");
                orderBySyntax.append(tmpOrder);
            }
        }
        
        //wenn params da sind, muessen sie eingebaut werden
        int iCanParams = CollectionTools.sizeOf(query.getParams());
        if (iCanParams > 0) {
            syntax.replace(0, syntax.length(), StringTools.replaceParams(syntax, query.getParams()));
        }
        return orderBySyntax;
    }

    /**
     * Writes "SELECT" with DISTINCT or TOP 1 (DISTINCT wins if both query and descriptor ask),
     * then either COUNT(*) or every persistent column. It fills groupBy, the join-condition map,
     * usedFieldsWithPos and the statement's fetch columns. Query params named like persistent
     * properties become "attr = ?" conditions in where, bound here and therefore before anything
     * the where item binds. Returns the number of conditions written so far.
     */
    private int addToSelectSQLTheSelectClause(QueryDef query, JDBCStatement stmt, EntryDescriptor entryDescriptor, String tableAlias, StringBuilder select, StringBuilder where,
                                                    StringBuilder groupBy, Map<String, String> joinConditions, boolean defCheckIfNecessary, boolean isCountStatement,
                                                    Map<String, Integer> usedFieldsWithPos) {
        Map<String, String> usedTables = new LinkedHashMap<String, String>();
        Map<String, ?> paramProps = query.getParams();

        int whereCount = 0;
        select.append("SELECT ");
        if (query.getSelectClause() == SelectClause.DISTINCT || entryDescriptor.getSelectClause() == SelectClause.DISTINCT) {
            select.append("DISTINCT ");
        } else if (query.getSelectClause() == SelectClause.TOP_1 || entryDescriptor.getSelectClause() == SelectClause.TOP_1) {
            select.append("TOP 1 ");
        }

        // In count mode no columns are listed and no fetch columns are added, but parameter
        // conditions below are still built.
        if (isCountStatement) {
            select.append("COUNT(*) ");
        }

        int selectCount = 0;
        int selectCountGB = 0;
        String dbAttr;
        for (AbstractEntryPropDesc elem : entryDescriptor) {
            String name = elem.getName();
            if (!isCountStatement && elem.isPersistent()) {
                if (selectCount > 0) {
                    select.append(", ");
                }
                dbAttr = elem.getDbAttr(tableAlias);
                select.append(dbAttr);
                selectCount++;

                // Records the 1-based position of each column, for example the third selected
                // column maps to 3, for the ORDER BY rewrite after a UNION.
                usedFieldsWithPos.put(dbAttr, selectCount);

                // GROUP BY Teil aufbauen
                if (defCheckIfNecessary && !elem.isIgnoreGroupBy()) {
                    if (selectCountGB > 0) {
                        groupBy.append(", ");
                    }
                    groupBy.append(elem.getGroupBy(tableAlias));
                    selectCountGB++;
                }

                // A column from another table registers that table for the FROM clause; an empty
                // join entry is added only when none exists, the property is not ignored for
                // select and its attribute is a plain column reference.
                if (elem.hasTableName()) {
                    usedTables.put(elem.getTableName(), "");
                    if (joinConditions.get(elem.getTableName()) == null 
                            && !IgnoreFor.ignoreForSelect(elem.getIgnoreFor())
                            && pattern.matcher(elem.getDbAttr()).matches()) {
                        joinConditions.put(elem.getTableName(), "");
                    }
                }
                // Fetch columns are added in the same iteration as the SELECT list, so the i-th
                // fetch column matches the i-th selected column.
                DataXChange dataXChange = xChangeFactory.createDataXChange(elem);
                stmt.addFetchCol(dataXChange);
            }
            if (elem.isPersistent()) {
                // A null value in the params map adds no condition, so such a property is not
                // filtered.
                Object param = paramProps.get(name);
                if (param != null) {
                    whereCount = addWhere(where, whereCount, elem.getDbAttr(tableAlias) + IST_GLEICH_PARAM_PLATZHALTER);
                    DataXChange dataXChange = xChangeFactory.createDataXChange(param);
                    dataXChange.setPropertyName(name);
                    stmt.addParameter(dataXChange);
                }
            }
        }

        return whereCount;
    }

    /**
     * Appends the descriptor's fixed join condition first and then the query's where item, each
     * joined by AND. The WHERE keyword is written only if at least one condition exists, including
     * those from the select clause.
     */
    private void addToSelectSQLTheWhereClause(JDBCStatement stmt, EntryDescriptor entryDescriptor, StringBuilder select, StringBuilder where, int whereCount,
                                                    WhereItem whereCondition) {

        if (StringUtils.isEmpty(entryDescriptor.getJoinCondition()) == false) {
            whereCount = addWhere(where, whereCount, entryDescriptor.getJoinCondition());
        }
        
        if (whereCondition != null) {
            whereCount = addWhere(where, whereCount, whereCondition.generateSyntax(stmt, this, entryDescriptor));
        }
        if (whereCount > 0) {
            select.append("\n\t WHERE ");
            select.append(where);
        }
    }

    /**
     * Joins conditions with " AND " and returns the new count; the first condition (count 0) gets
     * no connector.
     */
    private static int addWhere(StringBuilder where, int whereCount, CharSequence condition) {
        if (whereCount > 0) {
            where.append(" AND ");
        }
        where.append(condition);
        whereCount++;
        return whereCount;
    }

    protected EntryDescriptor getEntryDescriptorFor(Object object) {
        EntryDescriptor result;
        // An object that supplies its own descriptor takes precedence over the registry lookup by
        // object.
        if (object instanceof EntryDescriptorProvider) {
            result = ((EntryDescriptorProvider) object).getEntryDescriptor();
        } else {
            result = EntryManager.getEntryDescriptorFor(object);
        }
        return result;
    }

    /**
     * ergänzt das vorbereitete Syntax für ARBEITSDB und/oder ARCHIVDB (generiert union)
     * @param syntaxBasis das bereits vorbereitete und realisierte Grund-Syntax
     * @param usedFieldsFromOrderBy die selektierten Felder mit ihrer Position im SELECT
     */
    private static StringBuilder getSyntaxFuerArbeitsUndOderArchivSelect(QueryDef query, StringBuilder syntaxBasis, Map<String, Integer> usedFieldsFromOrderBy, StringBuilder orderBy) {
        // Chooses the final form. For ARCHIVDB or ALL with archive tables, the ORDER BY is
        // appended and the whole text is rewritten. For ALL_LEGACY, the working query is joined by
        // UNION ALL to an underscore-rewritten copy, followed by a position-based ORDER BY. In
        // every other case the base text plus ORDER BY is returned unchanged.
        StringBuilder result = new StringBuilder(512);
        String archivSQLTemp;
        if (query.getArchivTables() != null && (query.getLoadFrom() == DBsToLoadFrom.ARCHIVDB || query.getLoadFrom() == DBsToLoadFrom.ALL)) {
            syntaxBasis.append(orderBy);
            archivSQLTemp = prepareSQLForArchiv(syntaxBasis.toString(), query.getArchivTables(), query.getLoadFrom());
            result.append(archivSQLTemp);
        } else if (query.getArchivTables() != null && query.getLoadFrom() == DBsToLoadFrom.ALL_LEGACY) {
            result.append(syntaxBasis.toString());
            result.append("\nUNION ALL\n");
            archivSQLTemp = prepareSQLForArchiv(syntaxBasis.toString(), query.getArchivTables(), DBsToLoadFrom.ARCHIVDB);
            result.append(archivSQLTemp);
            result.append(prepareOrderByForUnion(orderBy.toString(), usedFieldsFromOrderBy));
        } else {
            syntaxBasis.append(orderBy);
            result.append(syntaxBasis.toString());
        }
        return result;
    }

    public DataXChangeFactory getXChangeFactory() {
        return xChangeFactory;
    }

    /**
     * Builds "delete from table where key = ? and ..." from the key properties of the main table
     * whose attribute is a plain column and that are not ignored for delete. Each key value is
     * read from busObj. If no property qualifies, no where clause is written and the statement has
     * no row filter.
     */
    public JDBCStatement prepareDeleteStatement(JDBCStatement stmt, Object busObj, ExecuteDef execDef) {
        EntryDescriptor entryDesc = execDef == null || execDef.getDescriptor() == null ? getEntryDescriptorFor(busObj) 
                : execDef.getDescriptor();
        AbstractEntryPropDesc elem = null;
        int whereCount = 0;
        StringBuilder syntax = new StringBuilder(256);
        
        syntax.append("delete from ");
        syntax.append(entryDesc.getTableName());

        Object obj = null;
        String dbAttr;

        for (Enumeration<?> en = entryDesc.getDescriptors(); en.hasMoreElements();) {
            elem = (AbstractEntryPropDesc) en.nextElement();
            dbAttr = elem.getDbAttr();
            // A property with a table name counts only when that name is the descriptor's table
            // alias; columns of joined tables are never part of the key condition.
            if (elem.isPersistent()
                && ((elem.hasTableName() == false || elem.isTableNameAlias(entryDesc.getTableAlias())))
                && elem.isKey()
                && IgnoreFor.ignoreForDelete(elem.getIgnoreFor()) == false
                && pattern.matcher(dbAttr).matches()) {

                if (whereCount == 0) {
                    syntax.append(" where ");
                } else if (whereCount > 0) {
                    syntax.append(" and ");
                }
                whereCount++;
                syntax.append(dbAttr);
                syntax.append(IST_GLEICH_PARAM_PLATZHALTER);
                
                // With assertions enabled, deleting an object whose key was changed after loading
                // trips the check, since the old row would not be found by the new key.
                JDBCSyntaxPrinter.checkIfOldAndNewKeyMatches(elem, busObj);

                obj = elem.getProperty(busObj);
                DataXChange dataXChange = xChangeFactory.createDataXChange(obj, elem);
                stmt.addParameter(dataXChange);
            }
        }

        String syntaxAsString = syntax.toString();
        // Archive deletes rewrite the listed tables with a leading underscore; the view suffix is
        // never used for writes.
        if (execDef != null && execDef.isExecuteOnArchivDB()) {
            syntaxAsString = JDBCSyntaxPrinter.prepareSQLForArchiv(syntaxAsString, execDef.getArchivTables(), DBsToLoadFrom.ARCHIVDB);
        }

        stmt.setSyntax(syntaxAsString);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("JDBCSyntaxPrinter.prepareDeleteStatement(stmt=%.10s,busObj=%.10s,execDef=%.10s)  "
                + "Löschen des Objekts %s erzeugt folgendes SQL:", stmt, busObj, execDef, busObj);
        }
        return stmt;
    }

    /**
     * Deletes rows selected by a query: persistent properties with a non-null query param become
     * "attr = ?" conditions, followed by the where item. Attributes are written without a table
     * alias, unlike in the select clause. query.getParams() is read for every property, so it must
     * be non-null.
     */
    public JDBCStatement prepareDeleteStatement(JDBCStatement stmt, QueryDef query) {
        EntryDescriptor entryDesc = getEntryDescriptor(query);
        StringBuilder syntax = new StringBuilder(256);
        WhereItem where = query.getWhereCondition();
        
        syntax.append("delete from ");
        syntax.append(entryDesc.getTableName());
        // As in the SELECT, a query param named like a persistent property becomes "attr = ?",
        // bound before the where item's parameters.
        StringBuilder conditions = new StringBuilder(256);
        int whereCount = 0;
        for (AbstractEntryPropDesc elem : entryDesc) {
            Object param = query.getParams().get(elem.getName());
            if (elem.isPersistent() && param != null) {
                whereCount = addWhere(conditions, whereCount, elem.getDbAttr() + IST_GLEICH_PARAM_PLATZHALTER);
                DataXChange dataXChange = xChangeFactory.createDataXChange(param);
                dataXChange.setPropertyName(elem.getName());
                stmt.addParameter(dataXChange);
            }
        }
        if (where != null) {
            whereCount = addWhere(conditions, whereCount, where.generateSyntax(stmt, this, entryDesc));
        }
        if (whereCount > 0) {
            syntax.append(" where ");
            syntax.append(conditions);
        }

        StringBuilder result = new StringBuilder(512);
        // Only ARCHIVDB is rewritten; ALL with archive tables is rejected by an assertion and adds
        // no text to the result.
        if (query.getArchivTables() != null && query.getLoadFrom() == DBsToLoadFrom.ARCHIVDB) {
            String archivSQLTemp = prepareSQLForArchiv(syntax.toString(), query.getArchivTables(), query.getLoadFrom());
            result.append(archivSQLTemp);
        } else if (query.getArchivTables() != null && query.getLoadFrom() == DBsToLoadFrom.ALL) {
            assert CommonTools.checkAssertion(false);
        } else {
            result.append(syntax.toString());
        }
        
        stmt.setSyntax(result.toString());
        return stmt;
    }

    /**
     * Resets the fetch columns, then for each "#ATTR_name#" marker, taken left to right, adds a
     * fetch column for property "name" and removes the marker from the text. For example, "select
     * #ATTR_id#t.id from t" becomes "select t.id from t" with one fetch column for "id". Each
     * marker must be closed by '#'.
     */
    public void prepareForFetching(JDBCStatement stmt, EntryDescriptor entryDesc) {
        String syntax = stmt.getSyntax();
        boolean ready = false;
        int pos = 0;
        int startIndex = 0;
        String attr = null;

        stmt.createFetchCols();
        while (!ready) {
            pos = syntax.indexOf("#ATTR_", startIndex);
            if (pos < 0) {
                ready = true;
            } else {
                attr = syntax.substring(pos + 6, syntax.indexOf("#", pos + 6));
                startIndex = pos + 1;
                DataXChange dataXChange = xChangeFactory.createDataXChange(entryDesc.getEntryPropDesc(attr));
                stmt.addFetchCol(dataXChange);

                StringBuilder tmp = new StringBuilder(syntax.length());
                // Removes the marker: 6 characters for "#ATTR_", the name, and 1 for the closing
                // '#'.
                tmp.append(syntax.substring(0, pos)).append(syntax.substring(pos + attr.length() + 7));
                syntax = tmp.toString();
            }
        }
        stmt.setSyntax(syntax);

    }

    /**
     * Builds "insert into table (a, b) values (?, ?)", adding one column and one placeholder in
     * step for each persistent, plain-column property of the main table that is not ignored for
     * insert. Key properties are checked against their old keys, and an auto-increment property
     * becomes the statement's identity property. ExecuteDef may add ON EXISTING SKIP or UPDATE and
     * request the archive rewrite.
     */
    public JDBCStatement prepareInsertStatement(JDBCStatement stmt, Object busObj, ExecuteDef execDef) {
        EntryDescriptor entryDesc = execDef == null || execDef.getDescriptor() == null ? getEntryDescriptorFor(busObj) 
                : execDef.getDescriptor();

        AbstractEntryPropDesc elem = null;
        Object obj;
        String dbName;
        int whereCount = 0;

        StringBuilder where = new StringBuilder(256);
        StringBuilder values = new StringBuilder(256);

        where.append("(");
        values.append("(");
        
        for (Enumeration<?> en = entryDesc.getDescriptors(); en.hasMoreElements();) {
            elem = (AbstractEntryPropDesc) en.nextElement();
            dbName = elem.getDbAttr();
            if (elem.isPersistent()
                    && ((elem.hasTableName() == false || elem.isTableNameAlias(entryDesc.getTableAlias())))
                    && IgnoreFor.ignoreForInsert(elem.getIgnoreFor()) == false
                    && pattern.matcher(dbName).matches()) {
                if (whereCount > 0) {
                    where.append(", ");
                    values.append(", ");
                }
                where.append(dbName);
                values.append("?");
                whereCount++;

                obj = elem.getProperty(busObj);
                DataXChange dataXChange = xChangeFactory.createDataXChange(obj, elem);
                stmt.addParameter(dataXChange);
            }
            // Keys and auto-increment properties are checked even when they are not among the
            // inserted columns.
            if (elem.isKey()) {
                JDBCSyntaxPrinter.checkIfOldAndNewKeyMatches(elem, busObj);
            }
            if (elem.isAutoInc()) {
                // Without ON EXISTING UPDATE, the auto-increment value must still be null or the
                // descriptor's null value, because the database assigns it.
                assert CommonTools.checkAssertion(isValidAutoIncOnInsert(elem, busObj, execDef)) : "Wenn nicht OnExisting.UPDATE, so muß der AutoInc-Wert Null sein";
                stmt.setIdentityProp(elem);
            }
        }

        StringBuilder syntaxBuf = new StringBuilder(1024);
        syntaxBuf.append("insert into ");
        syntaxBuf.append(entryDesc.getTableName());
        syntaxBuf.append(" ");
        syntaxBuf.append(where);
        syntaxBuf.append(")");

        if (execDef != null) {
            if (execDef.getOnExisting() == OnExisting.SKIP) {
                syntaxBuf.append(" ON EXISTING SKIP ");
            }
            if (execDef.getOnExisting() == OnExisting.UPDATE) {
                syntaxBuf.append(" ON EXISTING UPDATE ");
            }
        }

        String syntax = syntaxBuf.toString();
        // Only the part up to the column list is tokenized and rewritten; the VALUES list holds
        // nothing but placeholders and is appended afterwards.
        if (execDef != null && execDef.isExecuteOnArchivDB()) {
            syntax = JDBCSyntaxPrinter.prepareSQLForArchiv(syntax, execDef.getArchivTables(), DBsToLoadFrom.ARCHIVDB);
        }
        syntax += " values ";
        syntax += values;
        syntax += ")";

        // When an identity property is set, a second statement reads the generated key back after
        // the insert.
        if (stmt.getIdentityProp() != null) {
            syntax += "\nselect @@identity";
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("JDBCSyntaxPrinter.prepareInsertStatement(stmt=%.10s,busObj=%.10s,execDef=%.10s)  "
                + "Einfügen des Objekts %s erzeugt folgendes SQL:", stmt, busObj, execDef, busObj);
        }

        stmt.setSyntax(syntax);

        return stmt;
    }

    /**
     * ersetzt die Attribute im ORDER BY durch ihre Position in der SELECT Liste (für UNION)
     */
    private static String prepareOrderByForUnion(String orderBy, Map<String, Integer> usedFieldsWithPos) {
        // Turns a composed ORDER BY into position references for use after a UNION, replacing
        // every selected attribute by its SELECT position. For example, with t.id at 1 and t.name
        // at 2, "\n\t ORDER BY t.name desc" becomes "\n\t order by 2 desc". A null input gives the
        // empty string.
        if (orderBy == null) {
            return "";
        }
        // The whole clause is lowercased and keys are lowercased too, so matching ignores case;
        // the result keeps lowercase keywords.
        String result = orderBy.toLowerCase();

        //Sortierung wichtig
        TreeMap<String, Integer> sorted = new TreeMap<String, Integer>(JDBCSyntaxPrinter.SORTER);
        sorted.putAll(usedFieldsWithPos);

        for (Entry<String, Integer> en : sorted.entrySet()) {
            result = result.replace(en.getKey().toLowerCase(), en.getValue().toString());
        }

        // After the keywords are removed, only digits, commas and spaces may remain; any leftover
        // name was ordered on without being selected.
        assert CommonTools.checkAssertion(StringTools.containsOnly(
                result.replace("asc", "").replace("desc", "").replace("order by", "").trim(), "" +
                        "0123456789, ")) : "Ein Attribut aus dem ORDER BY konnte nicht in der SELECT Liste gefunden werden." +
                        "Es muss ebenfalls selektiert werden (siehe nicht ersetztes Attribut): " + result;
        return result;
    }

    /**
     * @param execDef what to do on existing (SKIP OR UPDATE)
     */
    private static boolean isValidAutoIncOnInsert(AbstractEntryPropDesc elem, Object busObj, ExecuteDef execDef) {
        Object obj = elem.getProperty(busObj);
        // Valid when the value is null or the descriptor's null value, or when ON EXISTING UPDATE
        // may turn the insert into an update of an existing row with that key.
        boolean result = (obj == null || elem.isNullValue(obj));
        //auf einen vorhandenen Eintrag soll ein UPDATE ausgeführt werden, und das Schlüsselfeld, das autoinkt ist hat einen Wert
        boolean isUpdateInsteadInsert = execDef != null && OnExisting.UPDATE == execDef.onExisting;

        result = result ? true : isUpdateInsteadInsert;

        return result;
    }

    public JDBCStatement prepareSelectStatement(JDBCStatement stmt, EntryDescriptor entryDescriptor, QueryDef query, boolean isCountStatement) {

        // Without an alias the table name serves as qualifier for every column.
        String tableAlias = entryDescriptor.getTableAlias();
        if (StringUtils.isEmpty(tableAlias)) {
            tableAlias = entryDescriptor.getTableName();
        }

        StringBuilder syntax = new StringBuilder(512);
        Map<String, Integer> usedFieldsWithPos = new HashMap<String, Integer>();
        StringBuilder where = new StringBuilder(256);
        StringBuilder groupBy = new StringBuilder(512);
        Map<String, String> joinConditions = entryDescriptor.getJoinConditions();
        boolean defCheckIfNecessary = entryDescriptor.isUseDefGroupBy();

        // Fetch columns are reset here because the select clause adds them anew in column order.
        stmt.createFetchCols();

        int whereCount;

        // Calls must keep this order: the select clause binds its parameters and fills the where,
        // group-by and table data that the FROM, WHERE and GROUP BY steps then use.
        whereCount =
                addToSelectSQLTheSelectClause(query, stmt, entryDescriptor, tableAlias, syntax, where, groupBy, joinConditions, defCheckIfNecessary,
                        isCountStatement, usedFieldsWithPos);

        addToSelectSQLTheFromClause(entryDescriptor, query, tableAlias, syntax, joinConditions);

        addToSelectSQLTheWhereClause(stmt, entryDescriptor, syntax, where, whereCount, query.getWhereCondition());

        // GROUP BY is skipped in count mode, where COUNT(*) is the only selected value.
        if (defCheckIfNecessary && !isCountStatement) {
            syntax.append("\n\t GROUP BY ");
            syntax.append(groupBy.toString());
        }

        //die ORDER BY Syntax verwendet die Parameter darum hier noch
        StringBuilder orderBySyntax;
        // A count needs no ORDER BY, but the parameter replacement that
        // addToSelectSQLTheOrderByClause would perform is done here instead.
        if (isCountStatement) {
            orderBySyntax = new StringBuilder("");
            if (CollectionTools.sizeOf(query.getParams()) > 0) {
                syntax.replace(0, syntax.length(), StringTools.replaceParams(syntax, query.getParams()));
            }
        } else {
            orderBySyntax = addToSelectSQLTheOrderByClause(entryDescriptor, query, tableAlias, syntax);
        }
        // Archive rewriting or the legacy UNION comes last, so that it sees the complete text
        // including the ORDER BY.
        syntax = getSyntaxFuerArbeitsUndOderArchivSelect(query, syntax, usedFieldsWithPos, orderBySyntax);
        stmt.setSyntax(syntax.toString());
        return stmt;
    }
    
    public String prepareSyntax(JDBCStatement aJDBCStatement, QueryDef aQuery, Object aBusinessObject, Map<String, ?> params) {
        String syntaxString = null;

        // Working data uses the query's syntax as is; ARCHIVDB with archive tables gets
        // underscore-rewritten tables. Any other combination is rejected by an assertion, leaving
        // the syntax null.
        if (aQuery.getLoadFrom() == DBsToLoadFrom.ARBEITSDB) {
            syntaxString = aQuery.getSyntax();
        } else if (aQuery.getArchivTables() != null && aQuery.getLoadFrom() == DBsToLoadFrom.ARCHIVDB) {
            syntaxString = prepareSQLForArchiv(aQuery.getSyntax(), aQuery.getArchivTables(), DBsToLoadFrom.ARCHIVDB);
        } else {
            assert CommonTools.checkAssertion(false) : "entweder ( query.getArchivTables() == null && query.getLoadFrom() == DBsToLoadFrom.ARCHIVDB ) oder "
                        + "(query.getLoadFrom() == DBsToLoadFrom.ALL) bei query.setSyntax.\n"
                        + "Statement: " + aQuery.getSyntax();
        }

        return prepareSyntax(aJDBCStatement, syntaxString, aBusinessObject, params);
    }

    /**
     * Replaces "#PARAM_name#" with '?' bound to params.get(name) and "#VALUE_name#" with '?' bound
     * to busObj's property "name". Markers are handled left to right, so binding order matches
     * placeholder order. For example, "a = #PARAM_x# and b = #VALUE_y#" becomes "a = ? and b = ?".
     * #VALUE_ markers need a non-null busObj, and each marker must be closed by '#'.
     */
    public String prepareSyntax(JDBCStatement stmt, String syntaxString, Object busObj, Map<String, ?> params) {
        String tmp = syntaxString;
        boolean ready = false;
        int pos = -1;
        int posParam = -1;
        int startIndex = 0;
        String param = null;
        int varLen = 0;
        boolean isParam;
        EntryDescriptor entryDesc = null;
        AbstractEntryPropDesc elem = null;
        DataXChange dataXChange = null;
        Object obj = null;
        
        if (busObj != null) {
            entryDesc = getEntryDescriptorFor(busObj);
        }
        
        while (!ready) {
            pos = tmp.indexOf("#PARAM_", startIndex);
            posParam = tmp.indexOf("#VALUE_", startIndex);
            if (pos < 0 && posParam < 0) {
                ready = true;
            } else {
                isParam = true;
                // Takes the #VALUE_ marker when no #PARAM_ remains or when it comes first. For
                // example, #VALUE_ at 10 and #PARAM_ at 20 selects 10.
                if (pos < 0 || (pos >= posParam && posParam >= 0)) {
                    pos = posParam;
                    isParam = false;
                }
                // Both marker prefixes are 7 characters long, so one length fits either kind; the
                // replacement also drops the closing '#'.
                varLen = 7;
                param = tmp.substring(pos + varLen, tmp.indexOf("#", pos + varLen));
                startIndex = pos + 1;
                if (isParam) {
                    dataXChange = xChangeFactory.createDataXChange(params.get(param));
                    dataXChange.setPropertyName(param);
                } else { //Wert mit #VALUE# wird aus dem EntryDescriptor ausgelesen
                    if (entryDesc != null) {
                        elem = entryDesc.getEntryPropDesc(param);
                        obj = elem.getProperty(busObj);
                        dataXChange = xChangeFactory.createDataXChange(obj, elem);
                    }
                }
                stmt.addParameter(dataXChange);
                StringBuilder tmp2 = new StringBuilder(tmp.length());
                tmp2.append(tmp.substring(0, pos)).append('?').append(tmp.substring(pos + param.length() + varLen + 1));
                tmp = tmp2.toString();
            }
        }
        return tmp;
    }

    /**
     * Without an ExecuteDef the descriptor comes from busObj and there is neither an archive
     * rewrite nor an ON EXISTING clause.
     */
    public JDBCStatement prepareUpdateStatement(JDBCStatement stmt, Object busObj, Map<String, ?> params) {
        return prepareUpdateStatement(stmt, busObj, params, null);
    }

    /**
     * Builds "update table [alias] set col = ?, ... where key = ? and ...". Non-key columns are
     * always set. A key column is set only when params supplies a value for it or its recorded old
     * key differs. The WHERE binds that params value or old key to find the row, otherwise the
     * current key. Because SET parameters are bound during the loop and WHERE parameters only
     * after it, binding order matches the text. params must be non-null when the descriptor has
     * key columns.
     */
    public JDBCStatement prepareUpdateStatement(JDBCStatement stmt, Object busObj, Map<String, ?> params, ExecuteDef execDef) {
        EntryDescriptor entryDesc = execDef == null || execDef.getDescriptor() == null ? getEntryDescriptorFor(busObj) 
                : execDef.getDescriptor();
        AbstractEntryPropDesc elem = null;
        String dbName;

        Object obj = null;
        Object oldKey = null;
        Map oldMap = null;
        int whereCount = 0;
        boolean oldKeyDiff = false;
        int setCount = 0;

        StringBuilder syntax = new StringBuilder(512);
        StringBuilder where = new StringBuilder(256);
        Object param = null;
        List params1 = new Vector();
        DataXChange dataXChange = null;

        syntax.append("update ");
        syntax.append(entryDesc.getTableName());
        
        if (StringUtils.isEmpty(entryDesc.getTableAlias()) == false) {
            syntax.append(" " + entryDesc.getTableAlias());
        }
        
        syntax.append(" set ");
        where.append(" where ");

        for (Enumeration<?> en = entryDesc.getDescriptors(); en.hasMoreElements();) {
            elem = (AbstractEntryPropDesc) en.nextElement();
            dbName = elem.getDbAttr();

            if (elem.isPersistent()
                    && ((elem.hasTableName() == false || elem.isTableNameAlias(entryDesc.getTableAlias())))
                    && IgnoreFor.ignoreForUpdate(elem.getIgnoreFor()) == false
                    && pattern.matcher(dbName).matches()) {

                param = null;
                oldKeyDiff = false;
                oldMap = null;
                oldKey = null;
                // For a key column, a params entry or a recorded old key that differs from the
                // current value signals a key change, e.g. old key 5 and current key 7.
                if (elem.isKey()) {
                    param = params.get(elem.getName());
                    oldMap = elem.getOldKeys(busObj);
                    oldKey = oldMap == null ? null : oldMap.get(elem.getName());
                    oldKeyDiff = oldKey != null && oldKey.equals(elem.getProperty(busObj)) == false;
                }
                if (elem.isKey() == false || param != null || oldKeyDiff == true) {
                    if (setCount > 0) {
                        syntax.append(", ");
                    }
                    String updateAttr = dbName;
                    // A column named like the table is qualified, so table "kunde" with column
                    // "kunde" yields "kunde.kunde = ?".
                    if (updateAttr.equalsIgnoreCase(entryDesc.getTableName())) {
                        updateAttr = updateAttr + "." + updateAttr;
                    }
                    syntax.append(updateAttr);
                    syntax.append(IST_GLEICH_PARAM_PLATZHALTER);
                    setCount++;

                    obj = elem.getProperty(busObj);
                    dataXChange = xChangeFactory.createDataXChange(obj, elem);
                    stmt.addParameter(dataXChange);
                }

                if (elem.isKey()) {
                    if (whereCount > 0) {
                        where.append(" and ");
                    }
                    whereCount++;
                    where.append(dbName);
                    where.append(IST_GLEICH_PARAM_PLATZHALTER);
                    if (param == null && oldKeyDiff == false) {
                        dataXChange = xChangeFactory.createDataXChange(elem.getProperty(busObj), elem);
                    } else { //DataXChange part
                        dataXChange = xChangeFactory.createDataXChange(param != null ? param : oldKey);
                        dataXChange.setPropertyName(elem.getName());
                        // The old-key map is set to the new value so that later checks and updates
                        // treat the changed key as current.
                        if (oldKeyDiff) { //alten Schluessel auf den neuen Wert setzen
                            oldMap.put(elem.getName(), elem.getProperty(busObj));
                        }
                    }
                    params1.add(dataXChange);
                }
            }
        }

        
        Object myDataXChange;
        // WHERE parameters are collected separately and bound after all SET parameters, because
        // the WHERE text follows the SET list.
        for (int i = 0; i < params1.size(); i++) {
            myDataXChange = params1.get(i);
            stmt.addParameter((DataXChange) myDataXChange);
        }

        syntax.append(where);
        
        String syntaxAsString = syntax.toString();
        // Archive updates always use the underscore prefix, never the view suffix.
        if (execDef != null && execDef.isExecuteOnArchivDB()) {
            syntaxAsString = prepareSQLForArchiv(syntaxAsString, execDef.getArchivTables(), DBsToLoadFrom.ARCHIVDB);
        }
        
        stmt.setSyntax(syntaxAsString);
        
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("JDBCSyntaxPrinter.prepareUpdateStatement(stmt=%.10s,busObj=%.10s,params=%.10s,execDef=%.10s)  "
                + "Aktualisierung des Objekts %s erzeugt folgendes SQL:", stmt, busObj, params, execDef, busObj);
        }

        return stmt;
    }

    public void setXChangeFactory(DataXChangeFactory aXChangeFactory) {
        this.xChangeFactory = aXChangeFactory;
    }

}
