/*
 * Two client-side hints that each app status maps to: STOP or RESUME.
 */
package jc.io.net.apps.appmanager.logic.enums;

public enum EAppClientHint {
	STOP, RESUME
}
