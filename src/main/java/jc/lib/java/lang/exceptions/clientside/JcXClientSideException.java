/*
 * Base IOException for client errors, reporting HTTP 400; subclasses override getHttpErrorCode for
 * more specific codes.
 */
package jc.lib.java.lang.exceptions.clientside;

import java.io.IOException;

import jc.lib.java.lang.exceptions.io.http.JcIHttpException;

/** The client sent something wrong: 400 Bad Request. */
public class JcXClientSideException extends IOException implements JcIHttpException {

	private static final long serialVersionUID = 1L;

	public JcXClientSideException(final String pMessage) {
		super(pMessage);
	}

	@Override
	public int getHttpErrorCode() {
		return 400;
	}

}
