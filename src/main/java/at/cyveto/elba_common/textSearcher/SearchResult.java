package at.cyveto.elba_common.textSearcher;

/**
 * Ein Treffer des {@link TextSearcher}: Nummer des Textes und Position darin.
 */
public final class SearchResult {

    private final int hitLine;
    private final int hitPos;

    /**
     * Both values are stored as given, with no range check; the object never changes afterwards.
     */
    public SearchResult(final int hitLine, final int hitPos) {
        this.hitLine = hitLine;
        this.hitPos = hitPos;
    }

    /** @return Index des Textes, in dem das Pattern gefunden wurde */
    public int getHitLine() {
        return hitLine;
    }

    /** @return Position des Treffers im Text */
    public int getHitPos() {
        return hitPos;
    }

    @Override
    public String toString() {
        // For hitLine 3 and hitPos 17 this gives "3:17".
        return hitLine + ":" + hitPos;
    }
}
