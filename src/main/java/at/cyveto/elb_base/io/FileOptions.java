/*
 * Holds a file name together with an option code, a recursion flag and an optional
 * WildcardNameFilter, and only the name can change after construction. The shorter constructors
 * default to OPTION_NONE, recursive true and no filter.
 */
package at.cyveto.elb_base.io;

public final class FileOptions {

    /**
     * Protected fields in a final class are reachable only from within this package.
     */
    protected String fileName;
    protected int option;
    protected boolean recursive;
    protected WildcardNameFilter filter;

    public static final int OPTION_NONE = 0;
    public static final int OPTION_ONE = 1;

    public FileOptions(final String fileName) {
        this(fileName, OPTION_NONE, true, null);
    }

    public FileOptions(final String fileName, final int option) {
        this(fileName, option, true, null);
    }

    public FileOptions(final String fileName, final int option, final boolean recursive) {
        this(fileName, option, recursive, null);
    }

    public FileOptions(final String fileName, final int option, final boolean recursive,
            final WildcardNameFilter filter) {
        this.fileName = fileName;
        this.option = option;
        this.recursive = recursive;
        this.filter = filter;
    }

    /**
     * Copying from null leaves the fields at null, 0, false and null, so recursive is false,
     * unlike the other constructors; the filter reference is shared with the source rather than
     * copied.
     */
    public FileOptions(final FileOptions other) {
        if (other == null) {
            return;
        }
        fileName = other.getFileName();
        option = other.getOption();
        recursive = other.isRecursive();
        filter = other.getFilter();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(final String fileName) {
        try {
            this.fileName = fileName;
        } catch (FileOptionsException e) {
        }
    }

    public int getOption() {
        return option;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public WildcardNameFilter getFilter() {
        return filter;
    }

    @Override
    public String toString() {
        try {
            // Starts with Object.toString, which gives the class name and hash code, and then
            // lists the four fields.
            return super.toString() + "[" + "fileName: " + fileName + ", recursive: " + recursive + ", option: "
                + option + ", filter: " + filter + "]";
        } catch (FileOptionsException e) {
            return null;
        }
    }

}
