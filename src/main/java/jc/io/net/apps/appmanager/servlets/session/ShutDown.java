/*
 * Shuts down, for a logged-in request, every managed app not marked KeepOnShutdown, then waits
 * half a second and ends the JVM.
 */
package jc.io.net.apps.appmanager.servlets.session;

import jc.io.net.apps.appmanager.JcAppManager;
import jc.io.net.apps.appmanager.logic.App;
import jc.io.net.apps.appmanager.logic.AppConfig;
import jc.io.net.apps.appmanager.logic.MyExchange;
import jc.io.net.apps.appmanager.logic.interfaces.IMyServlet;
import jc.lib.io.net.webserver.servlets.annotation.JcAServletAddresses;
import jc.lib.lang.thread.JcUThread;
import jc.lib.lang.variable.injection.JcInject;

@JcAServletAddresses ( "/session/shutdown" )
public class ShutDown implements IMyServlet {

	// Left null here; handleExchange dereferences it, so it must be set through @JcInject before a
	// request arrives.
	@JcInject
	private final JcAppManager mAppManager = null;

	@Override
	public boolean handleExchange ( final MyExchange pComm ) throws Exception {

		// A true result ends handling at once, and no app is touched.
		if ( pComm.ensureLoggedIn() )
			return true;

		for ( final AppConfig appConfig : this.mAppManager.getAppsConfigs() ) {
			if ( appConfig.KeepOnShutdown )
				continue;
			final App app = appConfig.getApp();
			if ( app != null )
				app.shutdown();
		}

		// The 500 ms pause comes before System.exit so the shutdown calls above get a moment to
		// proceed.
		JcUThread.sleep( 500 );
		System.exit( 0 );
		return true;
	}

}
