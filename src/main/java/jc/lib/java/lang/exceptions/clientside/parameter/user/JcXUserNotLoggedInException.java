package jc.lib.java.lang.exceptions.clientside.parameter.user;

import jc.lib.java.lang.exceptions.clientside.parameter.JcXParameterInvalidException;

/** No user is logged in for the session: 401 Unauthorized. */
public class JcXUserNotLoggedInException extends JcXParameterInvalidException {

	private static final long serialVersionUID = 1L;

	public JcXUserNotLoggedInException() {
		super("User not logged in!"); //$NON-NLS-1$
	}

	@Override
	public int getHttpErrorCode() {
		return 401;
	}

}
