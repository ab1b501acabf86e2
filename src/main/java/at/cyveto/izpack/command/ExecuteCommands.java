/*
 * Installer helpers that read installation paths, port and names through VariableAccess, build
 * Windows command lines from them and run them to stop, create, start, delete or reconfigure the
 * database server and its service, set directory rights and run the database upgrade. Most do*
 * methods take a VariableAccess, read their variables and either call runCommand or delegate to a
 * String-parameter variant. The ELBA5 service methods query Windows with sc through existsService,
 * stop or start it through startStopService, and run the service executable via Runtime.exec. All
 * do* methods except doCreateDbService catch ExecuteCommandsException and continue. Every method
 * shares the one static logger.
 */
package at.cyveto.izpack.command;

import at.cyveto.elb_base.converter.Converter;
import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.izpack.VariableAccess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Level;

/**
 * Klasse mit statischen Methoden für zu erledigende Aufgaben beim Setup.
 */
public final class ExecuteCommands {
	/**
	 * Shared by every static method and by StreamRedirection threads, which log child-process
	 * output through it.
	 */
	private static final Logger logger;

    static {
        // The local temporary lets the final field be assigned exactly once whether or not
        // getLogger throws.
        Logger l = null;
        try {
            l = Logger.getLogger(ExecuteCommands.class);
        } catch (ExecuteCommandsException ex) {
            // empty
        }
        logger = l;
    }

	/**
	 * Appended directly to the install path, so the install path must not end with a backslash;
	 * for example, C:\E becomes C:\E\db\sybase\dbsvc.exe.
	 */
	private static final String dbServicePath = "\\db\\sybase\\dbsvc.exe";

    public static final String SERVICE_EXE_NAME = "ELBA5SERVICE.exe";

    /**
     * Prepended to the MULTIUSER_SERVICE_NAME variable to form the Windows service name; for
     * example, X becomes ELBA5_X.
     */
    public static final String SERVICE_NAME_PREFIX = "ELBA5_";

	/**
	 * The leading space separates this argument from the executable path when both are
	 * concatenated into one Runtime.exec string.
	 */
	public static final String WINRUN4J_ARG_PREFIX = " --WinRun4J:";

	public static final String UNREGISTER_ARG = "UnregisterService";

	private static final String REGISTER_ARG = "RegisterService";

	/**
	 * Stoppt den Netzwerk-Datenbankserver und den zugehörigen Datenbankdienst.
	 *
	 * <code>dbstop -c "uid=read;pwd=...;commlinks=tcpip(port=$(MultiuserPort));server=$(MultiuserDbName)"</code>
	 * <code>dbsvc -x $(MultiuserServiceName)</code>
	 */
    public static void doStopMultiUserDbAndService(final VariableAccess va) {
        try {
            logger.info("ExecuteCommands.doStopMultiUserDbAndService");
            String installPath = va.getVariable(VariableAccess.InstallerVariables.INSTALL_PATH);
            String port = va.getVariable(VariableAccess.InstallerVariables.MULTIUSER_PORT);
            String serverName = va.getVariable(VariableAccess.InstallerVariables.MULTIUSER_DB_NAME);
            String serviceName = va.getVariable(VariableAccess.InstallerVariables.MULTIUSER_SERVICE_NAME);

            // The stop call runs first, and its exit code is not checked, so the service deletion
            // below runs even if the server was not reachable.
            ExecuteCommands.runCommand(new String[]{installPath + "\\db\\sybase\\dbstop.exe",
                        "-c",
                        "uid=read;pwd=<PASSWORD>;commlinks=tcpip(port=" + port + ");server=" + serverName});
            ExecuteCommands.runCommand(new String[]{installPath + "\\db\\sybase\\dbsvc.exe",
                        "-x",
                        serviceName});
        } catch (ExecuteCommandsException ex) {
            // ignore
        }
    }

    /**
     * Setzt die Zugriffsrechte für das Datenbank- und das Vardat-Verzeichnis über rechte.bat.
     *
     * <code>
	 * cmd /c ""$(InstallPath)\programm\bin\rechte.bat" "$(DbPath)" "$(VardatPath)""
	 * </code>
	 */
    public static void doSetUserCredentialsVistaAndUp(final VariableAccess va) {
        try {
            logger.info("ExecuteCommands.doSetUserCredentialsVistaAndUp");
            String installPath = va.getVariable(VariableAccess.InstallerVariables.INSTALL_PATH);
            String dbPath = va.getVariable(VariableAccess.InstallerVariables.DB_PATH);
            String vardatPath = va.getVariable(VariableAccess.InstallerVariables.VARDAT_PATH);

            // The whole command after /c is wrapped in one extra pair of quotes because cmd strips
            // the outermost pair; for example, install C:\E, db D:\db and vardat D:\v give
            // ""C:\E\programm\bin\rechte.bat" "D:\db" "D:\v"".
            ExecuteCommands.runCommand(new String[]{
                        "cmd",
                        "/c",
                        "\"\"" + installPath + "\\programm\\bin\\rechte.bat\" "
                        + "\"" + dbPath + "\" "
                        + "\"" + vardatPath + "\"" + "\""});
        } catch (ExecuteCommandsException ex) {
            // ignore
        }
    }

    /**
     * Runs the service tool with -x and the given service name; the exit code from runCommand is
     * discarded.
     */
    public static void stopDbService(final String installPath, final String serviceName) {
        try {
            logger.info("ExecuteCommands.doStopDbService");
            ExecuteCommands.runCommand(new String[]{installPath + dbServicePath,
                        "-x",
                        serviceName});
        } catch (ExecuteCommandsException ex) {
            // ignore
        }
    }

    /**
     * Reads the install path and MULTIUSER_SERVICE_NAME and delegates to stopDbService.
     */
    public static void doStopDbService(final VariableAccess va) {
        try {
            logger.info("ExecuteCommands.doStopDbService");
            stopDbService(va.getVariable(VariableAccess.InstallerVariables.INSTALL_PATH),
                    va.getVariable(VariableAccess.InstallerVariables.MULTIUSER_SERVICE_NAME));
        } catch (ExecuteCommandsException ex) {
            // ignore
        }
    }

    /**
     * Runs the service tool with -y and -d for the given service name; the exit code is ignored,
     * so a missing service causes no error here.
     */
    public static void deleteDbService(final String installPath, final String serviceName) {
        try {
            logger.info("ExecuteCommands.doDeleteDbService");
            ExecuteCommands.runCommand(new String[]{installPath + dbServicePath,
                        "-y",
                        "-d",
                        serviceName});
        } catch (ExecuteCommandsException ex) {
            // ignore
        }
    }

    /**
     * Reads the same two variables as doStopDbService and delegates to deleteDbService.
     */
    public static void doDeleteDbService(final VariableAccess va) {
        try {
            logger.info("ExecuteCommands.doDeleteDbService");
            deleteDbService(va.getVariable(VariableAccess.InstallerVariables.INSTALL_PATH),
                    va.getVariable(VariableAccess.InstallerVariables.MULTIUSER_SERVICE_NAME));
        } catch (ExecuteCommandsException ex) {
            // ignore
        }
    }

	/**
     * <code>
     * dbsvc -y -as
     * -i -s Manual -t network -w $(MultiuserServiceName)
     * "$(InstallPath)\db\sybase\dbsrv12.exe"
     * -pc -gb high -ti 0 -tl 5 -ec SIMPLE
     * -x tcpip(Serverport=$(MultiuserPort))
     * "$(DbPath)\elba5.db" -n $(MultiuserDbName)
     * </code>
     */
    public static void doCreateDbService(final VariableAccess va, final boolean iManualStart) {
        logger.info("ExecuteCommands.doCreateDbService");
        String installPath = va.getVariable(VariableAccess.InstallerVariables.INSTALL_PATH);
        String dbPath = va.getVariable(VariableAccess.InstallerVariables.DB_PATH);
        String port = va.getVariable(VariableAccess.InstallerVariables.MULTIUSER_PORT);
        String serviceName = va.getVariable(VariableAccess.InstallerVariables.MULTIUSER_SERVICE_NAME);
        String dbName = va.getVariable(VariableAccess.InstallerVariables.MULTIUSER_DB_NAME);

        // There is no try/catch here, unlike the other do* methods, so an ExecuteCommandsException
        // from the variable reads or the run reaches the caller. iManualStart selects Manual or
        // Automatic as the start type.
        ExecuteCommands.runCommand(new String[]{
        installPath + dbServicePath,
        "-y",
        "-as",
        "-i",
        "-s",
        iManualStart ? "Manual" : "Automatic",
        "-t",
        "network",
        "-w",
        serviceName,
        installPath + "\\db\\sybase\\dbsrv12.exe",
        "-pc",
        "-gb",
        "high",
        "-ti",
        "0",
        "-tl",
        "5",
        "-ec",
        "SIMPLE",
        "-x",
        "tcpip(Serverport=" + port + ")",
        dbPath + "\\elba5.db",
        "-n",
        dbName});
    }

    /**
     * <code>
     * cmd /c start "L" "$(InstallPath)\db\sybase\dbsrv12.exe" -gk all -ec SIMPLE -x tcpip(Serverport=$(MultiuserPort)) "$(DbPath)\elba5.db" -n $(MultiuserDbName)
     * </code>
     */
    public static void doStartDbService(final VariableAccess aVariableAccess) {
        try {
            logger.info("ExecuteCommands.doStartDbService");
            String installPath = aVariableAccess.getVariable(VariableAccess.InstallerVariables.INSTALL_PATH);
            String dbPath = aVariableAccess.getVariable(VariableAccess.InstallerVariables.DB_PATH);
            String port = aVariableAccess.getVariable(VariableAccess.InstallerVariables.MULTIUSER_PORT);
            String dbName = aVariableAccess.getVariable(VariableAccess.InstallerVariables.MULTIUSER_DB_NAME);

            // The empty "L" argument is taken by start as the window title, so the server runs in
            // its own window and cmd returns without waiting for it. runCommand therefore returns
            // once the server has been launched.
            runCommand(new String[]{
            "cmd",
            "/c",
            "start",
            "\"L\"",
            "\"" + installPath + "\\db\\sybase\\dbsrv12.exe\"",
            "-gk",
            "all",
            "-ec",
            "SIMPLE",
            "-x",
            "tcpip(Serverport=" + port + ")",
            "\"" + dbPath + "\\elba5.db" + "\"",
            "-n",
            dbName});
        } catch (ExecuteCommandsException ex) {
            // ignore
        }
    }

    /**
     * <code>
     * dbstop -c "uid=Guest;pwd=...;commlinks=tcpip(port=$(MultiuserPort));server=$(MultiuserDbName)"
     * </code>
     * <code>
     * dbsvc -u $(MultiuserServiceName)
     * </code>
     */
    public static void doConfigureFirewall(final VariableAccess va) {
        try {
            logger.info("ExecuteCommands.doConfigureFirewall");
            String installPath = va.getVariable(VariableAccess.InstallerVariables.INSTALL_PATH);
            String port = va.getVariable(VariableAccess.InstallerVariables.MULTIUSER_PORT);
            String serverName = va.getVariable(VariableAccess.InstallerVariables.MULTIUSER_DB_NAME);
            String serviceName = va.getVariable(VariableAccess.InstallerVariables.MULTIUSER_SERVICE_NAME);

            // Connects with the stop tool to the server named by MULTIUSER_DB_NAME on
            // MULTIUSER_PORT before the service tool is called with -u below.
            ExecuteCommands.runCommand(new String[]{
            		installPath + "\\db\\sybase\\dbstop.exe",
            		"-c",
            		"uid=Guest;pwd=<PASSWORD>;commlinks=tcpip(port=" + port + ");server=" + serverName});
            ExecuteCommands.runCommand(new String[]{
            		installPath + "\\db\\sybase\\dbsvc.exe",
                    "-u",
                    serviceName});
        } catch (ExecuteCommandsException ex) {
            // ignore
        }
    }

    /**
     * <code>
     * $(InstallPath)\DBUPGRADE.exe
     * </code>
     */
    public static void doExecuteDbUpgrade(final VariableAccess aVariableAccess) {
        try {
            logger.info("ExecuteCommands.doExecuteDbUpgrade");
            String installPath = aVariableAccess.getVariable(VariableAccess.InstallerVariables.INSTALL_PATH);

            // The executable path is quoted so ProcessBuilder passes it as one token even when the
            // install path contains spaces.
            ExecuteCommands.runCommand(new String[]{"\"" + installPath + "\\DBUPGRADE.exe\""});
        } catch (ExecuteCommandsException ex) {
            // ignore
        }
    }

    public static boolean doDeleteElba5Service(final VariableAccess aVariableAccess) {
        try {
            logger.info("ExecuteCommands.doDeleteElba5Service");
			final String installPath = aVariableAccess.getVariable(VariableAccess.InstallerVariables.INSTALL_PATH);
			final String serviceName = aVariableAccess.getVariable(VariableAccess.InstallerVariables.MULTIUSER_SERVICE_NAME);
            // Builds one command string; for example, install C:\E and name X give service ELBA5_X
            // and "C:\E\ELBA5SERVICE.exe --WinRun4J:UnregisterService". The result is whatever
            // deleteElba5Service returns, or false when an ExecuteCommandsException is caught.
            return deleteElba5Service(SERVICE_NAME_PREFIX + serviceName,
                    new CommonFile(installPath, SERVICE_EXE_NAME,
							PathCheck.PATH_NO_CHECK).getAbsolutePath()
                    + WINRUN4J_ARG_PREFIX + UNREGISTER_ARG);
        } catch (ExecuteCommandsException ex) {
        }
        return false;
    }

    /**
     * Löscht einen Service.
     *
     * @param aServiceName KomplettName des Services der gelöscht werden soll
     * @param aCommand Konsolen-Befehl zum Löschen des Services
     */
	public static boolean deleteElba5Service(final String aServiceName,
			final String aCommand) {
		logger.info("ExecuteCommands.doDeleteElba5Service");
		// Checks stopped and running services together, so a stopped service still counts as
		// existing.
		boolean exists = false;
		if (existsService(aServiceName, false)) {
			exists = true;
		}
		BufferedReader in = null;
		if (exists) {
			boolean serviceDeleted = false;
            try {
                // A running service is stopped first and given three seconds before the unregister
                // command runs.
                if (existsService(aServiceName, true)) {
                    // Service stoppen
                    startStopService(aServiceName, false);
                    Thread.sleep(3000);
                }
                // Service löschen
				logger.debugFormat("ExecuteCommands.doDeleteElba5Service(): Process %s "
						+ "gestartet ...", aCommand);
				// Standard output is read to its end before waitFor, so the child cannot block on
				// a full output pipe.
				final Process process = Runtime.getRuntime().exec(aCommand);
                in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                // StringUtils.trim passes null through, so the loop ends at end of stream.
                while ((line = StringUtils.trim(in.readLine())) != null) {
                    logger.info("ExecuteCommands.doDeleteElba5Service(..): " + line);
                }
                // Only exit code 0 counts as success. An exception leaves serviceDeleted false,
                // which leads to the warning below.
                serviceDeleted = (process.waitFor() == 0) ? true : false;

                Thread.sleep(3000);
            } catch (InterruptedException ex) {
				logger.errorFormat("ExecuteCommands.doDeleteElba5Service(..): ->Exception = %s", ex, ex);
            } catch (IOException ex) {
				logger.errorFormat("ExecuteCommands.doDeleteElba5Service(..): ->Exception = %s", ex, ex);
			} finally {
                IOUtils.closeQuietly(in);
            }
            if (!serviceDeleted) {
				logger.warn("ExecuteCommands.doDeleteElba5Service(..): konnte Service nicht löschen");
			}
		}
		// Reports whether the service existed beforehand, not whether deletion succeeded; a failed
		// deletion is only logged.
		return exists;
	}

    public static void doStartElba5Service(final VariableAccess aVariableAccess) {
        try {
            logger.info("ExecuteCommands.doStartElba5Service");
            String serviceName = aVariableAccess.getVariable(VariableAccess.InstallerVariables.MULTIUSER_SERVICE_NAME);
            startElba5Service(SERVICE_NAME_PREFIX + serviceName);
        } catch (ExecuteCommandsException ex) {
            // ignore
        }
    }

    public static void startElba5Service(final String serviceName) {
        logger.info("ExecuteCommands.doStartElba5Service");
        // The service is started only when it appears in the full list but not in the running
        // list, so calling this for a running or unknown service does nothing.
        if (existsService(serviceName, false) && !existsService(serviceName, true)) {
            // Service starten
            startStopService(serviceName, true);
        }
    }

    public static boolean doStopElba5Service(final VariableAccess aVariableAccess) {
        try {
            logger.info("ExecuteCommands.doStopElba5Service");
            String serviceName = aVariableAccess.getVariable(VariableAccess.InstallerVariables.MULTIUSER_SERVICE_NAME);
            return stopElba5Service(SERVICE_NAME_PREFIX + serviceName);
        } catch (ExecuteCommandsException ex) {
            // ignore
        }
        return false;
    }

    /**
     * <code>
     * sc stop $(ServiceName)
     * </code>
     */
	public static boolean stopElba5Service(final String aServiceName) {
		logger.info("ExecuteCommands.doStopElba5Service");
		///////////////////////
		// 1. Überprüfen, ob der Dienst schon gestartet ist
		//     1.1. falls Dienst nicht gestartet, dann bereits positiv beendet
		//     1.2. falls der Dienst gestartet, dann weiter mit 2.
		////////////////////////
		boolean exists = false;
        // Only a service that appears in the running list is stopped; a stopped or unknown service
        // returns false without running any command.
        if (existsService(aServiceName, true)) {
        	exists = true;
        	///////////////////////////////////
        	// 2. Beenden des Dienstes
        	///////////////////////////////////
        	try {
        		startStopService(aServiceName, false);
        		Thread.sleep(3000);
            } catch (InterruptedException ex) {
				logger.errorFormat("ExecuteCommands.doStopElba5Service(..): ->Exception = %s", ex, ex);
            }
        }
        // True means a stop was attempted, not that it succeeded, because startStopService only
        // logs failures.
        return exists;
    }

    /**
     * Registriert den ELBA5-Dienst über ELBA5SERVICE.exe.
     */
    public static void doCreateElba5Service(final VariableAccess aVariableAccess) {
        try {
			logger.info("ExecuteCommands.doCreateElba5Service");
			final String installPath = aVariableAccess.getVariable(VariableAccess.InstallerVariables.INSTALL_PATH);
            String serviceName = aVariableAccess.getVariable(VariableAccess.InstallerVariables.MULTIUSER_SERVICE_NAME);
			createElba5Service(SERVICE_NAME_PREFIX + serviceName,
                    new CommonFile(installPath,
					SERVICE_EXE_NAME,
					PathCheck.PATH_NO_CHECK).getAbsolutePath() + WINRUN4J_ARG_PREFIX
					+ REGISTER_ARG);
        } catch (ExecuteCommandsException ex) {
            // ignore
        }
    }

    /**
     * Erzeugt einen Service.
     *
     * <code>
     * ELBA5SERVICE.exe --WinRun4J:RegisterService
     * </code>
     *
     * @param aServiceName KomplettName des Services der erzeugt werden soll
     * @param aCommand Konsolen-Befehl zum create des Services
     */
	public static void createElba5Service(final String aServiceName, final String aCommand) {
		logger.info("ExecuteCommands.doCreateElba5Service");
		//////////////////////////////////
		// 1. Überprüfen, ob der Service bereits existiert
		//      1.1 Falls Service bereits existiert , dann keine Erzeugungsaktion
		///////////////////////////////////
		boolean create = false;
		// Registration is skipped when any service, running or stopped, already matches the name.
		if (!existsService(aServiceName, false)) {
			create = true;
		}
		BufferedReader in = null;
		if (create) {
            boolean serviceCreated = false;
            try {
				logger.debugFormat("ExecuteCommands.doCreateElba5Service(): Process %s gestartet ...", aCommand);
				final Process process = Runtime.getRuntime().exec(aCommand);
                in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = StringUtils.trim(in.readLine())) != null) {
                    logger.info("ExecuteCommands.doCreateElba5Service(..): " + line);
                }
                // Exit code 0 sets serviceCreated; anything else, or an exception, results in the
                // warning below.
                serviceCreated = (process.waitFor() == 0) ? true : false;

            } catch (InterruptedException ex) {
				logger.errorFormat("ExecuteCommands.doCreateElba5Service(..): ->Exception = %s", ex, ex);
            } catch (IOException ex) {
				logger.errorFormat("ExecuteCommands.doCreateElba5Service(..): ->Exception = %s", ex, ex);
			} finally {
				IOUtils.closeQuietly(in);
            }
            if (!serviceCreated) {
				logger.warn("ExecuteCommands.doCreateElba5Service(..): konnte Service nicht löschen");
			}
		}
	}

	/**
	 * Returns false without running anything on non-Windows systems or when the name is null or
	 * empty. Also returns false when sc cannot be run.
	 */
	private static boolean existsService(final String aServiceName,
			final boolean start) {
		if (SystemUtils.IS_OS_WINDOWS && (!StringUtils.isEmpty(aServiceName))) {
			BufferedReader in = null;
            try {
                String command;
                // With start true the query has no state filter, so sc lists only active services;
                // with start false, state= all adds stopped ones.
                if (start) {
                    // 1. Status abfragen (running? nur services die gestartet sind)
					command = "sc query type= all " + ((start) ? "" : "state= all");
				} else {
                    // 1. Existenz überprüfen (existiert ? gestartete und gestoppte)
					command = "sc query type= all " + ((start) ? "" : "state= all");
				}
				final Process process = Runtime.getRuntime().exec(command);
				logger.debugFormat("ExecuteCommand.existsService Process '%s' gestartet ...", command);
                in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                // Each SERVICE_NAME line is compared with the requested name; other sc output
                // lines are skipped.
                while ((line = StringUtils.trim(in.readLine())) != null) {
                    if (StringUtils.startsWithIgnoreCase(line, "SERVICE_NAME")) {
                        // For "SERVICE_NAME: ELBA5_X" the colon is at index 12, so the name starts
                        // at 13 and trims to ELBA5_X. Without a colon, indexOf gives -1 and the
                        // whole line is used.
                        int beginIndex = StringUtils.indexOf(line, ":");
                        if (StringUtils.length(line) > (beginIndex + 1)) {
                            beginIndex = beginIndex + 1;
                        }
                        // This is a case-insensitive prefix match, so a listed service ELBA5_XY
                        // also matches a request for ELBA5_X.
                        if (StringUtils.startsWithIgnoreCase(StringUtils.trim(StringUtils.substring(line, beginIndex)),
                                aServiceName)) {
                            // Returning from inside try still runs the finally block, so the
                            // reader is closed on a match.
                            return true;
                        }
                    }
                }
            } catch (IOException ex) {
				logger.warnFormat("ExecuteCommand.existsService(): ->Exception = %s", ex, ex);
			} finally {
                IOUtils.closeQuietly(in);
            }
        }
        return false;
    }

	/**
     * Starten oder Stoppen eines Services
     * <code>
     * sc start servicename
     * sc stop servicename
     * </code>
     *
     * @param aServiceName KomplettName des Services der gestartet/gestoppt werden soll
     * @param aStart true zum Starten, false zum Stoppen
     *
     */
    private static void startStopService(final String aServiceName, final boolean aStart) {
		if (SystemUtils.IS_OS_WINDOWS && (!StringUtils.isEmpty(aServiceName))) {
            boolean startStopServiceSuccess = false;
            BufferedReader in = null;
            try {
				// For example, start true and name ELBA5_X give "sc start ELBA5_X".
				final String command = "sc " + ((aStart) ? "start " : "stop ") + aServiceName;
                final Process process = Runtime.getRuntime().exec(command);
                in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = StringUtils.trim(in.readLine())) != null) {
                    logger.info("ExecuteCommand.startStopService(..): " + line);
                }

				// A non-zero exit from sc, an interrupt or an I/O error leaves the flag false, and
				// the result is only a log warning.
				startStopServiceSuccess = (process.waitFor() == 0) ? true : false;
			} catch (InterruptedException ex) {
				logger.errorFormat("ExecuteCommand.startStopService(..): ->Exception = %s", ex, ex);
            } catch (IOException ex) {
				logger.warnFormat("ExecuteCommand.startStopService(): ->Exception = %s", ex, ex);
			} finally {
                IOUtils.closeQuietly(in);
            }
            if (!startStopServiceSuccess) {
                logger.warn("ExecuteCommand.startStopService(..): konnte Service nicht " + (aStart ? "starten" : "stoppen"));
            }
        }
    }

	/**
	 * Runs the given command and waits for it to finish.
	 *
	 * @param aCommand command to run
	 *
	 * @return exit code, -1 in case of an error
	 */
    public static int runCommand(final String[] aCommand) {
        try {
			logger.debugFormat("ExecuteCommands.runCommand: ", new Object[]{Converter.convert(aCommand, String.class)});
			// ProcessBuilder takes the array as separate arguments, so paths with spaces stay
			// single arguments without extra quoting.
			final Process tempProcess = new ProcessBuilder(aCommand).start();

			// Read stderr and stdout on separate threads.
            new StreamRedirection(tempProcess.getErrorStream(), Level.ERROR).start();
            // Both streams are drained on their own threads so the child cannot block on a full
            // pipe while waitFor waits. These threads may still be logging after this method
            // returns.
            new StreamRedirection(tempProcess.getInputStream(), Level.INFO).start();

			// The child's exit code is returned as is; -1 below covers only a failed start or an
			// interrupt.
			return tempProcess.waitFor();

		} catch (IOException e) {
			logger.error("ExecuteCommands.runCommand", e);
        } catch (InterruptedException e) {
			logger.warnFormat("ExecuteCommands.runCommand(command=%.10s)  ->Exception",
					e, aCommand);
			// Restores the interrupt flag cleared by waitFor so callers can still see the
			// interrupt.
			Thread.currentThread().interrupt();
		}
		return -1;
	}

	/**
	 * Redirects the given stream to the logger with the given log
	 * level.
	 */
	private static final class StreamRedirection extends Thread {
		private final InputStream stream;
		private final Level level;
		/**
		 * Collects characters of the current line. It is owned by this one thread and emptied by
		 * flushBuffer.
		 */
		private final StringBuilder buffer = new StringBuilder();

		public StreamRedirection(final InputStream stream, final Level level) {
			this.stream = stream;
			this.level = level;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
        public void run() {
			try {
				while (true) {
					// Reads single bytes and casts them to char, so each byte becomes one
					// character with no charset decoding.
					final int c = stream.read();
					if (c == -1) {
						flushBuffer();
						break;
					} else if (c == '\r') {
						// Emit the buffered line on carriage return.
						flushBuffer();
					} else if (c != '\n') {
						// '\n' is dropped and only '\r' ends a line, so "a\r\nb" logs "a" and then
						// "b" at end of stream.
						buffer.append((char) c);
					}
				}
			} catch (Exception e) {
				logger.error("ExecuteCommands.StreamRedirection.run " + "Fehler beim Umleiten eines Streams", e);
			}
		}

		private void flushBuffer() {
			// Empty buffers are skipped, so a "\r\n" pair or the end of the stream logs no blank
			// lines.
			if (buffer.length() > 0) {
				logger.log(level, buffer.toString());
				buffer.setLength(0);
			}
		}
	}
}
