/*
 * Serves the root address as the app manager's overview page, after the login check passes. It
 * builds HTML with JcHtmlBuilder: a navigation line linking to ReloadApps, StopAllApps and
 * ShutDown; the thread-pool usage of the embedded web server; and one table row per configured
 * app, sorted by name. Each row links to ShowDetails and shows the app's settings, status, exit
 * code and the last SHOW_LINES lines of its input and error text. Apps with no running instance
 * show "[ no app ]" in their runtime columns.
 */
package jc.io.net.apps.appmanager.servlets;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import jc.io.net.apps.appmanager.JcAppManager;
import jc.io.net.apps.appmanager.logic.AppConfig;
import jc.io.net.apps.appmanager.logic.MyExchange;
import jc.io.net.apps.appmanager.logic.interfaces.IMyServlet;
import jc.io.net.apps.appmanager.servlets.apps.ReloadApps;
import jc.io.net.apps.appmanager.servlets.apps.ShowDetails;
import jc.io.net.apps.appmanager.servlets.apps.StopAllApps;
import jc.io.net.apps.appmanager.servlets.session.ShutDown;
import jc.lib.format.html.JcHtmlBuilder;
import jc.lib.io.net.webserver.servlets.annotation.JcAServletAddresses;
import jc.lib.io.net.webserver.servlets.logic.JcIServlet;
import jc.lib.lang.app.JcUApp;
import jc.lib.lang.string.JcUString;
import jc.lib.lang.variable.injection.JcInject;

@JcAServletAddresses("/")
public class Index implements IMyServlet {

	/** how many lines/entries/blocks to display? */
	public static final int SHOW_LINES = 8;

	/**
	 * Filled by the JcInject injection mechanism; it is only read here to reach the web server's
	 * thread pool.
	 */
	@JcInject
	private final JcAppManager mAppManager = null;

	@Override
	public boolean handleExchange(final MyExchange pComm) throws Exception {
		// Following the IMyServlet contract, true means the request counts as handled, so nothing
		// more is written when ensureLoggedIn reports that.
		if (pComm.ensureLoggedIn()) return true;

		final JcHtmlBuilder html = new JcHtmlBuilder();
		html.addMetaCharset_utf8();
		html.addMetaStyle_borderCollapse();
		html.addMetaTitle(JcUApp.getDefaultDialogTitle());
		html.add("<link rel=\"icon\" href=\"data:,\">"); //$NON-NLS-1$

		// Nav
		html.addP(JcUApp.getDefaultDialogTitle() + " - " + JcIServlet.createAnchorTo2(ReloadApps.class, "Reload Apps") + " - " + JcIServlet.createAnchorTo2(StopAllApps.class, "Stop All Apps") + " - " //$NON-NLS-1$ //$NON-NLS-2$
				+ JcIServlet.createAnchorTo2(ShutDown.class, "Shut down Server"), "align='right'", "style='position: absolute; right: 5px; width: 100%; top: -15px;'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		html.addH1("Applications"); //$NON-NLS-1$
		html.addP("<a href='.'>refresh</a>"); //$NON-NLS-1$

		// Threads & Maximums
		final ThreadPoolExecutor tp = this.mAppManager.getWebServer().getHttpServer().getThreadPool();
		// Integer arithmetic truncates the percentage, so 3 active of 8 maximum gives 300 / 8 =
		// 37%.
		html.addP("Threads in use: " + tp.getActiveCount() + " of " + tp.getMaximumPoolSize() + " (" + (100 * tp.getActiveCount() / tp.getMaximumPoolSize()) + "%)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		// Apps
		html.addTableStart("border=1"); //$NON-NLS-1$
		html.addTableHeader("Name", "AutoStart", "Restart MS", "Keep on Shutdown", "Status", "Exit Code", "Text", "Errors"); //$$NON-NLS-11$
		// The list is sorted in place by Name through JcUString._compareTo, with false passed as
		// its third argument.
		ArrayList<AppConfig> sortedConfigs = pComm.JcAppManager.getAppsConfigs();
		sortedConfigs.sort((p, q) -> {
			return JcUString._compareTo(p.Name, q.Name, false);
		});
		for (final AppConfig ac : sortedConfigs) {

			// Each name links to the details page with appName and the default displayMessageChars
			// of 5000 as query parameters.
			final String appLink = JcIServlet.createAnchorTo2(ShowDetails.class, ac.Name, "appName=" + ac.Name, "displayMessageChars=" + ShowDetails.DISPLAY_MESSAGE_CHARS_DEFAULT); //$$NON-NLS-1$


			// With an app present, a recorded error is shown in red first, followed by two NEWLINE
			// separators, and then the tail of the input text.
			final String lastInput = ac.getApp() == null ? "[ no app ]" : (ac.getApp().getError() != null ? "<font color='red'>" + ac.getApp().getError() + "</font>" + JcAppManager.NEWLINE + JcAppManager.NEWLINE : "") + Index.getLastLines(ac.getApp().getInputString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			final String lastError = ac.getApp() == null ? "[ no app ]" : Index.getLastLines(ac.getApp().getErrorString()); //$NON-NLS-1$

			// The cell order must match the eight headers declared above, from Name to Errors.
			html.addTableRow(appLink //
					, "" + ac.AutoStart // //$NON-NLS-1$
					, "" + ac.RestartMs // //$NON-NLS-1$
					, "" + ac.KeepOnShutdown // //$NON-NLS-1$
					, ac.getApp() == null ? "[ no app ]" : ac.getApp().getStatus().getHTML() // //$NON-NLS-1$
					, ac.getApp() == null ? "[ no app ]" : ("" + ac.getApp().getExitCode()) // //$NON-NLS-1$ //$NON-NLS-2$
					, lastInput // Input
					, lastError//Error
					);
		}
		html.addTableEnd();

		pComm.Exchange.Response.write_setOk_setHtml(html);
		return true;
	}

	private static String getLastLines(final String pInputString) {
		if (pInputString == null) return null;
		final StringBuilder sb = new StringBuilder();
		final String[] lines = JcUString._toLines(pInputString);
		for (int i = Math.max(lines.length - Index.SHOW_LINES, 0); i < lines.length; i++) {
			sb.append(ShowDetails.escapeHtml(lines[i]) + JcAppManager.NEWLINE); //$NON-NLS-1$
		}
		// Removes the separator added after the last line; the guard keeps a text with no lines as
		// an empty string.
		if (sb.length() > 0) {
			sb.setLength(sb.length() - JcAppManager.NEWLINE.length()); //$NON-NLS-1$
		}
		return sb.toString();
	}

}
