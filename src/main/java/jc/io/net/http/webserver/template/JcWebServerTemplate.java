/*
 * Wraps a JcHttpServer3 so each request under the configured context path is routed to a servlet
 * class or to a static file. The constructor checks the config, sets its own handler and error
 * lambdas on it, builds the server, registers servlets according to the detection mode, and starts
 * the server last. handleExchange tries a servlet mapping, then a file from the base directory,
 * then a 404 page. Exceptions go to the configured error lambda, or else become an HTTP error
 * reply and a stack trace.
 */
package jc.io.net.http.webserver.template;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import jc.lib.format.html.JcHtmlBuilder;
import jc.lib.io.net.webserver.servlets.JcServletsManager;
import jc.lib.io.net.webserver.servlets.logic.JcIServlet;
import jc.lib.io.textencoded.http.server3.JcHttpServer3;
import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;
import jc.lib.io.textencoded.http.server3.util.JcUHttpHandler;
import jc.lib.java.lang.exceptions.io.http.JcIHttpException;
import jc.lib.lang.lambdas.JcULambda;

@SuppressWarnings ( "rawtypes" )
public class JcWebServerTemplate<TServlet extends JcIServlet> {

	private final JcServletsManager<TServlet>                                                mServletManager;
	private final File                                                                       mBaseDir;
	private final String                                                                     mHttpContextPath;
	private final JcHttpServer3                                                              mHttpServer;
	private final JcWebServerConfig<TServlet>                                                mConfig;

	private final JcULambda.JcLambda_TUVrBool_Ex<JcWebServerTemplate<TServlet>, JcHttpExchange, TServlet>   mHandlerLambda;
	private final JcULambda.JcLambda_TUVW<JcWebServerTemplate<TServlet>, JcHttpExchange, TServlet, Throwable> mErrorLambda;

	// The server starts at the end of this constructor, so building the object also starts
	// serving.
	public JcWebServerTemplate ( final JcWebServerConfig<TServlet> pConfig ) throws ClassNotFoundException, IOException, URISyntaxException {
		this.mConfig = pConfig;
		this.mHandlerLambda = pConfig.WebHandlerLambda;
		this.mErrorLambda = pConfig.WebErrorLambda;

		this.mServletManager = new JcServletsManager<>( pConfig.ServletClass );

		this.mBaseDir = pConfig.BaseDir;
		// Both checks throw FileNotFoundException, so a missing path and a plain file are rejected
		// before anything is started.
		if ( !this.mBaseDir.exists() )
			throw new FileNotFoundException( "Dir [" + this.mBaseDir + "] does not exist!" ); //$NON-NLS-1$ //$NON-NLS-2$

		if ( !this.mBaseDir.isDirectory() )
			throw new FileNotFoundException( "[" + this.mBaseDir + "] is not a directory!" ); //$NON-NLS-1$ //$NON-NLS-2$

		this.mHttpContextPath = pConfig.HttpContextPath;
		if ( this.mHttpContextPath == null || this.mHttpContextPath.length() < 1 )
			throw new IllegalArgumentException( "No context path given!" ); //$NON-NLS-1$

		// These are set on pConfig before it is handed to JcHttpServer3, so the config the server
		// receives already points back to this template.
		pConfig.HttpHandlerLambda = ( e ) -> handleExchange( e );
		pConfig.HttpErrorLambda = ( x, e ) -> handleException( e );
		this.mHttpServer = new JcHttpServer3( pConfig );

		// Manual classes are registered before the automatic scan, and both are done before
		// start(), so no request is served before the servlet map is filled.
		addManualServletClasses( pConfig );

		if ( pConfig.ServletDetectioMode == JcWebServerConfig.EServletDetectioMode.AUTOMATIC || pConfig.ServletDetectioMode == JcWebServerConfig.EServletDetectioMode.MIXED )
			this.mServletManager.findServlets( pConfig.BaseSearchClass );

		this.mHttpServer.start();

	}

	public File getBaseDir () {
		return this.mBaseDir;
	}

	public HashMap<String, Class<TServlet>> getAddress2ServletMap () {
		return this.mServletManager.getAddress2ServletMap();
	}

	// Rebuilds the map from scratch: first clear, then manual classes, then a scan.
	public void resetServlets () throws ClassNotFoundException, IOException, URISyntaxException {
		this.mServletManager.clear();
		addManualServletClasses( this.mConfig );
		this.mServletManager.findServlets();
	}

	private void addManualServletClasses ( final JcWebServerConfig<TServlet> pConfig ) {
		if ( pConfig.ServletDetectioMode == JcWebServerConfig.EServletDetectioMode.MANUAL || pConfig.ServletDetectioMode == JcWebServerConfig.EServletDetectioMode.MIXED )
			this.mServletManager.addServletClasses( pConfig.ServletClasses ); //FIXME HashSet is bad for these kind of jobs
	}

	public JcHttpServer3 getHttpServer () { return this.mHttpServer; }

	private boolean handleExchange ( final JcHttpExchange pExchange ) {
		TServlet servlet = null;

		try {
			// Query options are left out, so "/app/list?x=1" is matched as "/app/list".
			final String address = pExchange.Request.getFileWithoutOptions();

			// For example, with the context "/app", a request for "/other" gets a 404 here and is
			// never looked up as a servlet or a file.
			if ( !address.startsWith( this.mHttpContextPath ) ) {
				pExchange.Response.setReplyCodeNotFound( "Address [" + escapeHtml( address ) + "] is not within this server's HTTP context [" + this.mHttpContextPath + "]!" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return false;
			}

			servlet = this.mServletManager.getServletInstace( address );

			// Servlet replies are marked not cacheable, and the handler lambda's result is
			// returned directly.
			if ( servlet != null ) {
				pExchange.Response.setNoCaching();
				return this.mHandlerLambda.run( this, pExchange, servlet );

			}
			//Handle static files if no servlet mapped to address
			final boolean done = JcUHttpHandler.handleDefaultFileRequest( getBaseDir(), pExchange );
			if ( done )
				return done;
			System.out.println( "KittenHandler.handleRequest() UNKNOWN: " + address );

			// The request address is escaped before it goes into this HTML page, so markup in the
			// path shows as text.
			final JcHtmlBuilder html = new JcHtmlBuilder();
			html.addH3( "Got request @" + System.currentTimeMillis() );
			final String addressText = escapeHtml( address );
			html.addH3( "File: " + addressText );
			html.addH3( "vhost: " + this.mHttpContextPath );
			html.addRed( "File cannot be found: " + addressText );

			pExchange.Response.setReplyCodeNotFound( html.toString() );
			return false;
		}
		catch ( final Exception e ) {
			// servlet is declared outside the try, so the lambda gets the servlet if the lookup
			// finished and null otherwise.
			if ( this.mErrorLambda != null )
				this.mErrorLambda.run( this, pExchange, servlet, e );
			else {
				// Exceptions that carry an HTTP code reply with that code, and all others get an
				// unknown-error reply with the exception message.
				if ( e instanceof JcIHttpException ) {
					final int code = ( (JcIHttpException)e ).getHttpErrorCode();
					pExchange.Response.setReplyCode( code, e.getLocalizedMessage() );
				}
				else {
					pExchange.Response.setReplyCodeUnknownError( e.getLocalizedMessage() );
				}
				handleException( e );
			}
		}
		// Reached only after an exception, so every failure reports the exchange as not handled.
		return false;
	}

	// Replaces the five HTML special characters, so "<a href='x'>" becomes "&lt;a
	// href=&#39;x&#39;&gt;"; null is returned as null.
	private static String escapeHtml ( final String pText ) {
		if ( pText == null )
			return null;
		// The extra 16 chars give room for a few replacements before the builder has to grow.
		final StringBuilder sb = new StringBuilder( pText.length() + 16 );
		for ( int i = 0; i < pText.length(); i++ ) {
			final char c = pText.charAt( i );
			switch ( c ) {
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&#39;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}

	// Serves both as the server's error lambda and as the fallback in handleExchange, and only
	// logs to stderr.
	private static void handleException ( final Throwable pException ) {
		System.err.println( "JcProjectManager.handleException()" ); //$NON-NLS-1$
		pException.printStackTrace();
	}

}
