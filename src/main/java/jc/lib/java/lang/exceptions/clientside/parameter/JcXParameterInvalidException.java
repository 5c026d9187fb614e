package jc.lib.java.lang.exceptions.clientside.parameter;

import jc.lib.java.lang.exceptions.clientside.JcXClientSideException;

/** A request parameter is missing or invalid: 400 Bad Request. */
public class JcXParameterInvalidException extends JcXClientSideException {

	private static final long serialVersionUID = 1L;

	public JcXParameterInvalidException(final String pMessage) {
		super(pMessage);
	}

}
