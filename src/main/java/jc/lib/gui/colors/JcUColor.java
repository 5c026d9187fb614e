package jc.lib.gui.colors;

import java.awt.Color;

public class JcUColor {

	private JcUColor() {}

	/** @return the colour as "#rrggbb" */
	public static String toHtmlColorString(final Color pColor) {
		return String.format("#%02x%02x%02x", pColor.getRed(), pColor.getGreen(), pColor.getBlue()); //$NON-NLS-1$
	}

}
