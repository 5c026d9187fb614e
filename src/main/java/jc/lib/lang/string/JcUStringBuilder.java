package jc.lib.lang.string;

public class JcUStringBuilder {

	private JcUStringBuilder() {}

	/** @return the newest pLimit characters at most, or null for no builder */
	public static String getLimitedString(final StringBuilder pStringBuilder, final int pLimit) {
		if (pStringBuilder == null) return null;
		return pStringBuilder.substring(Math.max(0, pStringBuilder.length() - pLimit));
	}

}
