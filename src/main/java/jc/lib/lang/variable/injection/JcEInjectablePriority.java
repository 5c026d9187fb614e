package jc.lib.lang.variable.injection;

/** Lowest first: a registration replaces another only with a higher priority. */
public enum JcEInjectablePriority {
	NONE, LOW, MEDIUM, HIGH;

	public boolean isHigherThan(final JcEInjectablePriority pOther) {
		return compareTo(pOther) > 0;
	}
}
