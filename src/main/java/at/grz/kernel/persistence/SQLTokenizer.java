package at.grz.kernel.persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Zerlegt ein SQL-Statement in Tokens, ohne ein Zeichen zu verlieren: die Tokens hintereinander
 * ergeben wieder den Text. Darauf baut die Archiv-Umschreibung in
 * {@link JDBCSyntaxPrinter#prepareSQLForArchiv}.
 */
public class SQLTokenizer
{
  /**
   * Ein Token mit seinem Text und seiner Art.
   */
  public static class SQLToken
  {
    public enum Typ
    {
      /** Wort aus {@link JDBCSyntaxPrinter#SQL_KEYWORDS} */
      KEYWORD,
      /** Name oder Kette a.b.c; Teile auch "x" oder [x], Leerraum um die Punkte erlaubt */
      IDENTIFIER,
      /** ( oder ) */
      BRACE,
      /** Kommentar mit Schraegstrich und Stern */
      BLOCK_COMMENT,
      /** -- Kommentar bis zum Zeilenende */
      LINE_COMMENT,
      /** 'text' mit '' im Text */
      STRING,
      NUMBER,
      WHITESPACE,
      /** jedes andere einzelne Zeichen (Operatoren, Komma, ?, #, ...) */
      OTHER
    }

    final String token;
    final Typ type;
    /** fuer "into": die erste Kennung danach ist die Tabelle, die weiteren sind Felder */
    boolean asTableKeywordUsed = false;
    private final List<String> segments;

    SQLToken(final String token, final Typ type, final List<String> segments)
    {
      this.token = token;
      this.type = type;
      this.segments = segments;
    }

    /** Anzahl der durch Punkte getrennten Teile einer Kennung, sonst 1 */
    public int getSegmentCount()
    {
      return segments.size();
    }

    /** der Teil mit Index i im genauen Wortlaut (mit Leerraum und Quotes), ohne die Punkte */
    public String getSegment(final int i)
    {
      return segments.get(i);
    }

    @Override
    public String toString()
    {
      return type + "[" + token + "]";
    }
  }

  private final String sql;
  private int pos = 0;

  public SQLTokenizer(final String sql)
  {
    this.sql = sql;
  }

  public List<SQLToken> getTokens()
  {
    final List<SQLToken> tokens = new ArrayList<SQLToken>();
    // Reset so getTokens can be called more than once on the same instance.
    pos = 0;
    while (pos < sql.length())
    {
      // Every branch moves pos forward by at least one character, so the loop ends and the tokens
      // cover the text without gaps.
      final int start = pos;
      final char c = sql.charAt(pos);
      SQLToken.Typ type;
      List<String> segments = null;
      if (Character.isWhitespace(c))
      {
        while (pos < sql.length() && Character.isWhitespace(sql.charAt(pos)))
          pos++;
        type = SQLToken.Typ.WHITESPACE;
      }
      else if (sql.startsWith("/*", pos))
      {
        final int end = sql.indexOf("*/", pos + 2);
        // An unterminated comment runs to the end of the text, so no character is lost.
        pos = end < 0 ? sql.length() : end + 2;
        type = SQLToken.Typ.BLOCK_COMMENT;
      }
      else if (sql.startsWith("--", pos))
      {
        final int end = sql.indexOf('\n', pos);
        // The newline is not part of the comment; it becomes the next WHITESPACE token.
        pos = end < 0 ? sql.length() : end;
        type = SQLToken.Typ.LINE_COMMENT;
      }
      else if (c == '\'')
      {
        // '' im Text ist ein Hochkomma, kein Ende
        pos++;
        // 'it''s' is one token: a doubled quote is skipped as a pair, and only a single quote ends
        // the string.
        while (pos < sql.length() && (sql.charAt(pos) != '\'' || sql.startsWith("''", pos)))
          pos += sql.startsWith("''", pos) ? 2 : 1;
        // Steps past the closing quote; min keeps pos in range when the string is unterminated.
        pos = Math.min(pos + 1, sql.length());
        type = SQLToken.Typ.STRING;
      }
      else if (c == '(' || c == ')')
      {
        pos++;
        type = SQLToken.Typ.BRACE;
      }
      else if (Character.isDigit(c))
      {
        // Letters and dots are taken as well, so 1.5e3 or 12abc make one NUMBER token, while
        // 1.5e-3 stops at the minus.
        while (pos < sql.length() && (Character.isLetterOrDigit(sql.charAt(pos)) || sql.charAt(pos) == '.'))
          pos++;
        type = SQLToken.Typ.NUMBER;
      }
      else if (isPartStart(pos))
      {
        segments = new ArrayList<String>();
        int segStart = pos;
        pos = partEnd(pos);
        // weitere Teile: [Leerraum] . [Leerraum] Teil
        while (true)
        {
          // For "a . b", segments become "a " and " b", with the blanks kept and the dot dropped.
          final int dot = skipBlanks(pos);
          if (dot >= sql.length() || sql.charAt(dot) != '.')
            break;
          final int next = skipBlanks(dot + 1);
          // A star is taken as the last part, as in t.*; a dot with nothing usable after it stays
          // outside and becomes an OTHER token.
          if (next >= sql.length() || !(isPartStart(next) || sql.charAt(next) == '*'))
            break;
          segments.add(sql.substring(segStart, dot));
          segStart = dot + 1;
          pos = sql.charAt(next) == '*' ? next + 1 : partEnd(next);
        }
        segments.add(sql.substring(segStart, pos));
        // Only a single unquoted part can be a keyword; it is looked up in lower case, so
        // SQL_KEYWORDS must hold lower-case words.
        final boolean keyword = segments.size() == 1 && isWordChar(c)
            && JDBCSyntaxPrinter.SQL_KEYWORDS.contains(segments.get(0).toLowerCase());
        type = keyword ? SQLToken.Typ.KEYWORD : SQLToken.Typ.IDENTIFIER;
      }
      else
      {
        pos++;
        type = SQLToken.Typ.OTHER;
      }
      final String text = sql.substring(start, pos);
      // Every other token gets its whole text as the only segment, so getSegmentCount gives 1 for
      // it.
      tokens.add(new SQLToken(text, type, segments == null ? Collections.singletonList(text) : segments));
    }
    return tokens;
  }

  private static boolean isWordChar(final char c)
  {
    return Character.isLetterOrDigit(c) || c == '_' || c == '$';
  }

  private boolean isPartStart(final int i)
  {
    final char c = sql.charAt(i);
    // A digit cannot start a part, because getTokens has already read it as a NUMBER.
    return c == '"' || c == '[' || (isWordChar(c) && !Character.isDigit(c));
  }

  /** Ende eines Teils: Wort, "quoted" oder [bracketed] (unterminiert: bis zum Textende) */
  private int partEnd(final int i)
  {
    final char c = sql.charAt(i);
    if (c == '"' || c == '[')
    {
      // No escape is recognised: the first closing quote or bracket ends the part, and the rest
      // starts a new token.
      final int end = sql.indexOf(c == '"' ? '"' : ']', i + 1);
      return end < 0 ? sql.length() : end + 1;
    }
    int j = i;
    while (j < sql.length() && isWordChar(sql.charAt(j)))
      j++;
    return j;
  }

  private int skipBlanks(int i)
  {
    while (i < sql.length() && Character.isWhitespace(sql.charAt(i)))
      i++;
    return i;
  }
}
