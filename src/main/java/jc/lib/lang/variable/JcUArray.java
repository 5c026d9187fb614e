/*
 * Searches an array linearly for an item, comparing with Objects.equals, so a null item matches a
 * null element and an empty array gives false.
 */
package jc.lib.lang.variable;

import java.util.Objects;

public class JcUArray {

	private JcUArray() {}

	public static <T> boolean _contains(final T[] pArray, final T pItem) {
		for (final T t : pArray) {
			if (Objects.equals(t, pItem)) return true;
		}
		return false;
	}

}
