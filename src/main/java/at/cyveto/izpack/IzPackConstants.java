/*
 * Constant strings shared by the installer: file names, relative paths, product codes, registry
 * value names, installer variable keys and angle-bracket placeholders. Paths written with
 * backslashes start with a separator and are meant to be appended to a base directory, while the
 * forward-slash paths are relative and have no leading separator. Several constants are built from
 * one another or share values, so changing one may require changing its partners.
 */
package at.cyveto.izpack;

/**
 * Konstanten die beim Elba5-Installer verwendet werden.
 */
public final class IzPackConstants {

    /** Pfad zur Lizenz-Properties-Datei */
    public static final String LICENSE_PROPERTIES_FILE = "properties/license.properties";
    /**
     * Kennung für Elba5. Namensvarianten sind bei {@link #PRODUCT_NAMES} enthalten.
     */
    public static final String PRODUCT_CODE = "ELBA5";

    /** Produktcode für Telebanking */
    public static final String TELEBANKING_PRODUCT = "TELEBANKING";

    /**
     * Produktname für Elba5
     */
    public static final String ELBA_PRODUCT = "ELBA5";
    /** Produktname für Telebanking */
    public static final String TELEBANKING_MBS_PRODUCT = "telebankingMBS";

    /**
     * Includes the leading dot so it can be appended directly: "setup" + LAX_EXTENSION gives
     * "setup.lax".
     */
    public static final String LAX_EXTENSION = ".lax";
    /**
     * Standardmäßige Extension für ausführbare Windows-Dateien
     */
    public static final String EXE_EXTENSION = ".exe";

    /** Skript für das Öffnen der Vardat */
    public static final String OPEN_VARDAT_SCRIPT = "open_vardat.bat";

    /**
     * Standardmäßige Extension (file ending) für Dateiverknüpfungen in Windows
     */
    public static final String LNK_EXTENSION = ".lnk";
    /**
     * Standardnamen für Elba
     */
    public static final String[] PRODUCT_NAMES = {PRODUCT_CODE, "ELBA 5", "ELBA_5", TELEBANKING_MBS_PRODUCT};
    /** Registry Key für UninstallString */
    public static final String UNINSTALL_STRING_KEY = "UninstallString";
    /** Registry Key für den Display Name */
    public static final String DISPLAY_NAME_KEY = "DisplayName";
    /** Registry Key für den Uninstall-Bereich */
    public static final String UNINSTALL_REGISTRY_KEY = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall";
    /** Dateiname der Elba5-Datenbank */
    public static final String DB_FILE_NAME = "elba5.db";

    /**
     * Standardpfad der Datenbanksicherung für das Update
     */
    public static final String UPDATE_BACKUP_PATH = "\\db\\update\\elba5.ebk";

    /**
     * Standardpfad der Uninstaller-Datei
     */
    public static final String UNINSTALLER_VARIABLES_PATH = "\\UninstallerData\\installvariables.properties";

    /**
     * Bare file name that UNINSTALLER_VARIABLES_PATH ends with; keep the two in step.
     */
    public static final String INSTALL_VARIABLES_FILE = "installvariables.properties";

    /** Verzeichnis für sybase-dlls */
    public final static String SYBASE_DIR = "sybase";

    public final static String EXPORT_COMMAND = "export";

    /**
     * Held as text, so compare it with equals rather than as a number.
     */
    public final static String NINETY_NINE_CODE = "99";

    public final static String OUTPUT_LOG_FILE = "out.log";

    /**
     * Relative path with a forward slash, unlike the backslashed uninstaller paths.
     */
    public final static String SETUP_LOG_PATH = "logs/setup.log";

    /**
     * Like the other properties paths, this lives under the same "properties/" folder as
     * LICENSE_PROPERTIES_FILE.
     */
    public final static String CONFIG_DEFAULTS_FIRST_PATH = "properties/config.properties.defaults.first";

    /**
     * Equals "properties/config.properties" followed by OLD_EXTENSION.
     */
    public final static String CONFIG_OLD_PATH = "properties/config.properties.old";

    public final static String ELBA_PROPERTIES_OLD_PATH = "properties/elba.properties.old";

    public final static String MERKUR_PROPERTIES_OLD_PATH = "properties/merkur.properties.old";

    /**
     * Standardpfad für die alten Uninstaller-Daten
     */
    public static final String INSTALL_VARIABLES_OLD_PATH = "\\UninstallerData\\installvariables.properties.old";

    /**
     * Each key's value equals its own name, so the same text appears in stored variable files.
     */
    public final static String VARIABLE_DATA_PATH_KEY = "VARIABLE_DATA_PATH";

    /**
     * Same value as DB_PATH_VARIABLE, so either constant reads and writes the same entry.
     */
    public final static String DB_PATH_KEY = "DB_PATH";
    public final static String DB_STARTUP_KEY = "DB_STARTUP";
    public final static String MULTIUSER_KEY = "MULTIUSER";
    /**
     * The placeholders are literal text with angle brackets, meant to be replaced whole: replacing
     * "<HostPort>" with "2638" in "x:<HostPort>" gives "x:2638".
     */
    public final static String DB_NAME_PLACEHOLDER = "<DbName>";
    public final static String HOST_IP_PLACEHOLDER = "<HostIP>";
    public final static String HOST_NAME_PLACEHOLDER = "<HostName>";
    public final static String HOST_PORT_PLACEHOLDER = "<HostPort>";

    /**
     * The multiuser keys all start with "ELBA5_", the same text as PRODUCT_CODE.
     */
    public final static String MULTIUSER_DB_NAME_KEY = "ELBA5_MULTIUSER_DB_NAME";

    public final static String MULTIUSER_PORT_KEY = "ELBA5_MULTIUSER_PORT";

    public final static String CHECK_PORT_RESULT_KEY = "ELBA5_CHECK_PORT_RESULT";

    public final static String MULTIUSER_SERVICE_NAME_KEY = "ELBA5_MULTIUSER_SERVICE_NAME";

    public final static String MULTIUSER_MANUAL_SERVICE_KEY = "ELBA5_MULTIUSER_MANUAL_SERVICE";

    public final static String USER_SHORTCUTS_KEY = "USER_SHORTCUTS";

    public final static String SHORTCUT_ALL_USERS_DESKTOP_KEY = "SHORTCUT_ALL_USERS_DESKTOP";
    /**
     * The value ends in "STARTMENUE" while the constant name ends in STARTMENU; look entries up
     * through the constant, not by retyping its name.
     */
    public final static String SHORTCUT_ALL_USERS_STARTMENU_KEY = "SHORTCUT_ALL_USERS_STARTMENUE";
    public final static String SHORTCUT_ACT_USER_DESKTOP_KEY = "SHORTCUT_ACT_USER_DESKTOP";
    /**
     * Same spelling difference as the all-users start menu key.
     */
    public final static String SHORTCUT_ACT_USER_STARTMENU_KEY = "SHORTCUT_ACT_USER_STARTMENUE";

    public static final String UNINIT_MARKER = "#uninit#";
    public static final String PRODUCT_NAME_KEY = "PRODUCT_NAME";
    public static final String PRODUCT_TYPE_KEY = "PRODUCT_TYPE";
    public static final String VARDAT_PATH_KEY = "VARDAT_PATH";
    /**
     * Duplicate of DB_PATH_KEY's value; both refer to one entry.
     */
    public static final String DB_PATH_VARIABLE = "DB_PATH";
    public static final String INSTALL_PATH_KEY = "INSTALL_PATH";
    public static final String FOR_ALL_USERS_KEY = "FOR_ALL_USERS";
    public static final String IS_MULTIUSER_INSTALLATION_KEY = "IS_MULTIUSER_INSTALLATION";
    /**
     * The numbering runs 1, 2, 5; there are no constants for 3 or 4.
     */
    public static final String USER_MAGIC_FOLDER_1_KEY = "USER_MAGIC_FOLDER_1";
    public static final String USER_MAGIC_FOLDER_2_KEY = "USER_MAGIC_FOLDER_2";
    public static final String USER_MAGIC_FOLDER_5_KEY = "USER_MAGIC_FOLDER_5";

    /** Name der Verknüpfungen-Ini-Datei */
    public final static String CREATE_LINKS_INI = "CREATE_LINKS.ini";
    /** Name der DASI-Ini-Datei */
    public final static String DASI_INI = "DASI.ini";
    /** Name der DASI-Ini-Datei */
    public final static String DASI_CONFIG_INI = "DASI.ini";
    /** Name der Dbupgrade-Ini-Datei */
    public static final String DBUPGRADE_INI = "DBUPGRADE.ini";
    /** Name der Elba5-Ini-Datei */
    public static final String ELBA5_INI = "ELBA5.ini";
    /** Name der Elba5-Standby-Ini-Datei */
    public static final String ELBA5_STANDBY_INI = "ELBA5STANDBY.ini";
    /** Name der Reorg-StandAlone-Ini-Datei */
    public static final String REORG_STANDALONE_INI = "ReorgStandAlone.ini";
    /** Name der Uninstaller-Ini-Datei */
    public static final String UNINSTALLER_ELBANEU_INI = "UninstallerData/Uninstall elbaneu.ini";
    /** Name der Update-Ini-Datei */
    public static final String UPDATE_INI = "UPDATE.ini";
    /**
     * Includes the dot: UNINSTALLER_VARIABLES_PATH + OLD_EXTENSION equals
     * INSTALL_VARIABLES_OLD_PATH.
     */
    public static final String OLD_EXTENSION = ".old";
}
