/*
 * Handles the "Stop All Apps" link. Walking the configs sorted by name, it calls shutdown on each
 * app whose status is exactly RUNNING and reports, per app, the operation performed and the
 * resulting status in an HTML table. The page ends with a link back to the Index list.
 */
package jc.io.net.apps.appmanager.servlets.apps;

import java.util.ArrayList;

import jc.io.net.apps.appmanager.JcAppManager;
import jc.io.net.apps.appmanager.logic.App;
import jc.io.net.apps.appmanager.logic.AppConfig;
import jc.io.net.apps.appmanager.logic.MyExchange;
import jc.io.net.apps.appmanager.logic.enums.EAppStatus;
import jc.io.net.apps.appmanager.logic.interfaces.IMyServlet;
import jc.io.net.apps.appmanager.servlets.Index;
import jc.lib.format.html.JcHtmlBuilder;
import jc.lib.io.net.webserver.servlets.annotation.JcAServletAddresses;
import jc.lib.io.net.webserver.servlets.logic.JcIServlet;
import jc.lib.lang.app.JcUApp;
import jc.lib.lang.string.JcUString;
import jc.lib.lang.variable.injection.JcInject;

@JcAServletAddresses("/apps/stopAllApps")
public class StopAllApps implements IMyServlet {

	/** how many lines/entries/blocks to display? */
	public static final int SHOW_LINES = 8;

	@JcInject
	private final JcAppManager mAppManager = null;

	@Override
	public boolean handleExchange(final MyExchange pComm) throws Exception {
		if (pComm.ensureLoggedIn()) return true;

		final JcHtmlBuilder html = new JcHtmlBuilder();
		html.addMetaCharset_utf8();
		html.addMetaStyle_borderCollapse();
		html.addMetaTitle(JcUApp.getDefaultDialogTitle());
		html.add("<link rel=\"icon\" href=\"data:,\">"); //$NON-NLS-1$

		html.addH1("Applications"); //$NON-NLS-1$
		html.addP("Apps shutdowns executed. Results:"); //$NON-NLS-1$
		// Apps
		html.addTableStart("border=1"); //$NON-NLS-1$
		html.addTableHeader("Name", "Operation", "Status"); //$$NON-NLS-11$
		final ArrayList<AppConfig> sortedConfigs = pComm.JcAppManager.getAppsConfigs();
		// Uses the same name ordering as Index, so the rows appear in the order of the list page.
		sortedConfigs.sort((p, q) -> {
			return JcUString._compareTo(p.Name, q.Name, false);
		});
		for (final AppConfig ac : sortedConfigs) {
			final App app = ac.getApp();
			final String status; final String operation;
			// Configs without an app instance get a row with empty operation and status cells.
			if (app == null) {
				operation = ""; //$NON-NLS-1$
				status = ""; //$NON-NLS-1$
			} else if (app.getStatus() != EAppStatus.RUNNING) {
				operation = ""; //$NON-NLS-1$
				status = app.getStatusHTML(); //$NON-NLS-1$
			} else {
				operation = "KILL"; //$NON-NLS-1$
				// The exit code and status are read after shutdown returns, so the row shows their
				// values at that moment.
				app.shutdown();
				status = "Exit Code: " + app.getExitCode() + ", " + app.getStatusHTML(); //$NON-NLS-1$ //$NON-NLS-2$
			}

			final String appLink = JcIServlet.createAnchorTo2(ShowDetails.class, ac.Name, "appName=" + ac.Name, "displayMessageChars=" + ShowDetails.DISPLAY_MESSAGE_CHARS_DEFAULT); //$$NON-NLS-1$
			html.addTableRow(
					appLink // Name
					, operation // operation
					, status // status
					);
		}
		html.addTableEnd();
		html.addP(JcIServlet.createAnchorTo2(Index.class, "Back to list")); //$NON-NLS-1$
		pComm.Exchange.Response.write_setOk_setHtml(html);
		return true;
	}

}
