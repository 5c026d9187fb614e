package jc.lib.java.lang.exceptions.clientside.parameter.others;

import jc.lib.java.lang.exceptions.clientside.parameter.JcXParameterInvalidException;

/** What is asked for is not there yet: 425 Too Early. */
public class JcXTooEarlyException extends JcXParameterInvalidException {

	private static final long serialVersionUID = 1L;

	public JcXTooEarlyException(final String pMessage) {
		super(pMessage);
	}

	@Override
	public int getHttpErrorCode() {
		return 425;
	}

}
