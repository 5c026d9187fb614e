/*
 * Holds the settings that JcWebServerTemplate reads on top of the HTTP server settings it
 * inherits. The template serves static files from BaseDir, accepts only addresses under
 * HttpContextPath, and passes each request mapped to a servlet to WebHandlerLambda. Exceptions go
 * to WebErrorLambda, or to built-in error replies when that lambda is null.
 */
package jc.io.net.http.webserver.template;

import java.io.File;
import java.util.HashSet;

import jc.lib.io.net.webserver.servlets.logic.JcIServlet;
import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;
import jc.lib.io.textencoded.http.server3.util.JcHttpServer3Config;
import jc.lib.lang.lambdas.JcULambda;

public class JcWebServerConfig<TServlet extends JcIServlet> extends JcHttpServer3Config {

	/**
	 * AUTOMATIC scans for servlets starting from BaseSearchClass, MANUAL registers only
	 * ServletClasses, and MIXED does both, as the template checks.
	 */
	public static enum EServletDetectioMode {
		AUTOMATIC,
		MANUAL,
		MIXED
	};

	public File                                                                             BaseDir;
	/**
	 * Must be non-empty, or the template constructor throws IllegalArgumentException; a request
	 * path has to start with it to be served.
	 */
	public String                                                                           HttpContextPath;
	public Class<TServlet>                                                                  ServletClass;
	/**
	 * Receives the template, the exchange and the mapped servlet; its boolean result becomes the
	 * result of the exchange.
	 */
	public JcULambda.JcLambda_TUVrBool_Ex<JcWebServerTemplate<TServlet>, JcHttpExchange, TServlet> WebHandlerLambda;
	/**
	 * The servlet argument is null when the failure happens before the servlet lookup.
	 */
	public JcULambda.JcLambda_TUVW<JcWebServerTemplate<TServlet>, JcHttpExchange, TServlet, Throwable> WebErrorLambda;
	public EServletDetectioMode                                                             ServletDetectioMode = EServletDetectioMode.AUTOMATIC;
	public Class<?>                                                                         BaseSearchClass;
	/**
	 * Read only in MANUAL or MIXED mode.
	 */
	public HashSet<Class<?>>                                                                ServletClasses      = new HashSet<>();

	@Override
	public void print () {
		super.print();
		// BaseDir is dereferenced here, so print fails with a NullPointerException if it has not
		// been set.
		System.out.println( "\tBase Dir:\t\t[" + this.BaseDir.getAbsolutePath() + "]" );
		System.out.println( "\tHTTP Context:\t\t[" + this.HttpContextPath + "]" );
		System.out.println( "\tServlet Class:\t\t[" + this.ServletClass + "]" );
		System.out.println( "\tUse HTTP Defend0r:\t[" + this.UseDefend0r + "]" );
		System.out.println( "\tServlet Detection Mode:\t[" + this.ServletDetectioMode + "]" );
		System.out.println( "\tBase Search Class:\t[" + this.BaseSearchClass + "]" );
		System.out.println( "\tManually Defined Servlet Classes:" );
		for ( final Class<?> c : this.ServletClasses ) { //FIXME extract to array class
			System.out.println( "\t\t\t\t" + c.getName() );
		}
	}

}
