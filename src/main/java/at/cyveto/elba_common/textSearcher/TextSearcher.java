package at.cyveto.elba_common.textSearcher;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tool um Patterns in Text-Arrays zu suchen. Die Resultate werden der Moeglichkeit mit <code>next()</code>
 * sequentiell durchiteriert werden. Mit Hilfe von <code>getCount()</code> kann die Anzahl an Treffern
 * abgefragt werden.
 * 
 * <ul>
 * <li>die Suche erfolgt case-insensitive</li>
 * <li>das Pattern wird anschliessend an jedem Textarray gesucht, das durch
 * den Konstruktor mitgegeben wird</li>
 * <li>der null-Eintrag ist erlaubt und nimmt den Platz der Textzeilen-Reihenfolge ein, so dass die
 * <code>hitX</code>-Werte von <code>SearchResult</code> auf die Textzeilen aus der Historie (=
 * <code>index</code>-Wert des Konstruktors) hinweisen koennen.</li>
 * </ul>
 */
public final class TextSearcher implements Iterator<SearchResult>
{
    private final String[] texts;
    private final String pattern;

    /**
     * Stays null until next() or getCount() runs search(); after that the hit list is reused and
     * rebuilt only by another search() call.
     */
    private List<SearchResult> results = null;
    /**
     * Starts at -1 so the first next() moves to index 0.
     */
    private int index = -1;

    /**
     * @param texts Array von zu durchsuchenden Texten. Ist sowohl null, als auch null-Eintraege erlaubt, werden
     *            die zugehoerigen Textarray-Nummern uebersprungen.
     * @param pattern Zu suchender Text (case-insensitive)
     */
    public TextSearcher(final String[] texts,
        final String pattern)
    {
        // An empty pattern is rejected because indexOf("") always finds a position, so searchText
        // would never leave its loop.
        if ((pattern == null) || "".equals(pattern))
        {
            throw new InvalidParameterException();
        }
        this.texts = texts;
        this.pattern = pattern;

        results = null;
    }

    /**
     * Liefert true, wenn es Treffer gibt; der interne Zeiger im Ergebnishistory wird nicht weiterbewegt
     * 
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext()
    {
        try
        {
            // Reports whether any hit exists at all, not whether unread ones remain; since next()
            // wraps around, a loop driven by hasNext() keeps running once there is a hit.
            return getCount() > 0;
        }
        catch (TextSearcherException e)
        {
            return false;
        }
    }

    /**
     * Liefert das naechste Result aus der Ergebnismenge bzw. <code>null</code>, wenn es keine Treffer gibt. Wenn es
     * mehrere Treffer gibt und die Ergebnismenge iteriert wurde, werden die Ergebnisse zyklisch zurueckgegeben, also
     * beim "ersten" weitergehend.
     * 
     * @return naechstes aus der geordnet durchsuchten Resultatmenge (case-insensitive, in Textarray und in Textarray).<br/>
     */
    @Override
    public SearchResult next()
    {
        if (results == null)
        {
            search();
        }

        final int size = results.size();

        if (size <= 0)
        {
            return null; // ausdrueckliche Definition!
        }

        // Cycles through the hits: with 3 hits, successive calls return entries 0, 1, 2, 0, 1 and
        // so on.
        index++;
        if (index >= size)
        {
            index = 0;
        }

        final SearchResult result = results.get(index);
        return result;
    }

    /**
     * @see java.util.Iterator#remove()
     */
    @Override
    public void remove()
    {
        try
        {
            // The catch only handles TextSearcherException, so the UnsupportedOperationException
            // always reaches the caller.
            throw new UnsupportedOperationException();
        }
        catch (TextSearcherException e)
        {
            // im Falle einer evtl. auftretenden Exception nur leeres return
        }
    }

    /**
     * @return Anzahl der Treffer
     */
    public int getCount()
    {
        if (results == null)
        {
            search();
        }
        return results.size();
    }

    /**
     * 
     * Setzt die Resultate zurueck, fuehrt die Suche (wieder) aus (case-insensitive, in Textarray und in Textarray).
     */
    protected void search()
    {
        // A fresh list drops earlier hits; index is kept, so next() continues after the old
        // position or wraps to 0 if the list got shorter.
        results = new ArrayList<SearchResult>();
        if (texts == null)
        {
            return;
        }

        String text = null;

        for (int i = 0; i < texts.length; i++)
        {
            text = texts[i];
            // i is the array position, so null entries still use up their number and hit numbers
            // match the caller's array.
            searchText(text, i);
        }
    }

    /**
     * Durchsucht einen Text; die Resultate werden der Historie beigefuegt
     * 
     * @param text zu durchsuchender Text
     * @param i Nummer des Textes in der Zeilenhistory
     */
    protected void searchText(final String text,
        final int i)
    {
        int pos = 0;

        // A null text adds no hits.
        while ((text != null) && (pattern != null) && (pos >= 0))
        {
            // Both sides are lowercased on every pass, so the match ignores case and pos counts
            // characters of the lowercased text.
            pos = text.toLowerCase().indexOf(pattern.toLowerCase(),
                pos);

            if (pos >= 0)
            {
                addResult(i, pos);
                // Moving on by one character also finds overlapping hits: "aa" in "aaa" gives
                // positions 0 and 1.
                pos++; // sonst kommen wir nicht weiter
            }
        }
    }

    /**
     * Fuegt der Ergebnishistory ein weiteres Result bei
     * 
     * @param i Nummer des Textes in der Zeilenhistory
     * @param pos Position des Auftretens des Patterns im Text
     */
    protected void addResult(final int i,
        final int pos)
    {
        try
        {
            results.add(new SearchResult(i, pos));
        }
        catch (TextSearcherException e)
        {
            // im Falle einer evtl. auftretenden Exception nur leeres return
        }
    }
}
