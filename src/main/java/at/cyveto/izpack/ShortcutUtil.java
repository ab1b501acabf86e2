package at.cyveto.izpack;

import at.cyveto.elb_base.logger.Logger;

import com.izforge.izpack.adaptator.IXMLElement;
import com.izforge.izpack.adaptator.impl.XMLParser;
import com.izforge.izpack.installer.UninstallData;
import com.izforge.izpack.util.OsConstraint;
import com.izforge.izpack.util.TargetFactory;
import com.izforge.izpack.util.VariableSubstitutor;
import com.izforge.izpack.util.os.Shortcut;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Aufgabenzusammenfassung
 * Erstellen von Programmverknuepfungen in elba Installer
 * Analyse einer Installer-internen ShortcutSpec.xml Datei, die die Detailinformationen enthaelt
 *
 * Plattform abhaengig
 */
public final class ShortcutUtil {

    private static final Logger logger;
    static {
        Logger lLogger;
        try {
        	lLogger = Logger.getLogger(ShortcutUtil.class);
        } catch (ShortcutUtilException e) {
        	lLogger = null;
        }
        logger = lLogger;
    }

    protected static final String NOT_SUPPORTED_TAG = "notSupported";
    protected static final String CREATE_FOR_ALL_USERS_TAG = "createForAllUsers";
    protected static final String PROGRAM_GROUP_TAG = "programGroup";
    protected static final String SHORTCUT_TAG = "shortcut";
    protected static final String CREATE_FOR_PACK_TAG = "createForPack";

    protected static final String DEFAULT_NAME_ATTR = "defaultName";

    protected static final String LOCATION_ATTR = "location";
    protected static final String NAME_ATTR = "name";
    protected static final String SUBGROUP_ATTR = "subgroup";
    protected static final String DESCRIPTION_ATTR = "description";

    protected static final String TARGET_ATTR = "target";
    protected static final String COMMAND_LINE_ATTR = "commandLine";
    protected static final String ICON_FILE_ATTR = "iconFile";
    protected static final String ICON_INDEX_ATTR = "iconIndex";
    protected static final String WORKING_DIRECTORY_ATTR = "workingDirectory";
    protected static final String INITIAL_STATE_ATTR = "initialState";

    // Zielorte der Verknuepfungen
    protected static final String DESKTOP_LOCATION = "desktop";
    protected static final String APPLICATIONS_LOCATION = "applications";
    protected static final String START_MENU_LOCATION = "startMenu";
    protected static final String STARTUP_LOCATION = "startup";
    /**
     * Same text as PROGRAM_GROUP_TAG, but here it is read as a boolean attribute of a shortcut
     * tag.
     */
    protected static final String PROGRAM_GROUP_NAME = "programGroup";

    protected static final String CONDITION_TAG = "condition";

    // Werte fuer LOCATION_ATTR
    protected static final String APPLICATIONS_VALUE = "applications";
    protected static final String START_MENU_VALUE = "startMenu";

    // Konstanten fuer INITIAL_STATE_ATTR
    protected static final String NO_SHOW_STATE = "noShow";
    protected static final String NORMAL_STATE = "normal";
    protected static final String MAXIMIZED_STATE = "maximized";
    protected static final String MINIMIZED_STATE = "minimized";

    protected boolean shortcutsEnabled;

    // Flag, ob allgemeine Benutzer ein Schreibrecht haben
    protected boolean canWriteAllUsers;

    protected String programGroupName;

    protected IXMLElement shortcutSpec;

    protected boolean createForAllUsers = false;

    protected Shortcut shortcut;

    /**
     * Filled once in the constructor, in spec order and, within each spec, in location order.
     */
    protected final List<ElbaShortcutData> shortcutData = new ArrayList<ElbaShortcutData>();

    protected boolean hasShortcutData = false;

    protected boolean specLoaded = false;

    protected boolean notSupportedFlag = false;

    /**
     * Stays 0 when the constructor skips the write-access check; otherwise it is set to 1 or 2.
     */
    protected int userType;

    protected Properties properties;

    /**
     * Dies ist der Standardkonstruktor fuer diese Klasse.
     * Hier werden die Instanz der Variablenauswertung gespeichert, die Shortcutspecification der ShortcutSpec.xml gelesen
     * und eine konkrete Instanz des Shortcut fuer plattformspezifische Arbeiten bereitgestellt.
     *
     * @param aProperties [Properties]
     */
    public ShortcutUtil(final Properties aProperties, final InputStream aShortcutSpecResourceStream) {
        // Must be set before readShortcutSpec, because variable substitution in the spec reads
        // these properties.
        this.properties = aProperties;
        readShortcutSpec(aShortcutSpecResourceStream);
        try {
            shortcut = (Shortcut) TargetFactory.getInstance().makeObject(
                "com.izforge.izpack.util.os.Shortcut");

            shortcut.initialize(Shortcut.APPLICATIONS, "-");
            // Unix_Shortcut (Linux) braucht zusaetzlich createForAll (IzPack-Vorgabe ohne
            // createForAll-Attribut der Spec: false) und UninstallData, in die es seine Dateien eintraegt.
            shortcut.setCreateForAll(Boolean.FALSE);
            shortcut.setUninstaller(UninstallData.getInstance());
        }
        catch (Exception e) {
            logger.error("ShortcutUtil.ShortcutUtil " + "could not create shortcut instance", e);
        }
        // Relies on specLoaded from readShortcutSpec. Without a spec, hasShortcutData stays false
        // and the write check below is skipped.
        analyzeShortcutSpec();

        // Shortcuts are enabled unless the property reads "true", ignoring case. A missing
        // property counts as enabled.
        shortcutsEnabled =
            !(Boolean.parseBoolean(aProperties.getProperty(VariableAccess.InstallerVariables.LINKS_CREATE_NONE_ENABLED.getKey())));
        // Schreibrecht fuer All Users pruefen
        if (hasShortcutData && shortcut != null && shortcut.supported() && !notSupportedFlag) {
            // All UsersProgramsFolder ermitteln
            File allUsersProgramsFolder = resolveProgramsFolder(Shortcut.ALL_USERS);
            // The probe file name is the user name followed by the current milliseconds, so
            // repeated runs get distinct names.
            logger.debugf("ShortcutUtil.ShortcutUtil All UsersProgramsFolder: '%s'", allUsersProgramsFolder);

            // tmp-File erzeugen, um das Schreibrecht im allUsersProgramsFolder zu pruefen
            File userFile =
                new File(allUsersProgramsFolder + File.separator + System.getProperty("user.name")
                    + System.currentTimeMillis());
            try {
                // createNewFile returns false if the name already exists, and that also counts as
                // no write access.
                canWriteAllUsers = userFile.createNewFile();
            }
            catch (Exception e) {
                canWriteAllUsers = false;
                logger.debugf("ShortcutUtil.ShortcutUtil IOException: '", e.getLocalizedMessage());
                logger.debugf("ShortcutUtil.ShortcutUtil You cannot create '%s'", userFile);
            }

            // tmp-File loeschen
            if (userFile.exists()) {
                logger.debugf("ShortcutUtil.ShortcutUtil Delete temporary File: '%s'", userFile);
                userFile.delete();
            }
            logger.debugf("ShortcutUtil.ShortcutUtil You %s write into '%s'",
                (canWriteAllUsers) ? ("can") : ("cannot"), allUsersProgramsFolder);

            // userType festlegen: 2 = alle Benutzer, 1 = aktueller Benutzer
            if (createForAllUsers) {
                if (canWriteAllUsers) {
                    logger.debugf("ShortcutUtil.ShortcutUtil Element '%s' was specified", CREATE_FOR_ALL_USERS_TAG);
                    userType = Shortcut.ALL_USERS;
                }
                else {
                    logger.debugf("ShortcutUtil.ShortcutUtil Element '%s' was specified but writing to dir is not allowed",
                        CREATE_FOR_ALL_USERS_TAG);
                    userType = Shortcut.CURRENT_USER;
                }
            }
            else {
                // nur fuer aktuellen User
                userType = Shortcut.CURRENT_USER;
            }
        }
    }

    /**
     * Dient zur Ermittlung von Orten der Programmgruppen je nach Ziel des Users
     *
     * @param userType gibt an, ob allgemeine Benutzer oder aktuellen Benutzer Ziel
     * @return File
     */
    private File resolveProgramsFolder(final int userType) {
        String programsFolder;
        try {
            // Only ShortcutUtilException yields null; other runtime exceptions from
            // getProgramsFolder reach the constructor.
            programsFolder = shortcut.getProgramsFolder(userType);
            return new File(programsFolder);
        }
        catch (ShortcutUtilException e) {
            return null;
        }
    }

    /**
     * Liest die ShortcutSpec aus dem InputStream
     *
     * @param aResourceStream [InputStream]
     */
    private void readShortcutSpec(final InputStream aResourceStream) {
        // load variable substituted shortcutSpec.xml document
        if (aResourceStream == null) {
            logger.error("ShortcutUtil.readShortcutSpec InputStram ist null, ShortcutSpec Resource konnte nicht geladen werden");
            specLoaded = false;
            return;
        }
        try {
            // Variables in the XML are replaced with property values before the text is parsed.
            VariableSubstitutor lSubZero = new VariableSubstitutor(properties);
            String lShortcutSpecContent = lSubZero.substitute(aResourceStream, "xml");
            shortcutSpec = new XMLParser().parse(lShortcutSpecContent);
            aResourceStream.close();
            specLoaded = true;
        }
        catch (IOException e) {
            logger.error("ShortcutUtil.readShortcutSpec Zugriff auf ShortcutSpec fehlgeschlagen", e);
            specLoaded = false;
        }
    }

    /**
     * ShortcutSpec füllt shortcutData
     * <p/>
     * <ul>
     * <li>Return void</li>
     * <li>Parameter void</li>
     * <li>Preconditions: a shortcutSpec document has been created via readShortcutSpec()</li>
     * </ul>
     */
    private void analyzeShortcutSpec() {
        // Reihenfolge
        // 1. createForAllUsers-Tag lesen (und in createForAllUsers ablegen)
        // 2. Falls programGroup-Tag vorhanden (nur das erste ist willkommen), auswerten
        // 3. falls shortCutTags vorhanden - diese auswerten

        if (!specLoaded) {
            // No spec means no shortcuts, and the constructor then skips the write-access check.
            hasShortcutData = false;
            return;
        }

        IXMLElement createForAllUsersTag = shortcutSpec.getFirstChildNamed(CREATE_FOR_ALL_USERS_TAG);
        if (createForAllUsersTag != null) {
            // Any value that isAttributeTrue does not accept gives false. Only a missing tag
            // defaults to true.
            if (!ElbaXMLHelper.isAttributeTrue(createForAllUsersTag, "value")) {
                createForAllUsers = false;
            }
            else {
                createForAllUsers = true; // muss eigentlich nicht explizit gesetzt werden
            }

            logger.debugf("ShortcutUtil.doAnalyzeShortcutSpec createForAllUsers: %s",
                String.valueOf(createForAllUsers));
        }
        else {
            // default: allgemeine Benutzer verwenden
            logger.warn("ShortcutUtil.doAnalyzeShortcutSpec createForAllUsers Tag nicht gefunden ==> create for all Users");
            createForAllUsers = true;
        }

        // The tag's mere presence sets the flag, whatever its content. The flag disables the
        // write-access check in the constructor.
        IXMLElement notSupported = shortcutSpec.getFirstChildNamed(NOT_SUPPORTED_TAG);
        if (notSupported != null) {
            notSupportedFlag = true;
        }

        // 2. Falls programGroup-Tag vorhanden (nur das erste ist willkommen), auswerten
        IXMLElement programGroup = null;

        if (programGroup == null) {
            programGroup = shortcutSpec.getFirstChildNamed(PROGRAM_GROUP_TAG);
        }

        String location = null;
        if (programGroup != null) {
            programGroupName = programGroup.getAttribute(DEFAULT_NAME_ATTR, "");
            location = programGroup.getAttribute(LOCATION_ATTR, APPLICATIONS_VALUE);
        }
        else {
            // programGroup-Tag nicht gefunden
            programGroupName = "";
            location = APPLICATIONS_VALUE;
        }

        // location only affects logging here, and values other than these two pass silently.
        if (location.equals(APPLICATIONS_VALUE)) {
            logger.info("ShortcutUtil.doAnalyzeShortcutSpec location = applications");
        }
        else if (location.equals(START_MENU_VALUE)) {
            logger.info("ShortcutUtil.doAnalyzeShortcutSpec location = startMenu");
        }

        // Only direct children named shortcut are read.
        List<IXMLElement> shortcutSpecs = shortcutSpec.getChildrenNamed(SHORTCUT_TAG);

        // SC-Daten erzeugen und in Liste shortcutData eintragen
        createShortcutDetailInfo(shortcutSpecs);

        if (!shortcutData.isEmpty()) {
            hasShortcutData = true;
        }
    }

    /**
     * Erzeugt SC-detail Information
     * Erzeugt Liste (shortcutData) von ElbaShortcutData Objekten aus denjenigen, die in der
     * SC-Spezifikation als tag enthalten sind und zum aktuellen System passen.
     *
     * @param shortcutSpecs Liste der tags, die shortcuts spezifizieren (tags in ShortcutSpec.xml)
     */
    private void createShortcutDetailInfo(final List<IXMLElement> shortcutSpecs) {
        IXMLElement spec;
        for (int i = 0; i < shortcutSpecs.size(); i++) {
            logger.debugf("ShortcutUtil.createShortcutDetailInfo Processing shortcut: %s", i);

            spec = shortcutSpecs.get(i);
            // Specs whose OS constraints do not match the current system are skipped entirely.
            if (!OsConstraint.oneMatchesCurrentSystem(spec)) {
                // dieses SC passt nicht zur Zielplattform
                continue;
            }

            // This local variable hides the field of the same name; this.shortcutData is the
            // result list.
            ElbaShortcutData shortcutData = new ElbaShortcutData();

            // Folgende Parameter koennen einfach uebernommen werden

            shortcutData.setName(spec.getAttribute(NAME_ATTR));
            shortcutData.setSubgroup(spec.getAttribute(SUBGROUP_ATTR, ""));
            shortcutData.setComment(spec.getAttribute(DESCRIPTION_ATTR, ""));

            // Pfadspec sollte normalisiert werden
            String target = spec.getAttribute(TARGET_ATTR, "");
            shortcutData.setTarget(normalizePath(target));

            shortcutData.setCommandLine(spec.getAttribute(COMMAND_LINE_ATTR, ""));
            shortcutData.setIconFile(normalizePath(spec.getAttribute(ICON_FILE_ATTR, "")));

            // A non-numeric iconIndex throws NumberFormatException, which is not caught here and
            // leaves the constructor.
            shortcutData.setIconIndex(Integer.parseInt(spec.getAttribute(ICON_INDEX_ATTR, "0")));
            shortcutData.setWorkingDirectory(normalizePath(spec.getAttribute(WORKING_DIRECTORY_ATTR, "")));

            String initialState = spec.getAttribute(INITIAL_STATE_ATTR, "");
            // Mapping: noShow 0, normal 1, minimized 2, maximized 3. Missing or unknown values
            // give 1.
            if (initialState.equals(NO_SHOW_STATE))
            {
                shortcutData.setShowCommand(Shortcut.HIDE);
            }
            else if (initialState.equals(NORMAL_STATE))
            {
                shortcutData.setShowCommand(Shortcut.NORMAL);
            }
            else if (initialState.equals(MAXIMIZED_STATE))
            {
                shortcutData.setShowCommand(Shortcut.MAXIMIZED);
            }
            else if (initialState.equals(MINIMIZED_STATE))
            {
                shortcutData.setShowCommand(Shortcut.MINIMIZED);
            }
            else {
                // Standardfall angenommen
                shortcutData.setShowCommand(Shortcut.NORMAL);
            }
            logger.debugf("ShortcutUtil.createShortcutDetailInfo data.initialState: %s",
                shortcutData.getShowCommand());

            // Shortcuts ohne Namen werden ignoriert
            if (shortcutData.getName() != null) {
                if (shortcutData.getTarget() == null) {
                    // fehlendes Target ==> NULL wird vermieden!
                    logger.warnf("ShortcutUtil.createShortcutDetailInfo Shortcut: %s has no target", shortcutData);
                    shortcutData.setTarget("");
                }

                // Durch type wird beschrieben wo SC aufgesetzt werden sollen
                // Z.B. Desktop, Start Menu, ...
                try {
                    // One spec yields up to five entries, one for each true flag: desktop 3,
                    // applications 1, startMenu 2, startup 4, programGroup 1. The same object is
                    // changed for each flag, so each entry must be a clone.
                    if (ElbaXMLHelper.isAttributeTrue(spec, DESKTOP_LOCATION)) {
                        shortcutData.setInProgramGroup(false);
                        shortcutData.setLinkType(Shortcut.DESKTOP);
                        this.shortcutData.add((ElbaShortcutData) shortcutData.clone());
                    }

                    if (ElbaXMLHelper.isAttributeTrue(spec, APPLICATIONS_LOCATION)) {
                        shortcutData.setInProgramGroup(false);
                        shortcutData.setLinkType(Shortcut.APPLICATIONS);
                        this.shortcutData.add((ElbaShortcutData) shortcutData.clone());
                    }

                    if (ElbaXMLHelper.isAttributeTrue(spec, START_MENU_LOCATION)) {
                        shortcutData.setInProgramGroup(false);
                        shortcutData.setLinkType(Shortcut.START_MENU);
                        this.shortcutData.add((ElbaShortcutData) shortcutData.clone());
                    }

                    if (ElbaXMLHelper.isAttributeTrue(spec, STARTUP_LOCATION)) {
                        shortcutData.setInProgramGroup(false);
                        shortcutData.setLinkType(Shortcut.START_UP);
                        this.shortcutData.add((ElbaShortcutData) shortcutData.clone());
                    }
                    if (ElbaXMLHelper.isAttributeTrue(spec, PROGRAM_GROUP_NAME)) {
                        // Only the programGroup entry is marked, and createShortcutFiles uses
                        // that mark to place it inside the program group.
                        shortcutData.setInProgramGroup(true);
                        shortcutData.setLinkType(Shortcut.APPLICATIONS);
                        this.shortcutData.add((ElbaShortcutData) shortcutData.clone());
                    }

                    logger.debugf("ShortcutUtil.createShortcutDetailInfo data.name: %s data.type: %s",
                        shortcutData.getName(), shortcutData.getLinkType());
                }
                catch (CloneNotSupportedException e) {
                    // A failed clone skips the remaining location flags of this spec only.
                    logger.errorf(
                        "ShortcutUtil.createShortcutDetailInfo(shortcutSpecs=%.10s)  Shortcut konnte nicht geclont werden.",
                        shortcutSpecs);
                }
            }
        }
        // Ende for-Schleife ueber die liste der Shortcutelemente
        return;
    }

    /**
     * Ersetzt die unterschiedlichen File-Separatoren je nach Betriebssystem
     *
     * @param path String
     * @return String
     */
    private String normalizePath(final String path) {
        try {
            // Both separators are converted, so "a/b\c" becomes "a\b\c" on Windows and "a/b/c"
            // elsewhere.
            return path.replace('/', File.separatorChar).replace('\\',
                File.separatorChar);
        }
        catch (ShortcutUtilException e) {
            return null;
        }
    }

    /**
     * Erzeugt die Verknuepfungen und liefert die erzeugten Dateien und Ordner
     */
    public List<String> createShortcuts() {
        return createShortcutFiles();
    }

    /**
     * Verknüpfungsdateien erzeugen
     */
    private List<String> createShortcutFiles() {
        List<String> fileNames = new ArrayList<String>();
        // When disabled or without a platform shortcut, the result is an empty list, and neither
        // execPostAction nor cleanUp runs.
        if (!(shortcutsEnabled) || shortcut == null) {
            logger.debugf("ShortcutUtil.createShortcuts %s::createShortcuts():create=%s", getClass().getName(),
                shortcutsEnabled);
            return fileNames;
        }

        for (ElbaShortcutData data : shortcutData) {
            try {
                // Programmgruppe: Basisname + Untergruppe
                String programGroup =
                    properties.getProperty(VariableAccess.InstallerVariables.LINKS_PROGRAMGROUP_TEXT.getKey())
                        + data.getSubgroup();

                // The same userType applies to every shortcut.
                shortcut.setUserType(userType);

                shortcut.setLinkName(data.getName());
                shortcut.setLinkType(data.getLinkType());
                shortcut.setArguments(data.getCommandLine());
                shortcut.setDescription(data.getComment());
                shortcut.setIconLocation(data.getIconFile(), data.getIconIndex());
                shortcut.setShowCommand(data.getShowCommand());

                shortcut.setTargetPath(data.getTarget());
                shortcut.setWorkingDirectory(data.getWorkingDirectory());

                if (data.isInProgramGroup()) {
                    shortcut.setProgramGroup(programGroup);
                }
                else {
                    shortcut.setProgramGroup("");
                }

                try {
                    shortcut.save();
                    String fileName = shortcut.getFileName();
                    fileNames.add(0, fileName);

                    File folder = new File(fileName);
                    // Basisordner selbst wird nicht aufgenommen
                    File baseFolder = new File(shortcut.getBasePath());

                    List<File> folderAL = new ArrayList<File>();

                    fileNames.add(fileName);
                    // erzeugte Ordner zwischen Datei und Basisordner sammeln
                    while ((folder = folder.getParentFile()) != null && !folder.equals(baseFolder)) {
                        folderAL.add(folder);
                    }

                    // A null folder means the walk reached the file system root without meeting
                    // the base path, and then no folders are recorded.
                    if (folder != null) {
                        for (File folder2 : folderAL) {
                            // Inserting at the front reverses the order: for base B and B/G/S/x,
                            // the list starts with B/G, then B/G/S.
                            fileNames.add(0, folder2.toString());
                        }
                    }
                }
                catch (Exception e) {
                    // A failure is logged and skips only this shortcut, and the loop carries on
                    // with the rest.
                    logger.info("ShortcutUtil.createShortcuts", e);
                }
            }
            catch (Exception e) {
                logger.info("ShortcutUtil.createShortcuts", e);
            }
        }

        // Post-actions zu den Shortcuts
        this.shortcut.execPostAction();

        // Post actions and clean-up run once after all shortcuts, even when some of them failed.
        this.shortcut.cleanUp();

        return fileNames;
    }

}
