/*
 * Parses the lines of one app config file into final fields and owns the App object that runs it.
 * Each line is a KEY:VALUE pair, and a line without a colon is a flag set to true. Equality and
 * hash code use Name only, and JcAppManager.loadAppConfigs depends on this to match reloaded files
 * against the apps already running. launch always shuts down the current App and replaces it with
 * a fresh one, while setApp lets a reload hand over an App that is still running.
 */
package jc.io.net.apps.appmanager.logic;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

import jc.io.net.apps.appmanager.JcAppManager;
import jc.lib.lang.string.JcUString;

public class AppConfig {

	public static final String APP_CONFIG_EXT = ".app.cfg";
	public static final String SEPARATOR = ":";
	public static final String NAME = "NAME";
	public static final String COMMAND = "COMMAND";
	public static final String DIRECTORY = "DIRECTORY";
	public static final String RESTART_MS = "RESTART_MS";
	public static final String AUTOSTART = "AUTOSTART";
	public static final String KEEPONSHUTDOWN = "KEEPONSHUTDOWN";
	public static final String REPORT_ERROR_ON_TELEGRAM = "REPORT_ERROR_ON_TELEGRAM";
	public static final String IO_CHARSET = "IO_CHARSET";

	private final JcAppManager mAppManager;

	public final String Name;
	public final String Command;
	public final String Directory;
	public final long RestartMs;
	public final boolean AutoStart;
	public final boolean KeepOnShutdown;
	public final boolean ReportErrorOnTelegram;
	public final Charset IOCharset;

	private App mApp = null;

	public AppConfig(JcAppManager pJcAppManager, String[] pLines) throws IOException {
		mAppManager = pJcAppManager;

		final HashMap<String, String> map = new HashMap<>();
		for (final String line : pLines) {
			if (JcUString._isValidString(line)) {
				// Splits at the first colon only, so "COMMAND:java -cp a:b X" gives the key
				// COMMAND and the value "java -cp a:b X"; keys and values are not trimmed.
				final String[] parts = line.split(SEPARATOR, 2);
				if (parts.length < 1) {
					continue;
				}
				if (parts.length == 1) {
					// A bare key such as AUTOSTART is stored as "true".
					map.put(parts[0], "true");
				} else if (parts.length == 2) {
					map.put(parts[0], parts[1]);
				} else {
					throw new IOException("Bad line: " + line);
				}
			}
		}
		Name = map.get(NAME);
		Command = map.get(COMMAND);
		Directory = map.get(DIRECTORY);
		// RESTART_MS is required: if it is missing, parseLong gets null and throws
		// NumberFormatException.
		RestartMs = Long.parseLong(map.get(RESTART_MS));
		// Missing boolean keys parse as false.
		AutoStart = Boolean.parseBoolean(map.get(AUTOSTART));
		KeepOnShutdown = Boolean.parseBoolean(map.get(KEEPONSHUTDOWN));
		ReportErrorOnTelegram = Boolean.parseBoolean(map.get(REPORT_ERROR_ON_TELEGRAM));

		String charsetName = map.get(IO_CHARSET);
		// A missing or blank IO_CHARSET falls back to the platform default charset.
		if (charsetName == null || JcUString._length(JcUString._trim(charsetName)) < 1) {
			charsetName = Charset.defaultCharset().name();
		}
		IOCharset = Charset.forName(charsetName);
		
		if (IOCharset == null) {
			throw new IllegalStateException("Unknown charset name: [" + charsetName + "]!");
		}
	}

	public JcAppManager getAppManager() {
		return mAppManager;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((Name == null) ? 0 : Name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final AppConfig other = (AppConfig) obj;
		if (Name == null) {
			if (other.Name != null) {
				return false;
			}
		} else if (!Name.equals(other.Name)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "AppConfig [Name=" + Name + ", Command=" + Command + ", RestartMs=" + RestartMs + "]";
	}

	/**
	 * The old App is stopped and discarded, so logs and status history start again with the new
	 * one.
	 */
	public synchronized void launch() {
		shutdown();
		mApp = new App();
		mApp.setConfig(this);
		mApp.launch();
	}

	public App getApp() {
		return mApp;
	}

	/**
	 * Used during a reload to move a running App onto the new config without restarting it.
	 */
	public void setApp(App pApp) {
		mApp = pApp;
	}

	public synchronized void shutdown() {
		if (mApp == null) {
			return;
		}
		mApp.shutdown();
	}

	public void cleanErrorStates() {
		if (mApp != null) {
			mApp.cleanErrorStates();
		}
	}

	public void cleanLogs() {
		if (mApp != null) {
			mApp.cleanLogs();
		}
	}

}
