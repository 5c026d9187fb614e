/*
 * Release states an app's info annotation can name; one state is defined.
 */
package jc.lib.lang.app;

public enum JcEAppReleaseState {
	RELEASE_CANDIDATE
}
