/*
 * Lists the lifecycle states of a managed app. Each state carries a display colour and a client
 * hint, which is RESUME for STARTING, RUNNING and WAITING_FOR_AUTOMATIC_RESTART and STOP for all
 * others. getHTML renders the state as coloured HTML text.
 */
package jc.io.net.apps.appmanager.logic.enums;

import java.awt.Color;

import jc.lib.gui.colors.JcUColor;

public enum EAppStatus {
	UNKNOWN(Color.RED, EAppClientHint.STOP),
	OFFLINE(Color.BLACK, EAppClientHint.STOP),
	STARTING(Color.BLUE, EAppClientHint.RESUME),
	RUNNING(Color.GREEN, EAppClientHint.RESUME),
	CLOSING(Color.CYAN, EAppClientHint.STOP),
	ERROR(Color.ORANGE, EAppClientHint.STOP),
	WAITING_FOR_AUTOMATIC_RESTART(Color.MAGENTA, EAppClientHint.RESUME),
	;

	public final Color Colour;
	public final EAppClientHint ClientHint;

	private EAppStatus(final Color pColor, final EAppClientHint pClientHint) {
		this.Colour = pColor;
		this.ClientHint = pClientHint;
	}

	public String getHTML() {
		// The text shown is the enum constant's name, for example RUNNING, wrapped in a font tag
		// whose colour comes from JcUColor.toHtmlColorString.
		return "<font color='" + JcUColor.toHtmlColorString(this.Colour) + "'>" + this + "</font>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
