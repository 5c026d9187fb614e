/*
 * Counts as an invalid parameter, but reports HTTP 401 instead of the inherited 400.
 */
package jc.lib.java.lang.exceptions.clientside.parameter.user;

import jc.lib.java.lang.exceptions.clientside.parameter.JcXParameterInvalidException;

/** The password is wrong: 401 Unauthorized. */
public class JcXInvalidPasswordException extends JcXParameterInvalidException {

	private static final long serialVersionUID = 1L;

	public JcXInvalidPasswordException(final String pMessage) {
		super(pMessage);
	}

	@Override
	public int getHttpErrorCode() {
		return 401;
	}

}
