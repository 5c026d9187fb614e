/*
 * Tells whether a reflected field is static by testing its modifier bits.
 */
package jc.lib.lang.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class JcUField {

	private JcUField() {}

	public static boolean isStatic(final Field pField) {
		return Modifier.isStatic(pField.getModifiers());
	}

}
