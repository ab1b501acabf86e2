package at.grz.kernel;

/**
 * Implementations keep the initialized flag; callers set it themselves.
 */
public interface DescriptionLoader {

    /**
     * setzt den initialized-status <br/>
     *
     */
    public void setInitialized(boolean init);

    /**
     * init der mappings<br/>
     *
     */
    public void initMapping();

    /**
     * liefert den initialized-status<br/>
     *
     */
    public boolean isInitialized();

}
