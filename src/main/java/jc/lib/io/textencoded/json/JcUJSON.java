package jc.lib.io.textencoded.json;

public class JcUJSON {

	private JcUJSON() {}

	/** @return the text escaped for the inside of a JSON string literal; null gives the empty string */
	public static String toJSON(final String pText) {
		if (pText == null) return ""; //$NON-NLS-1$
		final StringBuilder sb = new StringBuilder(pText.length() + 16);
		for (final char c : pText.toCharArray()) {
			switch (c) {
				case '"': sb.append("\\\""); break; //$NON-NLS-1$
				case '\\': sb.append("\\\\"); break; //$NON-NLS-1$
				case '\n': sb.append("\\n"); break; //$NON-NLS-1$
				case '\r': sb.append("\\r"); break; //$NON-NLS-1$
				case '\t': sb.append("\\t"); break; //$NON-NLS-1$
				default:
					if (c < 0x20) sb.append(String.format("\\u%04x", Integer.valueOf(c))); //$NON-NLS-1$
					else sb.append(c);
			}
		}
		return sb.toString();
	}

}
