package at.cyveto.izpack.panels;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.tools.ThreadSafeDateFormat;
import at.cyveto.izpack.ElbaPanel;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;
import at.cyveto.izpack.actions.BackupDBAction;
import at.cyveto.izpack.actions.BatFileAction;
import at.cyveto.izpack.actions.CompareConfigFilesAction;
import at.cyveto.izpack.actions.CopyJavaRuntimeAction;
import at.cyveto.izpack.actions.CopyPropertyFilesAction;
import at.cyveto.izpack.actions.DeleteFilesAction;
import at.cyveto.izpack.actions.LicenseAction;
import at.cyveto.izpack.actions.MultiUserAction;
import at.cyveto.izpack.actions.PostUpdateAction;
import at.cyveto.izpack.actions.RemoveFilesAction;
import at.cyveto.izpack.actions.StdParAction;
import at.cyveto.izpack.actions.UpdateConfigPropsAction;
import at.cyveto.izpack.actions.UpdateINIFilesAction;
import at.cyveto.izpack.actions.UpdateProgramPropsAction;
import at.cyveto.izpack.command.ExecuteCommands;
import at.cyveto.izpack.exception.FatalInstallException;
import at.cyveto.izpack.exception.NonFatalInstallException;

import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.Housekeeper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang.SystemUtils;
import java.util.Locale;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Panel fuer die Durchführung der Installation
 */
public class InstallPanel extends ElbaPanel implements AbstractUIProgressHandler {

    private static final Logger log;

    static {
        try {
            log = Logger.getLogger(InstallPanel.class);
        } catch (@SuppressWarnings("unused") final InstallPanelException bex) {
            throw bex;
        }
    }


    final JLabel             statusLabel    = new JLabel();
    final JProgressBar       progressBar    = new JProgressBar();
    final JProgressBar       subProgressBar = new JProgressBar();

    private int     stepCount           = 0;
    private boolean serviceRemoved      = false;
    private boolean serviceStopped      = false;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void buildContent(JPanel container) {
        // wenn die Version nicht geladen werden kann, kann das Panel nicht erstellt werden
        try {
            // versionData must be loaded before the version label is built. On failure the panel
            // stays empty because the method returns before any layout is set.
            versionData = IzPackUtil.getSetupVersion(super.variables);
        } catch (@SuppressWarnings("unused") FatalInstallException eex) {
            log.errorf("InstallPanel.createGUI(container=%.10s)  GUI kann nicht erstellt werden ->Exception = %s", eex, container);
            return;
        }

        // Layout des Containers festlegen
        container.setLayout(new BorderLayout());

        // ObenPanel : Image, Copyright, Versionsnummer
        JPanel oben = new JPanel();
        oben.setLayout(new BoxLayout(oben, BoxLayout.Y_AXIS));
        oben.setBorder(new EmptyBorder(0, 10, 0, 10));

        oben.add(Box.createRigidArea(new Dimension(0, 0)));

        JLabel image = new JLabel(super.variables.getIcon("installer.langsel.img"));
        image.setAlignmentX(Component.CENTER_ALIGNMENT); // centreX
        oben.add(image);

        // Copyright
        oben.add(Box.createRigidArea(new Dimension(0, 0)));
        JLabel copyright = new JLabel(super.variables.getLangText("copyright.part1")
                + getBuildDateYear()
                + super.variables.getLangText("copyright.part2"));
        copyright.setAlignmentX(Component.CENTER_ALIGNMENT);
        // BoxLayout stretches a component up to its maximum size. Capping it at the preferred size
        // keeps the centred labels at their text width.
        fixMaximumSize(copyright);
        oben.add(copyright);

        // Version
        oben.add(Box.createRigidArea(new Dimension(10, 10)));
        JLabel version = new JLabel("<html>Version: "
                                            + versionData.getVersionText(Boolean.parseBoolean(super.variables.getInternalVariable(VariableAccess.InternalInstallerVariables.IS_DEMO_INSTALLATION))
                                                        ,true)
                                            + "</html>");
        version.setAlignmentX(Component.CENTER_ALIGNMENT);
        fixMaximumSize(version);
        oben.add(version);


        // Progress Panel : Status Message, ProgressBar
        JPanel progress = new JPanel();
        progress.setLayout(new BoxLayout(progress, BoxLayout.PAGE_AXIS));

        progress.add(Box.createRigidArea(new Dimension(5, 5)));

        statusLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        progress.add(statusLabel);

        progress.add(Box.createRigidArea(new Dimension(5, 5)));

        statusLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        progress.add(progressBar);


        // oberes und unteres Panel anhaengen
        container.add(oben, BorderLayout.NORTH);
        container.add(progress, BorderLayout.SOUTH);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEnter() {
        // Both navigation buttons stay disabled until stopAction re-enables Next at the end.
        setPrevButtonState(false);
        setNextButtonState(false);
        super.onEnter();
        if (!super.variables.isSilent()) {
            // In interactive mode the installer frame drives the installation with this panel as
            // progress handler, so startAction, progress, setSubStepNo and stopAction are called
            // on this instance. In silent mode the frame is not used here.
            super.variables.getIzPanel().getInstallerFrame().install(this);
        }
    }

    /**
     * Fragt mittels einer Dialogbox eine Bestaetigung mit Optionen ab.
     *
     * @param title          Der Dialogtitel
     * @param message        Die Nachricht
     * @param choices        Die zur Auswahl stehenden Optionen
     * @param defaultChoices Die Default-Option
     * @return Die ausgewaehlte Option
     */
    @Override
    public int askQuestion(String title, String message, int choices, int defaultChoices) {
        // When the question cannot be delegated, 0 is returned as the selected option.
        try {
            return super.variables.getIzPanel().askQuestion(title, message, choices, defaultChoices);
        } catch (@SuppressWarnings("unused") final InstallPanelException bex) {
            return 0;
        }
    }


    /**
     * Fragt mittels einer Dialogbox eine Bestaetigung mit Optionen ab.
     *
     * @param title          Der Dialogtitel
     * @param message        Die Nachricht
     * @param choices        Die zur Auswahl stehenden Optionen
     * @return Die ausgewaehlte Option
     */
    @Override
    public int askQuestion(String title, String message, int choices) {
        try {
            return super.variables.getIzPanel().askQuestion(title, message, choices);
        } catch (@SuppressWarnings("unused") final InstallPanelException bex) {
            return 0;
        }
    }

    /**
     * Zeigt eine Dialogbox mit einer Fehlernachricht an.
     *
     * @param title   Der Dialogtitel
     * @param message Die Nachricht
     */
    @Override
    public void emitError(String title, String message) {
        try {
            super.variables.getIzPanel().emitError(title, message);
        } catch (@SuppressWarnings("unused") final InstallPanelException bex) {
            return;
        }
    }

    /**
     * Zeigt eine Dialogbox mit einer Fehlernachricht an und deaktiviert den
     * Weiter-Button.
     *
     * @param title   Der Dialogtitel
     * @param message Die Nachricht
     */
    @Override
    public void emitErrorAndBlockNext(String title, String message) {
        try {
            super.variables.getIzPanel().emitErrorAndBlockNext(title, message);
        } catch (@SuppressWarnings("unused") final InstallPanelException bex) {
            return;
        }
    }

    /**
     * Zeigt eine Dialogbox mit einer einfachen Nachricht an.
     *
     * @param message Die Nachricht
     */
    @Override
    public void emitNotification(String message) {
        try {
            super.variables.getIzPanel().emitNotification(message);
        } catch (@SuppressWarnings("unused") final InstallPanelException bex) {
            return;
        }
    }

    /**
     * Zeigt eine Warndialogbox an.
     *
     * @param title   Der Dialogtitel
     * @param message Die Nachricht
     * @return <code>true</code>, wenn der Nutzer die Warnung ignorieren will
     */
    @Override
    public boolean emitWarning(String title, String message) {
        // When the warning cannot be delegated, false is returned, so the warning is treated as
        // not ignored.
        try {
            return super.variables.getIzPanel().emitWarning(title, message);
        } catch (@SuppressWarnings("unused") final InstallPanelException bex) {
            return false;
        }
    }

    /**
     * Marks the beginning of an unpacking step, which may contain multiple
     * substeps for the actual unpacking of files. If a failure just in the
     * current substep can be tolerated, that substep can be declared as an
     * action and specified if a failure should be ignored.
     *
     * @param name          Der Stepname
     * @param numFiles      Anzahl der Steps
     */
    @Override
    public void startAction(String name, int numFiles) {
        try {

            // Used only as the word in the status texts.
            String aktion = IzPackUtil.isNotNewInstallation(super.variables) ? "Update" : "Installation";
            log.infof("InstallPanel.startAction StartAction:%s: %s", numFiles, name);
            this.stepCount = numFiles;

            // The bar always has four steps, whatever numFiles says. startAction sets values 1 and
            // 2, and stopAction sets 3 before the Java runtime copy and 4 before configuring, so
            // this maximum must match the last value set there.
            stepCount = 4; // wir haben vier Steps (siehe stopAction())
            statusLabel.setText("Vorbereitung " + aktion + "...");
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        progressBar.setMinimum(0);
                        progressBar.setMaximum(stepCount);
                        progressBar.setValue(1);
                        progressBar.setString("    ");
                        progressBar.setStringPainted(true);
                    } catch (@SuppressWarnings("unused") InstallPanelException iex) {
                        // nix machen
                    }
                }
            });

            if (IzPackUtil.isMultiuserInstallation(super.variables) && IzPackUtil.isNotNewInstallation(super.variables)) {
                // ELBA-Service stoppen
                statusLabel.setText("Vorbereitung " + aktion + ": " + "Stoppe Elba5-Service");
                // The service and the database are stopped before the property and database
                // backups. serviceStopped is read again in stopAction to decide whether the
                // service is restarted.
                serviceStopped = ExecuteCommands.doStopElba5Service(super.variables);
                // DB stoppen
                statusLabel.setText("Vorbereitung " + aktion + ": " + "Stoppe DB");
                ExecuteCommands.doStopMultiUserDbAndService(super.variables);
            }

            if (IzPackUtil.isNotNewInstallation(super.variables)) {
                // Property-Files sichern (nur bei Update)
                statusLabel.setText("Vorbereitung " + aktion + ": " + "Backup Property Files");
                CopyPropertyFilesAction.copyPropertyFiles(super.variables);
                CopyPropertyFilesAction.copyVarDatPropertyFiles(super.variables);

                // machen wir ein (sicherheits) Backup der Datenbank
                statusLabel.setText("Vorbereitung " + aktion + ": " + "Backup DB");
                // A failed backup aborts before any service or database is removed and before
                // files are deleted. The dialog includes the file name that BackupDBAction stored
                // in BACKUP_DB_RESULT.
                if (!BackupDBAction.backupDatabase(super.variables)) {

                    log.errorf("InstallPanel.startAction(message=%.10s,nrSteps=%.10s)  Das Backup der DB ist fehlgeschlagen", name, numFiles);

                    // Fehlermeldung mit dem Ergebnis des DB-Backups zusammensetzen
                    String filename = super.variables.getInternalVariable(VariableAccess.InternalInstallerVariables.BACKUP_DB_RESULT);
                    StringBuilder text = new StringBuilder();
                    text.append(super.variables.getCommonText("ElbaPanel.error.message.top"));
                    text.append("<br/><br/>");
                    text.append(super.variables.getLangText("error.dbbackup.message1")).append(filename);
                    text.append(super.variables.getLangText("error.dbbackup.message2"));
                    showError(String.format("<html>%s</html>", text.toString()));
                    // This runs after the error dialog; the shutdown status passed here is 0.
                    Housekeeper.getInstance().shutDown(0);
                }
            }

            // Services entfernen (nur bei Update)
            if (IzPackUtil.isMultiuserInstallation(super.variables) && IzPackUtil.isNotNewInstallation(super.variables)) {
                // ELBA-Service entfernen
                statusLabel.setText("Vorbereitung " + aktion + ": " + "Entferne Elba5-Service");
                // The removal result is kept for stopAction, which reinstalls the service only if
                // it was removed here. On a first installation both flags stay false.
                serviceRemoved = ExecuteCommands.doDeleteElba5Service(super.variables);
                // DB-Service entfernen
                statusLabel.setText("Vorbereitung " + aktion + ": " + "Entferne DB-Service");
                ExecuteCommands.doDeleteDbService(super.variables);
            }

            // und gleich noch die Updatefiles loeschen - nur bei Update !
            if (IzPackUtil.isNotNewInstallation(super.variables)) {
                DeleteFilesAction.deleteFiles(super.variables);
            }
            // RemoveFilesAction runs on every install, while DeleteFilesAction runs only on
            // update.
            RemoveFilesAction.removeFiles(super.variables);


            // Fortschritt setzen
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        progressBar.setMinimum(0);
                        progressBar.setMaximum(stepCount);
                        progressBar.setValue(2);
                        progressBar.setString("    ");
                        progressBar.setStringPainted(true);
                    } catch (@SuppressWarnings("unused") InstallPanelException iex) {
                        // nix machen
                    }
                }
            });

        } catch (@SuppressWarnings("unused") final InstallPanelException ray) {
            return;
        }
    }

    /**
     * Marks the end of the unpacking step.
     */
    @Override
    public void stopAction() {


        try {
            // JavaRuntime kopieren
            statusLabel.setText("Kopiere Java Runtime...");
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        // Fortschritt setzen
                        progressBar.setValue(3);
                        progressBar.setString("    ");
                    } catch (@SuppressWarnings("unused") InstallPanelException iex) {
                        // nix machen

                    }
                }
            });
            CopyJavaRuntimeAction.copyJavaRuntime(super.variables);

            statusLabel.setText("Konfiguriere...");
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        // Fortschritt setzen
                        progressBar.setValue(4);
                        progressBar.setString("    ");
                    } catch (@SuppressWarnings("unused") InstallPanelException iex) {
                        // nix machen

                    }
                }
            });

            // Lizenzdatei und Standard Parameter setzen - nur bei einer Erst-Installation
            if (IzPackUtil.isNewInstallation(super.variables)) {
                LicenseAction.saveLicenseFile(super.variables);
                StdParAction.writeStdPar(super.variables);
            }

            // configuration auf aktuelle Version bringen (Postupdate) - nur bei Update
            if (IzPackUtil.isNotNewInstallation(super.variables)) {
                PostUpdateAction.postUpdate(super.variables);
            }

            // Properties
            try {
                UpdateProgramPropsAction.doUpdateProgramProps(super.variables);
                UpdateConfigPropsAction.doUpdateConfigProps(super.variables);
            } catch (@SuppressWarnings("unused") NonFatalInstallException nfiex) {
                log.warnf("InstallPanel.stopAction %s", nfiex.getMessage());
            }
            // CompareConfigFiles
            CompareConfigFilesAction.compareConfigFiles(super.variables);

            // Setup commands run only on Windows, and only for multi-user or all-users installations.
            if ((IzPackUtil.isMultiuserInstallation(super.variables) || IzPackUtil.isInstallForAll(super.variables)) && SystemUtils.IS_OS_WINDOWS) {
                ExecuteCommands.doSetUserCredentialsVistaAndUp(super.variables);
            }

            // Service Installation
            if (IzPackUtil.isMultiuserInstallation(super.variables)) {

                // Multi-User Modus generieren
                MultiUserAction.saveMultiUserProps(super.variables);

                ExecuteCommands.doCreateDbService(super.variables, IzPackUtil.isMultiuserServiceManualStart(super.variables));
                ExecuteCommands.doExecuteDbUpgrade(super.variables);
                ExecuteCommands.doStartDbService(super.variables);
                ExecuteCommands.doCreateElba5Service(super.variables);

                // nur wenn der Service vorher entfernt bzw. gestoppt wurde
                if (serviceRemoved) {
                    ExecuteCommands.doCreateElba5Service(super.variables);
                    if (serviceStopped) {
                        ExecuteCommands.doStartElba5Service(super.variables);
                    }
                }
            }

            // update INI files
            UpdateINIFilesAction.updateIniFiles(super.variables);

            // Batch-File
            BatFileAction.createOpenVarDatBatFile(super.variables);

        } catch (FatalInstallException iiex) {
            log.errorf("InstallPanel.stopAction Konfiguration fehlgeschlagen %s ", iiex.getMessage());

            StringBuilder text = new StringBuilder(32);
            text.append(super.variables.getCommonText("ElbaPanel.error.message.top"));
            text.append("<br/><br/>");
            text.append(super.variables.getLangText("error.config.message1") + super.variables.getVariable(VariableAccess.InstallerVariables.PRODUCT_NAME));
            text.append(super.variables.getLangText("error.config.message2"));
            showError(String.format("<html>%s</html>", text.toString()));
            Housekeeper.getInstance().shutDown(0);
        }

        // Installation abgeschlossen
        setNextButtonState(true);
        if (!super.variables.isSilent()) {
            super.variables.getIzPanel().getInstallerFrame().navigateNext();
        }
    }

    /**
     * <p/>
     * Marks the beginning of the unpacking step of an individual file (substep).
     * This allows to show the current file being unpacked and percentage of the
     * action completition.
     * <p/>
     * If this method is to be called, it MUST be declared before starting an
     * action. In addition, all actions MUST finish calling this method, so the
     * final action completition (which is a separate unpacking step) make sense.
     * <p/>
     * Note that the 'name' parameter might be <code>null</code>, indicating that
     * no current file is being unpacked (i.e. possibly creating directories). In
     * that case, the actual implementation should be have appropriately.
     *
     * @param name     Der Name des entpackten Files, oder <code>null</code> wenn es kein
     *                 File ist
     * @param currStep Die Nummer des aktuellen Substeps im Step
     * @param numSteps Anzahl der Substeps im Step
     */
    @Override
    public void nextStep(String name, int currStep, int numSteps) {
        try {
            // Substeps are only logged; the panel shows no per-file status.
            log.infof("InstallPanel.nextStep NextStep: %s (%s SubSteps): %s", currStep, numSteps, name);
        } catch (@SuppressWarnings("unused") final InstallPanelException bie) {
            return;
        }
    }

    /**
     * Called whenever there is progress.
     *
     * @param value   its value.
     * @param curPack name of the pack.
     */
    @Override
    public void progress(final int value, final String curPack) {
        try {
            log.infof("InstallPanel.progress Progress: %s: %s", value, curPack);
            // Swing components are updated only on the event dispatch thread, so the change is
            // queued with invokeLater.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        // The value is shifted by one against the maximum from setSubStepNo. With
                        // setSubStepNo(10), a call with value 9 fills the bar.
                        subProgressBar.setValue(value + 1);
                        statusLabel.setText(curPack);
                    } catch (InstallPanelException iex) {
                        return;
                    }
                }
            });

        } catch (InstallPanelException iex) {
            return;
        }
    }

    /**
     * Called for specifying amount of single progress in a step.
     *
     * @param size number of progress calls.
     */
    @Override
    public void setSubStepNo(final int size) {
        try {
            log.infof("InstallPanel.setSubStepNo SetSubStep:%s", size);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        subProgressBar.setMaximum(size);
                    } catch (InstallPanelException iex) {
                        return;
                    }
                }
            });


        } catch (InstallPanelException iex) {
            return;
        }
    }


    /**
     * Begrenzt die maximale Groesse der Komponente auf ihre bevorzugte Groesse.
     *
     * @param c die Komponente
     */
    private void fixMaximumSize(Component c) {
        try {
            // The preferred size is taken once, at this call. Later text changes do not update the
            // cap.
            c.setMaximumSize(c.getPreferredSize());
        } catch (@SuppressWarnings("unused") InstallPanelException iex) {
            return;
        }

    }


    /**
     * Dieses Panel setzt keine Variablen.
     *
     * @param installerVariables Hashmap mit den Installer Variablen
     */
    @Override
    public void applyVariables(Map<VariableAccess.InstallerVariables, String> installerVariables) {
        // keine Variablen in diesem Panel
    }

    /**
     * Dieses Panel hat keinen Header.
     *
     * @return null
     */
    @Override
    protected JPanel createHeaderPanel() {
        // Returning null means this panel is shown without a header.
        return null;
    }

    /**
     * @return das Jahr der Installer Erzeugung (Build-Datum), bei Fehler das aktuelle Jahr
     */
    private int getBuildDateYear() {
        final String buildDateStr = super.variables.getInternalVariable(VariableAccess.InternalInstallerVariables.BUILD_DATE);
        final ThreadSafeDateFormat sdf = new ThreadSafeDateFormat("dd.MM.yyyy", new Locale("de", "AT"));
        Date buildDate;

        try {
            buildDate = sdf.parse(buildDateStr);
        } catch (ParseException ex) {
            log.errorf("InstallPanel.getBuildDateYear BuildDate Jahr konnte nicht ermittelt werden ==> nehme Today %s ", ex.getMessage());
            buildDate = new Date();
        }

        // The calendar takes the system default time zone and locale. It serves only to extract
        // the year.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(buildDate);

        return calendar.get(GregorianCalendar.YEAR);
    }


}
