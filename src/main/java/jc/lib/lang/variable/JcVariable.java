/*
 * Holds one string that may be null and converts it on request, giving the caller's default when
 * it cannot be read as a number.
 */
package jc.lib.lang.variable;

/** A value that may be null, with conversions. */
public class JcVariable {

	private final String mValue;

	public JcVariable(final String pValue) {
		mValue = pValue;
	}

	public boolean isNull() {
		return mValue == null;
	}

	public String getString() {
		return mValue;
	}

	public int toInt(final int pDefault) {
		try {
			// Spaces around the value are trimmed first, so " 42 " gives 42; a null value throws
			// NullPointerException here and "4x" throws NumberFormatException, and both end in
			// pDefault.
			return Integer.parseInt(mValue.trim());
		} catch (final NullPointerException | NumberFormatException e) {
			return pDefault;
		}
	}

	@Override
	public String toString() {
		// String.valueOf prints a null value as "null" instead of throwing.
		return String.valueOf(mValue);
	}

}
