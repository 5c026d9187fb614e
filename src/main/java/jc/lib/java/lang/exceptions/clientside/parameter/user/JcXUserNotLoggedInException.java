package jc.lib.java.lang.exceptions.clientside.parameter.user;

/** No user is logged in for the session: 401 Unauthorized. */
public class JcXUserNotLoggedInException extends JcXInvalidPasswordException {

	private static final long serialVersionUID = 1L;

	public JcXUserNotLoggedInException() {
		super("User not logged in!"); //$NON-NLS-1$
	}

}
