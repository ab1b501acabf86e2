package at.cyveto.elba_common.io;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Protokoll der Dateioperationen (kopiert, geloescht, verschoben) in der Reihenfolge, in der
 * sie ausgefuehrt wurden; {@link FileTools#undoCopies(FileSummary)} macht die Kopien rueckgaengig.
 */
public class FileSummary {

    /** Ein Eintrag des Protokolls. */
    public static class Entry {
        /**
         * A null sourceFile marks a deletion; toString then shows only the target.
         */
        final CommonFile sourceFile;
        final CommonFile targetFile;

        Entry(final CommonFile sourceFile, final CommonFile targetFile) {
            this.sourceFile = sourceFile;
            this.targetFile = targetFile;
        }

        @Override
        public String toString() {
            return sourceFile == null ? String.valueOf(targetFile) : sourceFile + " -> " + targetFile;
        }
    }

    /** Kopie von source nach target. */
    public static class CopyEntry extends Entry {
        public CopyEntry(final CommonFile source, final CommonFile target) {
            super(source, target);
        }

        @Override
        public String toString() {
            return "kopiert: " + super.toString();
        }
    }

    /** Geloeschte Datei. */
    public static class DeleteEntry extends Entry {
        public DeleteEntry(final CommonFile file) {
            super(null, file);
        }

        @Override
        public String toString() {
            return "geloescht: " + super.toString();
        }
    }

    /** Verschiebung von source nach target. */
    public static class MoveEntry extends Entry {
        public MoveEntry(final CommonFile source, final CommonFile target) {
            super(source, target);
        }

        @Override
        public String toString() {
            return "verschoben: " + super.toString();
        }
    }

    private final List<Entry> entries = new ArrayList<Entry>();

    /**
     * Every access to entries is synchronized on the summary.
     */
    public synchronized void addEntry(final Entry entry) {
        entries.add(entry);
    }

    /** @return die Eintraege in der Reihenfolge ihrer Aufzeichnung */
    public synchronized List<Entry> getEntries() {
        // The snapshot is neither changed by later addEntry calls nor modifiable by the caller.
        return Collections.unmodifiableList(new ArrayList<Entry>(entries));
    }

    /** @return die Eintraege als Text, eine Zeile je Eintrag */
    public synchronized String buildText() {
        // An empty summary gives this fixed text instead of "".
        if (entries.isEmpty()) {
            return "keine Dateioperationen";
        }
        final StringBuilder sb = new StringBuilder();
        for (final Entry e : entries) {
            sb.append(e).append('\n');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Goes through getEntries, so it takes the lock and copies the list just to count it.
        return "FileSummary[" + getEntries().size() + " Eintraege]";
    }
}
