/*
 * Enumerates HTTP header keys, each with the exact name sent.
 */
package jc.lib.io.textencoded.http.enums;

public enum JcEHttpHeaderKey {
	ACCESS_CONTROL_ALLOW_ORIGIN("Access-Control-Allow-Origin"), //$NON-NLS-1$
	;

	public final String Name;

	private JcEHttpHeaderKey(final String pName) {
		Name = pName;
	}
}
