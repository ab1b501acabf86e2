package at.cyveto.elba_common.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texte der Oberflaeche aus dem Bundle {@value #BUNDLE_NAME}.
 */
public final class CommonResourceHandler {

    public static final String BUNDLE_NAME = "at.cyveto.elba_common.resources.CommonResources";

    private CommonResourceHandler() {
    }

    /** @return der Text zum Schluessel, "!key!" wenn es ihn nicht gibt */
    public static String getString(final String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (final MissingResourceException e) {
            // A missing bundle lands here as well, so key "title" then shows as "!title!" instead
            // of throwing.
            return '!' + key + '!';
        }
    }
}
