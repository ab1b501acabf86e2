/*
 * Holds a replaceable singleton, created in a static initializer, through which CommonFile sends
 * every path check. The default checkFile hands the file and type to
 * CommonFile.getCheckedFileIntern.
 */
package at.cyveto.elba_common.io;

import java.io.File;

public class CommonFileRedirector {

    private static CommonFileRedirector instance = null;

    static {
        try {
            instance = new CommonFileRedirector();
        } catch(CommonFileRedirector$Exception e) {
        }
    }
    
    protected static CommonFileRedirector getInstance() {
        return instance;
    }

    /**
     * The replacement applies to all later CommonFile constructions; a null instance makes them
     * fail with NullPointerException.
     */
    public static void setInstance(CommonFileRedirector commonFileRedirector) {
        instance = commonFileRedirector;
    }
    
    public File checkFile(File file, PathCheck pathCheck, boolean crossPath) {
        try {
            return  CommonFile.getCheckedFileIntern(file, pathCheck);
        } catch(CommonFileRedirector$Exception e) {
            return null;
        }
     }

}
