package jc.lib.lang.string;

public class JcUString {

	private JcUString() {}

	/** Null sorts first. */
	public static int _compareTo(final String p1, final String p2, final boolean pCaseSensitive) {
		if (p1 == null || p2 == null) return p1 == p2 ? 0 : p1 == null ? -1 : 1;
		return pCaseSensitive ? p1.compareTo(p2) : p1.compareToIgnoreCase(p2);
	}

	/** @return true if the string holds more than whitespace */
	public static boolean _isValidString(final String pString) {
		return pString != null && !pString.isBlank();
	}

	public static int _length(final String pString) {
		return pString == null ? 0 : pString.length();
	}

	public static String[] _toLines(final String pString) {
		return pString.split("\r?\n"); //$NON-NLS-1$
	}

	public static String _trim(final String pString) {
		return pString == null ? null : pString.trim();
	}

	/** Removes every leading and trailing character that is one of the given chars. */
	public static String _trim(final String pString, final String pChars) {
		if (pString == null) return null;
		int start = 0;
		int end = pString.length();
		while (start < end && pChars.indexOf(pString.charAt(start)) >= 0) ++start;
		while (end > start && pChars.indexOf(pString.charAt(end - 1)) >= 0) --end;
		return pString.substring(start, end);
	}

}
