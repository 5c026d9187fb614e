/*
 * After the login check, reloads the app configurations through the manager and redirects the
 * browser to the Index page.
 */
package jc.io.net.apps.appmanager.servlets.apps;

import jc.io.net.apps.appmanager.logic.MyExchange;
import jc.io.net.apps.appmanager.logic.interfaces.IMyServlet;
import jc.io.net.apps.appmanager.servlets.Index;
import jc.lib.io.net.webserver.servlets.annotation.JcAServletAddresses;
import jc.lib.io.net.webserver.servlets.logic.JcIServlet;

@JcAServletAddresses("/apps/reload")
public class ReloadApps implements IMyServlet {

	@Override
	public boolean handleExchange(final MyExchange pComm) throws Exception {
		if (pComm.ensureLoggedIn()) return true;

		// Done before the redirect, so the list that follows already shows the reloaded configs.
		pComm.JcAppManager.loadAppConfigs();

		pComm.Exchange.Response.setReplyCodeRedirectTo(JcIServlet.getLinkTo(Index.class));
		return true;
	}

}
