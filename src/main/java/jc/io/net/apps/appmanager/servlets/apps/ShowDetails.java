/*
 * Renders the detail page for one app. The page contains action links, the app's configuration,
 * its runtime values, its input and error text trimmed to displayMessageChars, and its status
 * history. It loads three external scripts and ends with an activatePolling call whose argument is
 * the manager's WebSocket server port. The text helpers getTextFromApp and escapeHtml are public
 * static and are also used by Index.
 */
package jc.io.net.apps.appmanager.servlets.apps;

import java.time.LocalDateTime;
import java.util.function.Function;

import jc.io.net.apps.appmanager.JcAppManager;
import jc.io.net.apps.appmanager.logic.App;
import jc.io.net.apps.appmanager.logic.AppConfig;
import jc.io.net.apps.appmanager.logic.MyExchange;
import jc.io.net.apps.appmanager.logic.enums.EAppStatus;
import jc.io.net.apps.appmanager.logic.interfaces.IMyServlet;
import jc.io.net.apps.appmanager.servlets.Index;
import jc.io.net.apps.appmanager.util.UCORS;
import jc.lib.collection.tuples.JcPair;
import jc.lib.format.html.JcHtmlBuilder;
import jc.lib.io.net.webserver.servlets.annotation.JcAServletAddresses;
import jc.lib.io.net.webserver.servlets.logic.JcIServlet;
import jc.lib.lang.app.JcUApp;

@JcAServletAddresses("/apps/showDetails")
public class ShowDetails implements IMyServlet {

	/**
	 * The default number of characters of input and error text requested from the app; Index,
	 * ResetLogs, StartApp and GetStatusJson reuse it.
	 */
	public static final int DISPLAY_MESSAGE_CHARS_DEFAULT = 5000;

	/**
	 * The placeholder inside SCRIPT that handleExchange replaces with the WebSocket server's local
	 * port, so 8080 would yield activatePolling(8080);.
	 */
	private static final String WEBSOCKET_PORT_ALIAS = "%%webSocketPortAlias%%"; //$NON-NLS-1$
	private static final String SCRIPT = "activatePolling(" + WEBSOCKET_PORT_ALIAS + ");"; //$NON-NLS-1$ //$NON-NLS-2$

	@Override
	public boolean handleExchange(final MyExchange pComm) throws Exception {
		if (pComm.ensureLoggedIn()) return true;

		final String appName = pComm.Exchange.Request.getParameters().getValue("appName").getString(); //$NON-NLS-1$
		final int displayMessageChars = pComm.Exchange.Request.getParameters().getValue("displayMessageChars", "" + ShowDetails.DISPLAY_MESSAGE_CHARS_DEFAULT).toInt(ShowDetails.DISPLAY_MESSAGE_CHARS_DEFAULT); //$NON-NLS-1$ //$NON-NLS-2$

		final AppConfig appConfig = pComm.JcAppManager.getAppConfig(appName);

		final JcHtmlBuilder html = new JcHtmlBuilder();
		html.addMetaCharset_utf8();

		// The final activatePolling call depends on these scripts having been loaded.
		html.addMetaScriptRef("https://scripts.example/dev/js/JcLib.js"); //$NON-NLS-1$
		html.addMetaScriptRef("https://scripts.example/dev/js/long-polling.js"); //$NON-NLS-1$
		html.addMetaScriptRef("https://scripts.example/dev/js/test/JcAppManager_polling.js"); //$NON-NLS-1$

		html.add("<link rel=\"icon\" href=\"data:,\">"); //$NON-NLS-1$
		html.addMetaStyle_borderCollapse();
		// The app name comes from the request, so it is escaped before it goes into the title and
		// into the not-found message.
		html.addMetaTitle("'" + ShowDetails.escapeHtml(appName) + "' Details - " + JcUApp.getDefaultDialogTitle()); //$NON-NLS-1$ //$NON-NLS-2$
		html.addMetaCharset_utf8();

		html.addP(JcIServlet.createAnchorTo2(Index.class, "Back to list")); //$NON-NLS-1$

		html.addH1("App Details"); //$NON-NLS-1$
		// An unknown name still gets a 200 HTML page containing only the message; the remaining
		// sections are skipped.
		if (appConfig == null) {
			html.addP(" - no app found with the name [" + ShowDetails.escapeHtml(appName) + "]!"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			pComm.Exchange.Response.write_setOk_setHtml(html);
			return true;
		}
		final App app = appConfig.getApp();

		// The stop, start and reset links pass only appName. The empty href of the refresh link
		// reloads the current address, which keeps displayMessageChars.
		html.addP(JcIServlet.createAnchorTo2(StopApp.class, "stop", "appName=" + appConfig.Name) + " - " + JcIServlet.createAnchorTo2(StartApp.class, "start", "appName=" + appConfig.Name) + " - " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ "<a href=''>refresh</a>" + " - " + JcIServlet.createAnchorTo2(ResetLogs.class, "reset logs", "appName=" + appConfig.Name)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		html.addTableStart("border=1"); //$NON-NLS-1$
		html.addTableRow("Name:", appConfig.Name); //$NON-NLS-1$
		html.addTableRow("Command:", appConfig.Command); //$NON-NLS-1$
		html.addTableRow("AutoStart:", "" + appConfig.AutoStart); //$NON-NLS-1$//$NON-NLS-2$
		html.addTableRow("RestartMS:", "" + appConfig.RestartMs); //$NON-NLS-1$ //$NON-NLS-2$
		html.addTableEnd();
		// The id attributes give each value cell a fixed name that page script can address.
		html.addTableStart("border=1"); //$NON-NLS-1$
		html.addTableRowStart();
		html.addTableCell("Status: "); //$NON-NLS-1$
		html.addTableCell(app == null ? "[ no app ]" : app.getStatusHTML(), "id='textStatus'"); //$NON-NLS-1$ //$NON-NLS-2$
		html.addTableRowEnd();
		html.addTableRowStart();
		html.addTableCell("Exit Code:: "); //$NON-NLS-1$
		html.addTableCell(app == null ? "[ no app ]" : "" + app.getExitCode(), "id='textExitCode'"); //$NON-NLS-1$ //$NON-NLS-2$
		html.addTableRowEnd();
		html.addTableRowStart();
		html.addTableCell("Error: "); //$NON-NLS-1$
		html.addTableCell(app == null ? "[ no app ]" : "" + (app.getError() == null ? "[/]" : ("<font color='red'>" + app.getError() + "</font>")), "id='errorDescription'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		html.addTableRowEnd();
		html.addTableRowStart();
		html.addTableCell("Input Length: "); //$NON-NLS-1$
		html.addTableCell(app == null ? "[ no app ]" : "" + app.getInputLength(), "id='textInputLength'"); //$NON-NLS-1$ //$NON-NLS-2$
		html.addTableRowEnd();
		html.addTableRowStart();
		html.addTableCell("Error Length: "); //$NON-NLS-1$
		html.addTableCell(app == null ? "[ no app ]" : "" + app.getErrorLength(), "id='textErrorLength'"); //$NON-NLS-1$ //$NON-NLS-2$
		html.addTableRowEnd();
		html.addTableEnd();

		html.addTableStart("border=1"); //$NON-NLS-1$
		html.addTableRowStart();
		html.addTableCell("Input:"); //$NON-NLS-1$
		// The lambdas choose which text stream getTextFromApp reads, with both limited to
		// displayMessageChars.
		html.addTableCell(ShowDetails.getTextFromApp(app, (a) -> a.getInputString(displayMessageChars)), "id='textInput'"); //$NON-NLS-1$
		html.addTableRowEnd();
		html.addTableRowStart();
		html.addTableCell("Error:"); //$NON-NLS-1$
		html.addTableCell(ShowDetails.getTextFromApp(app, (a) -> a.getErrorString(displayMessageChars)), "id='textError'"); //$NON-NLS-1$
		html.addTableRowEnd();
		html.addTableEnd();

		html.addTableStart("border=1"); //$NON-NLS-1$
		// Each entry of getStatuus is a status paired with its timestamp, rendered as a coloured
		// status and the time.
		if (app != null) for (final JcPair<EAppStatus, LocalDateTime> pair : app.getStatuus()) {
			html.addTableRow(pair.First.getHTML(), pair.Second + JcAppManager.NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		else {
			html.addTableRow("[ no app ]"); //$NON-NLS-1$
		}
		html.addTableEnd();

		// The port is looked up on every request, so the page always carries the WebSocket
		// server's current port.
		html.addScript(ShowDetails.SCRIPT.replace(ShowDetails.WEBSOCKET_PORT_ALIAS, "" + pComm.JcAppManager.getWebSocketServer().getLocalPort())); //$NON-NLS-1$
		// The UCORS calls come before and after the write, and the write happens between them.
		UCORS.setHeadersBeforeWrite(pComm);
		pComm.Exchange.Response.write_setOk_setHtml(html);
		UCORS.setHeadersAfterWrite(pComm);
		return true;
	}

	/**
	 * Returns "[ no app ]" for a null app and null when the selected text is null. Otherwise it
	 * escapes the text first, so that the markup added afterwards is not escaped again. It then
	 * turns line feeds into NEWLINE, spaces into &nbsp; and each tab into four &nbsp;. For
	 * example, "a", tab, "b <c>" becomes a&nbsp;&nbsp;&nbsp;&nbsp;b&nbsp;&lt;c&gt;.
	 */
	public static String getTextFromApp(final App pApp, final Function<App, String> pLambda) {
		if (pApp == null) return "[ no app ]"; //$NON-NLS-1$
		final String is = pLambda.apply(pApp);
		if (is == null) return null;
		return ShowDetails.escapeHtml(is).replace("\n", JcAppManager.NEWLINE).replace(" ", "&nbsp;").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;"); //$$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * & must be replaced first, or the ampersands of the later entities would be escaped again.
	 * For example, "<a&b>" becomes &lt;a&amp;b&gt;. Null passes through as null.
	 */
	public static String escapeHtml(final String pText) {
		if (pText == null) return null;
		return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
	}
}
