/*
 * Serves a login page and checks the submitted password. A request without a password parameter
 * gets an HTML form that posts back to this servlet's own address, and a request with one goes to
 * handleLogin. handleLogin hashes the password and compares it to a fixed list of allowed hashes,
 * then opens a session and redirects to the Index servlet. main is a console helper that prints
 * the hash of a typed password, so a new value for that list can be produced.
 */
package jc.io.net.apps.appmanager.servlets.session;

import java.io.IOException;

import jc.io.net.apps.appmanager.logic.MyExchange;
import jc.io.net.apps.appmanager.logic.MyUser;
import jc.io.net.apps.appmanager.logic.interfaces.IMyServlet;
import jc.io.net.apps.appmanager.servlets.Index;
import jc.lib.format.html.JcHtmlBuilder;
import jc.lib.io.net.webserver.servlets.annotation.JcAServletAddresses;
import jc.lib.io.net.webserver.servlets.logic.JcIServlet;
import jc.lib.io.textencoded.hash.JcHasher;
import jc.lib.java.JcConsole;
import jc.lib.java.lang.exceptions.clientside.parameter.user.JcXInvalidPasswordException;
import jc.lib.lang.app.JcUApp;
import jc.lib.lang.variable.JcUArray;
import jc.lib.lang.variable.JcVariable;

@JcAServletAddresses ( "/session/login" )
public class Login implements IMyServlet {

	@Override
	public boolean handleExchange ( final MyExchange pComm ) throws Exception {
		// A null default makes a missing parameter come back as a null variable; that is what
		// separates a first visit from a form submission.
		final JcVariable passV = pComm.Exchange.Request.getParameters().getValue( "password", null );
		if ( passV.isNull() )
			return handleShowLoginMask( pComm );
		return handleLogin( pComm, passV.toString() );
	}

	private boolean handleShowLoginMask ( final MyExchange pComm ) throws InstantiationException, IllegalAccessException {
		final JcHtmlBuilder html = new JcHtmlBuilder();
		// The form targets this servlet itself, so the submitted password arrives back in
		// handleExchange with the parameter set.
		html.addFormStart( JcIServlet.getLinkTo( getClass() ), JcHtmlBuilder.EFormSubmitType.POST ); //FIXME POST??

		html.addH1( JcUApp.getDefaultDialogTitle() );
		html.addText( "Username: " ).addInput_Text( "username", "" ).addBR();
		html.addText( "Password: " ).addInput_Password( "password", "" ).addBR();

		html.addInput_Submit( "Login" );

		html.addFormEnd();

		pComm.Exchange.Response.write( html.toString() );
		return true;
	}

	private static boolean handleLogin ( final MyExchange pComm, final String pPassword ) throws InstantiationException, IllegalAccessException, IOException {
		final String hash = hashPassword( pPassword );

		System.out.println( "Login attempt" );

		// Only hashes are compared, never the plain password; a value printed by main can be added
		// to this array to allow another password.
		final String[] allowedHashes = new String[] { "90b4b84b9c8eed2c059b8f1008ccc4ff1aff8857", };

		// A mismatch throws before SessionManager.login runs, so a failed attempt never creates a
		// session.
		if ( !JcUArray._contains( allowedHashes, hash ) )
			throw new JcXInvalidPasswordException( "Password invalid!" );

		// Each successful login stores a new MyUser under a fresh session id and sets that id as a
		// cookie on the response.
		pComm.SessionManager.login( pComm.Exchange.Request, pComm.Exchange.Response, new MyUser() );

		pComm.Exchange.Response.acceptAndRedirect( "Login Success!", JcIServlet.getLinkTo( Index.class ), null, "Login Success!" );

		return true;
	}

	private static String hashPassword ( final String pPassword ) {
		return JcHasher.hashPassword( pPassword, "kittenPM" );
	}

	// Uses the same second argument as hashPassword; if the two differed, the printed hash would
	// never match at login.
	public static void main ( final String[] args ) throws IOException {
		final String pw = JcConsole.readLine( "Please enter password:> " );
		final String hash = JcHasher.hashPassword( pw, "kittenPM" );
		System.out.println( "Pasword hash is: " + hash );
	}
}
