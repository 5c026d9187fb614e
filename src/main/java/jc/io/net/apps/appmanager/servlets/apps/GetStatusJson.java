/*
 * Answers the polling requests of the details page with a JSON snapshot of one app. It reads
 * appName and displayMessageChars, resolves the app through the manager and writes its input and
 * error text, their lengths, its status as HTML, its client hint and its exit code. An unknown
 * name or a config without an app instance raises an exception rather than producing JSON.
 */
package jc.io.net.apps.appmanager.servlets.apps;

import jc.io.net.apps.appmanager.logic.App;
import jc.io.net.apps.appmanager.logic.AppConfig;
import jc.io.net.apps.appmanager.logic.MyExchange;
import jc.io.net.apps.appmanager.logic.interfaces.IMyServlet;
import jc.lib.io.net.webserver.servlets.annotation.JcAServletAddresses;
import jc.lib.io.textencoded.json.JcUJSON;
import jc.lib.java.lang.exceptions.clientside.parameter.JcXParameterInvalidException;
import jc.lib.java.lang.exceptions.clientside.parameter.others.JcXTooEarlyException;

@JcAServletAddresses("/apps/getStatusJson")
public class GetStatusJson implements IMyServlet {

	/** Generates the JSON with the current app state for the polling. */
	@Override
	public boolean handleExchange(final MyExchange pComm) throws Exception {
		if (pComm.ensureLoggedIn()) return true;

		// appName is read without a default, so each polling call must send it.
		final String appName = pComm.Exchange.Request.getParameters().getValue("appName").getString();
		// A missing parameter falls back to "5000". A value that toInt cannot parse also falls
		// back to 5000.
		final int displayMessageChars = pComm.Exchange.Request.getParameters().getValue("displayMessageChars", "" + ShowDetails.DISPLAY_MESSAGE_CHARS_DEFAULT).toInt(ShowDetails.DISPLAY_MESSAGE_CHARS_DEFAULT); // $NON-NLS-2$

		final AppConfig appConfig = pComm.JcAppManager.getAppConfig(appName);
		// Unknown names are reported as an invalid parameter, while a known config with no app yet
		// is reported as too early.
		if (appConfig == null) throw new JcXParameterInvalidException("Unknown app [" + appName + "]!"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		final App app = appConfig.getApp();
		if (app == null) throw new JcXTooEarlyException("No app started for [" + appName + "]!"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// The JSON is assembled by hand. String values are passed through JcUJSON.toJSON and
		// placed inside literal quotes, and numbers are written bare.
		final StringBuilder sb = new StringBuilder();
		sb.append("{\n"); //$NON-NLS-1$
		sb.append("\t\"input\": \"" + JcUJSON.toJSON(app.getInputString(displayMessageChars)) + "\",\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("\t\"error\": \"" + JcUJSON.toJSON(app.getErrorString(displayMessageChars)) + "\",\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("\t\"inputLength\": " + app.getInputLength() + ",\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("\t\"errorLength\": " + app.getErrorLength() + ",\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("\t\"status\": \"" + app.getStatusHTML() + "\",\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Gives the enum name STOP or RESUME taken from EAppStatus.ClientHint of the current
		// status.
		sb.append("\t\"hint\": \"" + app.getStatus().ClientHint + "\",\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// This is the last member, so it has no trailing comma and the object stays valid JSON.
		sb.append("\t\"exitCode\": " + app.getExitCode() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("}"); //$NON-NLS-1$
		pComm.Exchange.Response.write_OK_JSON(sb.toString());
		return true;
	}

}
