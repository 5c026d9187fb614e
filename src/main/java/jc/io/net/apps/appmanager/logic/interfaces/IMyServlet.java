package jc.io.net.apps.appmanager.logic.interfaces;

import jc.io.net.apps.appmanager.logic.MyExchange;
import jc.lib.io.net.webserver.servlets.logic.JcIServlet;

public interface IMyServlet extends JcIServlet {

	/** @return true if request has been handled, false if handling is still required by target system!
	 * @throws Exception */
	boolean handleExchange(MyExchange pComm) throws Exception;

}
