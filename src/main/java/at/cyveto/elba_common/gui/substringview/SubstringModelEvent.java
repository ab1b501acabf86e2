package at.cyveto.elba_common.gui.substringview;

import java.util.EventObject;

/**
 * Event whose source is the model that changed; the text area casts that source to
 * AbstractSubstringModel.
 */
public class SubstringModelEvent extends EventObject {

    /**
     * This constructor creates a new instance of the SubstringModelEvent class.
     * 
     * @param source
     *            Object
     */

    public SubstringModelEvent(Object source) {
        super(source);
    }

    /**
     * Marker-change event. An index of -1 means none, so the two indexes sort each change into
     * insertion, removal, replacement or unchanged.
     */
    public static final class FieldChanged extends SubstringModelEvent {

        /**
         * Marker count after the change.
         */
        private final int size;

        private final int removedIndex;

        private final int addedIndex;

        public int getRemoved() {
            return removedIndex;
        }

        public int getAdded() {
            return addedIndex;
        }

        /**
         * This constructor creates a new instance of the FieldChanged class.
         * 
         * @param src
         *            Object
         * @param newSize
         *            int
         */

        public FieldChanged(Object src, int newSize) {
            // With both indexes at -1 the event counts as unchanged.
            this(src, newSize, -1, -1);
        }

        /**
         * This constructor creates a new isntance of the FieldChanged class.
         * 
         * @param src
         *            Object
         * @param newSize
         *            int
         * @param removed
         *            int
         * @param added
         *            int
         */

        public FieldChanged(Object src, int newSize, int removed, int added) {
            super(src);
            this.size = newSize;
            this.removedIndex = removed;
            this.addedIndex = added;
        }

        /**
         * This method returns <tt>true</tt> if this variable describes an
         * insertion.
         * 
         * @return boolean
         */

        public boolean isInsertion() {

            try {
                // For example, removed -1 and added 3 is an insertion at index 3.
                return ((this.getRemoved() == -1) && (this.getAdded() != -1));
            }

            catch (SubstringModelEventException exception) {
                return false;
            } // end catch (SubstringModelEventException exception)
        }

        /**
         * This method returns <tt>true</tt> if this variable describes a
         * replacement.
         * 
         * @return boolean
         */

        public boolean isReplacement() {
            // Both indexes set, for example removed 2 and added 2, is a replacement.
            return ((this.getRemoved() != -1) && (this.getAdded() != -1));
        }

        /**
         * This method returns <tt>true</tt> if this variable describes a
         * removal.
         * 
         * @return boolean
         */

        public boolean isRemoval() {

            try {
                // For example, removed 4 and added -1 is a removal of index 4.
                return ((this.getRemoved() != -1) && (this.getAdded() == -1));
            }

            catch (SubstringModelEventException exception) {
                return false;
            } // end catch (SubstringModelEventException exception)
        }

        /**
         * This method returns <tt>true</tt> if this variable describes no change
         * at all.
         * 
         * @return boolean
         */

        public boolean isUnchanged() {
            return ((this.getRemoved() == -1) && (this.getAdded() == -1));
        }

        /**
         * This method returns the size.
         * 
         * @return int
         */

        public int getSize() {
            return size;
        }

        /**
         * This method returns a <tt>String</tt> with the values added, removed
         * and size.
         * 
         * @return String
         */

        @Override
        public String toString() {

            try {
                // The label reads "adden" as written; output looks like "[adden 3 removed -1 size
                // 6]".
                return "[adden " + this.getAdded() + " removed "
                        + this.getRemoved() + " size " + this.getSize() + "]";
            }

            catch (SubstringModelEventException exception) {
                return null;
            } // end catch (SubstringModelEventException exception)
        }
    }
}
