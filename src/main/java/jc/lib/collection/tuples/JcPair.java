/*
 * Holds two values of possibly different types in final public fields, set once at construction.
 */
package jc.lib.collection.tuples;

public class JcPair<T, U> {

	public final T	First;
	public final U	Second;

	public JcPair(final T pFirst, final U pSecond) {
		First = pFirst;
		Second = pSecond;
	}

}
