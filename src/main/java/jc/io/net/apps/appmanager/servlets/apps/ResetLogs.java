/*
 * Clears the stored logs of the app named by the appName parameter, then redirects to that app's
 * details page with the default character count.
 */
package jc.io.net.apps.appmanager.servlets.apps;

import jc.io.net.apps.appmanager.logic.AppConfig;
import jc.io.net.apps.appmanager.logic.MyExchange;
import jc.io.net.apps.appmanager.logic.interfaces.IMyServlet;
import jc.lib.io.net.webserver.servlets.annotation.JcAServletAddresses;
import jc.lib.io.net.webserver.servlets.logic.JcIServlet;

@JcAServletAddresses("/apps/resetLogs")
public class ResetLogs implements IMyServlet {

	@Override
	public boolean handleExchange(final MyExchange pComm) throws Exception {
		if (pComm.ensureLoggedIn()) return true;

		final String appName = pComm.Exchange.Request.getParameters().getValue("appName").getString(); //$NON-NLS-1$

		final AppConfig appConfig = pComm.JcAppManager.getAppConfig(appName);
		// An unknown name is ignored silently; the redirect still happens, and ShowDetails then
		// reports that no app with that name was found.
		if (appConfig != null) appConfig.cleanLogs();

		// The name is appended to the query unencoded, exactly as it was received.
		pComm.Exchange.Response.setReplyCodeRedirectTo(JcIServlet.getLinkTo(ShowDetails.class, "appName=" + appName, "displayMessageChars=" + ShowDetails.DISPLAY_MESSAGE_CHARS_DEFAULT)); //$NON-NLS-1$ //$NON-NLS-2$
		return true;
	}

}
