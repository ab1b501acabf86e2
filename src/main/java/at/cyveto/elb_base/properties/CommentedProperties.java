/*
 * Keeps a properties file's comment lines and key order through a load and store round trip. load
 * splits the text into logical lines and parses each one with a plain Properties. It attaches the
 * blank and comment lines seen before a key to that key, and the lines after the last key become
 * trailing. put, remove and clear keep the order and comment maps in step with the table. store
 * writes a fresh header, then each key with its comment lines in recorded order, then trailing,
 * and leaves the escaping of every entry to a plain Properties.
 */
package at.cyveto.elb_base.properties;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Properties, die beim Laden und Speichern die Kommentare und die Reihenfolge der Schluessel
 * behalten: eine vom Installer umgeschriebene Datei sieht aus wie zuvor. Neue Schluessel
 * werden am Ende angehaengt.
 */
public class CommentedProperties extends Properties {

    private static final long serialVersionUID = 1L;

    /** Schluessel in der Reihenfolge, in der sie gelesen oder gesetzt wurden */
    private final LinkedHashSet<Object> order = new LinkedHashSet<Object>();
    /** Kommentar- und Leerzeilen vor einem Schluessel */
    private final Map<Object, List<String>> comments = new HashMap<Object, List<String>>();
    /** Kommentar- und Leerzeilen nach dem letzten Schluessel */
    private List<String> trailing = new ArrayList<String>();
    /** Datumszeile, die store unter den Kopfkommentar schreibt (Date.toString) */
    private static final Pattern STORE_DATE = Pattern.compile("#\\w{3} \\w{3} \\d{2} \\d{2}:\\d{2}:\\d{2} \\S+ \\d{4}");

    @Override
    public synchronized Object put(final Object key, final Object value) {
        // A LinkedHashSet keeps a key at its first position, so overwriting a value does not move
        // it, while a new key goes to the end.
        order.add(key);
        return super.put(key, value);
    }

    @Override
    public synchronized Object remove(final Object key) {
        order.remove(key);
        // Comments belong to their key, so a key that is removed and put again is written without
        // its old comment lines.
        comments.remove(key);
        return super.remove(key);
    }

    @Override
    public synchronized void clear() {
        order.clear();
        comments.clear();
        trailing = new ArrayList<String>();
        super.clear();
    }

    @Override
    public synchronized void load(final InputStream in) throws IOException {
        // Uses ISO-8859-1, the same encoding Properties.load(InputStream) assumes.
        load(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
    }

    @Override
    public synchronized void load(final Reader reader) throws IOException {
        final BufferedReader br = new BufferedReader(reader);
        List<String> pending = new ArrayList<String>();
        boolean head = true;
        String line;
        while ((line = br.readLine()) != null) {
            final String t = line.trim();
            // Blank and comment lines are held until the next key so they can be written back in
            // front of it.
            if (t.length() == 0 || t.charAt(0) == '#' || t.charAt(0) == '!') {
                pending.add(line);
                continue;
            }
            // eine logische Zeile kann mit '\' am Zeilenende fortgesetzt werden
            final StringBuilder logical = new StringBuilder(line);
            // The loop stops at end of input, so a continuation backslash on the last line leaves
            // the logical line as it was read.
            while (endsWithContinuation(line) && (line = br.readLine()) != null) {
                logical.append('\n').append(line);
            }
            if (head) {
                // Only the comment block before the first key can hold an earlier store header.
                // Its lines up to and including the date line are dropped because write emits a
                // new header.
                pending = dropStoreHeader(pending);
                head = false;
            }
            final Properties one = new Properties();
            // A one-entry Properties handles separators, escapes and continuations exactly as
            // Properties.load does, so none of that parsing is repeated here.
            one.load(new StringReader(logical.toString()));
            for (final Map.Entry<Object, Object> e : one.entrySet()) {
                put(e.getKey(), e.getValue());
                if (!pending.isEmpty()) {
                    comments.put(e.getKey(), pending);
                }
            }
            pending = new ArrayList<String>();
        }
        // In a file without keys every line still counts as head, so the old header is removed
        // there too.
        trailing = head ? dropStoreHeader(pending) : pending;
    }

    /** Der Kopf eines frueheren store (Kommentar und Datum) wird beim naechsten store neu geschrieben. */
    private static List<String> dropStoreHeader(final List<String> lines) {
        for (int i = 0; i < lines.size(); i++) {
            // Only a comment line shaped like Date.toString output matches. If none does, all
            // lines are kept unchanged.
            if (STORE_DATE.matcher(lines.get(i).trim()).matches()) {
                return new ArrayList<String>(lines.subList(i + 1, lines.size()));
            }
        }
        return lines;
    }

    private static boolean endsWithContinuation(final String line) {
        int n = 0;
        // Counts the backslashes at the end of the line. One or three mean the line continues; two
        // mean an escaped backslash, so the line ends.
        for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) {
            n++;
        }
        return n % 2 == 1;
    }

    @Override
    public void store(final OutputStream out, final String comment) throws IOException {
        // The stream form writes characters outside ISO-8859-1 as unicode escapes, as
        // Properties.store does. The Writer form writes them as they are.
        final Writer w = new java.io.OutputStreamWriter(out, StandardCharsets.ISO_8859_1);
        write(w, comment, true);
        w.flush();
    }

    @Override
    public void store(final Writer writer, final String comment) throws IOException {
        write(writer, comment, false);
        writer.flush();
    }

    private synchronized void write(final Writer w, final String comment, final boolean escUnicode) throws IOException {
        // Kopfzeilen (Kommentar und Datum) wie bei Properties.store
        w.write(storeText(new Properties(), comment, escUnicode));
        // The header written above comes from storing an empty Properties, so it holds only the
        // comment and date lines. Keys follow in recorded order, and any key in the table that was
        // never recorded is added after them.
        final LinkedHashSet<Object> keys = new LinkedHashSet<Object>(order);
        keys.addAll(keySet());
        for (final Object key : keys) {
            final Object value = get(key);
            // A recorded key with no value in the table is skipped, together with its comments.
            if (value == null) {
                continue;
            }
            writeLines(w, comments.get(key));
            final Properties one = new Properties();
            one.put(key, value);
            // Each entry is stored alone so that Properties escapes its key and value. That output
            // starts with a date line, which the substring after the first newline drops; this
            // also works with CRLF separators.
            final String text = storeText(one, null, escUnicode);
            // erste Zeile ist das Datum
            w.write(text.substring(text.indexOf('\n') + 1));
        }
        writeLines(w, trailing);
    }

    private static void writeLines(final Writer w, final List<String> lines) throws IOException {
        if (lines != null) {
            for (final String l : lines) {
                w.write(l);
                // Uses the platform separator, as Properties.store does, so kept comment lines
                // match the rest of the file.
                w.write(System.lineSeparator());
            }
        }
    }

    private static String storeText(final Properties p, final String comment, final boolean escUnicode) throws IOException {
        // This is true for the OutputStream form. The bytes are decoded with ISO-8859-1, the same
        // charset the caller's writer encodes with, so escapes and Latin-1 text pass through
        // unchanged.
        if (escUnicode) {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            p.store(bos, comment);
            return new String(bos.toByteArray(), StandardCharsets.ISO_8859_1);
        }
        final StringWriter sw = new StringWriter();
        p.store(sw, comment);
        return sw.toString();
    }
}
