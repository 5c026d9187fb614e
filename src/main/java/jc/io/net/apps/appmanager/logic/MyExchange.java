/*
 * Bundles one HTTP exchange with the manager, the web server and the session manager, so that a
 * servlet gets everything it needs through a single object. ensureLoggedIn checks the session and,
 * when there is no login, redirects the reply to the Login servlet.
 */
package jc.io.net.apps.appmanager.logic;

import jc.io.net.apps.appmanager.JcAppManager;
import jc.io.net.apps.appmanager.logic.interfaces.IMyServlet;
import jc.io.net.apps.appmanager.servlets.session.Login;
import jc.io.net.http.webserver.template.JcWebServerSessionManager;
import jc.io.net.http.webserver.template.JcWebServerTemplate;
import jc.lib.io.net.webserver.servlets.logic.JcIServlet;
import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;

public class MyExchange {

	public final JcHttpExchange Exchange;
	public final JcAppManager JcAppManager;
	public final JcWebServerTemplate<IMyServlet> WebServer;
	public final JcWebServerSessionManager<MyUser> SessionManager;

	public MyExchange(JcHttpExchange pExchange, JcAppManager pJcAppManager, JcWebServerTemplate<IMyServlet> pWebServer, JcWebServerSessionManager<MyUser> pSessionManager) {
		Exchange = pExchange;
		JcAppManager = pJcAppManager;
		WebServer = pWebServer;
		SessionManager = pSessionManager;
	}

	/**@return true, if the login screen has been redirected to. false, if already logged in*/
	public boolean ensureLoggedIn() throws InstantiationException, IllegalAccessException {
		// The caller should stop handling the request when this returns true, because the reply is
		// already set to a redirect.
		if (!SessionManager.isLoggedin(Exchange)) {
			Exchange.Response.setReplyCodeRedirectTo(JcIServlet.getLinkTo(Login.class));
			return true;
		}
		return false;
	}

}
