/*
 * Runs one external command as a child process and tracks it. Each status change is appended with
 * a timestamp to a history list, and the current status is the last entry in it. The constructor
 * records OFFLINE, so getStatus returns a value right after construction. launch starts the
 * process and two reader threads that collect stdout and stderr into builders and push updates
 * over the manager's WebSocket server; a daemon thread waits for the exit. An exit code other than
 * zero counts as a crash, unless shutdown was requested. A crash can be reported on Telegram and,
 * if configured, followed by a delayed relaunch.
 */
package jc.io.net.apps.appmanager.logic;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import jc.io.net.apps.appmanager.logic.enums.EAppStatus;
import jc.io.net.apps.appmanager.servlets.apps.ShowDetails;
import jc.io.net.apps.appmanager.util.StreamReaderThread;
import jc.lib.collection.tuples.JcPair;
import jc.lib.gui.colors.JcUColor;
import jc.lib.io.JcCloser;
import jc.lib.io.net.messaging.telegram.entities.JcETelegramBot;
import jc.lib.io.net.messaging.telegram.entities.JcETelegramUser;
import jc.lib.io.net.messaging.telegram.send.JcUTelegramSend;
import jc.lib.lang.string.JcUStringBuilder;
import jc.lib.lang.thread.JcUThread;

public class App {

	//history
	private final ArrayList<JcPair<EAppStatus, LocalDateTime>> mStatuus = new ArrayList<>();

	//config
	private AppConfig mConfig;

	//console
	private StringBuilder mInputStringBuilder;
	private StringBuilder mErrorStringBuilder;

	//exit
	private int mExitCode;

	//error
	private Process mProcess;
	private IOException mError;
	private volatile boolean mShutdownRequested;

	//notification
	private String mOldMessage;
	private int mBadMessageCounter;
	
	public App() {
		setStatus(EAppStatus.OFFLINE);
	}
	
	public void setConfig(AppConfig pConfig) {
		mConfig = pConfig;
	}
	
	public AppConfig getConfig() {
		return mConfig;
	}
	
	/**
	 * Entries are only ever added to the history, never removed; the list is its own lock.
	 */
	private void setStatus(EAppStatus pStatus) {
		synchronized (mStatuus) {
			mStatuus.add(new JcPair<>(pStatus, LocalDateTime.now()));
		}
	}
	
	public ArrayList<JcPair<EAppStatus, LocalDateTime>> getStatuus() {
		synchronized (mStatuus) {
			return new ArrayList<>(mStatuus);
		}
	}
	
	public EAppStatus getStatus() {
		synchronized (mStatuus) {
			// The current status is the newest entry; it is null only while the history is empty.
			return mStatuus.size() < 1 ? null : mStatuus.get(mStatuus.size()-1).First;
		}
	}
	
	public String getStatusHTML(){
		EAppStatus estatus = getStatus();
		return "<font color='" + JcUColor.toHtmlColorString(estatus.Colour) + "'>" + estatus + "</font>";
	}

	public int getExitCode() {
		return mExitCode;
	}

	public String getInputString(int pLimit) {
		return JcUStringBuilder.getLimitedString(mInputStringBuilder, pLimit);
	}
	public String getInputString() {
		return getInputString(ShowDetails.DISPLAY_MESSAGE_CHARS_DEFAULT);
	}
	
	public String getErrorString(int pLimit) {
		return JcUStringBuilder.getLimitedString(mErrorStringBuilder, pLimit);
	}
	public String getErrorString() {
		return getErrorString(ShowDetails.DISPLAY_MESSAGE_CHARS_DEFAULT);
	}

	
	public IOException getError() {
		return mError;
	}

	
	/**
	 * Resets the crash-message de-duplication used by checkReport_telegram.
	 */
	public void cleanErrorStates() {
		mOldMessage = null;
		mBadMessageCounter = 0;
	}
	

	/**
	 * Clears the shutdown flag and the last error before starting; synchronized together with
	 * shutdown, so a start and a stop never overlap.
	 */
	public synchronized void launch() {
		mShutdownRequested = false;
		mError = null;
		setStatus(EAppStatus.STARTING);

		// A null directory makes Runtime.exec use the manager's own working directory.
		final File dir = mConfig.Directory == null ? null : new File(mConfig.Directory);
		// Set before exec, so an app whose command fails still has (empty) logs to show.
		mInputStringBuilder = new StringBuilder();
		mErrorStringBuilder = new StringBuilder();
		try {
			// The single-string form of exec splits the command at whitespace, so arguments can't
			// contain spaces.
			mProcess = Runtime.getRuntime().exec(mConfig.Command, null, dir);
			new StreamReaderThread(mProcess.getInputStream(), mConfig.IOCharset, mInputStringBuilder, (pStream, pEnd, pBuffer) -> signalUpdate(pEnd));
			new StreamReaderThread(mProcess.getErrorStream(), mConfig.IOCharset, mErrorStringBuilder, (pStream, pEnd, pBuffer) -> signalUpdate(pEnd));

			setStatus(EAppStatus.RUNNING);
			// Started after RUNNING is set, so the exit of a quick process is recorded after it.
			// The watcher gets the process itself, so it waits on this process even if mProcess is
			// later replaced.
			final Process process = mProcess;
			JcUThread.startDaemonThread(getClass(), () -> watchProcess(process));
		} catch (final IOException e) {
			setStatus(EAppStatus.ERROR);
			mError = e;
			e.printStackTrace();
		}
	}
	
	private void signalUpdate(boolean pEnd) {
		AppConfig config = getConfig();
		config.getAppManager().getWebSocketServer().signalUpdate(config.Name, pEnd);
	}

	private void watchProcess(Process pProcess) {
		try {
			// A null process is recorded as exit code -1, which then counts as a crash.
			mExitCode = pProcess == null ? -1 : pProcess.waitFor();
			setStatus(EAppStatus.CLOSING);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}finally {
			// OFFLINE is set in finally, so it is recorded even if the wait is interrupted.
			setStatus(EAppStatus.OFFLINE);
			
			// Every exit code other than zero goes to appCrashed, including a process killed by
			// shutdown; appCrashed ignores those through mShutdownRequested.
			if (mExitCode != 0) {
				appCrashed();
			}
			signalUpdate(true);
		}
	}

	public synchronized void shutdown() {
		System.out.println("App.shutdown()");
		// Set before the process is killed, so the watcher thread sees it and doesn't restart the
		// app.
		mShutdownRequested = true;
		setStatus(EAppStatus.CLOSING);
		signalUpdate(true);
		if (mProcess != null) {

			{
				// Asks the process to end first and closes its streams; destroyForcibly below
				// follows if it is still alive.
				mProcess.destroy();
				JcCloser.closeSilently(mProcess.getInputStream(), mProcess.getErrorStream(), mProcess.getOutputStream());
				try {
					mProcess.waitFor(1000, TimeUnit.SECONDS);
				} catch (final InterruptedException e) {}
			}

			mProcess.destroyForcibly();
			try {
				mProcess.waitFor(1000, TimeUnit.SECONDS);
			} catch (final InterruptedException e) {}

			mProcess = null;
		}
		setStatus(EAppStatus.OFFLINE);
	}

	private void appCrashed() {
		if (!mShutdownRequested) {
			checkReport_telegram();
			// A RestartMs of zero or less means the app stays OFFLINE after a crash.
			if (mConfig.RestartMs > 0) {
				setStatus(EAppStatus.WAITING_FOR_AUTOMATIC_RESTART);
				JcUThread.sleep(mConfig.RestartMs);
				// Checked under the lock that shutdown holds, so a shutdown that started before the
				// relaunch is not undone by it.
				synchronized (this) {
					if (!mShutdownRequested) {
						launch();
					}
				}
			}
		}
	}

	private void checkReport_telegram() {
		if (!mConfig.ReportErrorOnTelegram) {
			return;
		}

		try {
			final String restart = mConfig.RestartMs < 1 ? "no restart" : "restarting in [" + mConfig.RestartMs + "ms]";
			final String msg = "The app [" + mConfig.Name + "] crashed with exit code [" + mExitCode + "], " + restart;
			// A crash message identical to the last one is not sent again. For example, the same
			// exit code 30 times in a row sends one extra notice on the 30th repeat; only
			// cleanErrorStates resets the counter.
			if (msg.equals(mOldMessage)) {
				++mBadMessageCounter;
				if (mBadMessageCounter == 30) {
					JcUTelegramSend.sendMessage(JcETelegramBot.PAJ, JcETelegramUser.ChrisBecker, "Bad message counter for [" + mConfig.Name + "], please check config at https://manager.example!", false);
				}
			} else {
				mOldMessage = msg;
				JcUTelegramSend.sendMessage(JcETelegramBot.PAJ, JcETelegramUser.ChrisBecker, msg, false);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public int getInputLength() {
		return mInputStringBuilder.length();
	}
	
	public int getErrorLength() {
		return mErrorStringBuilder.length();
	}

	/**
	 * Truncates the builders in place, so the reader threads keep appending to the same objects.
	 */
	public void cleanLogs() {
		mInputStringBuilder.setLength(0);
		mErrorStringBuilder.setLength(0);
	}
}
