/*
 * Resolves charset names to Charset objects, accepting loose spellings, and caches every answer in
 * a lazily created static map. resolve looks the name up in the cache first as given and then in
 * its canonicalizeName form. Only if both miss does it scan all available charsets, comparing
 * canonical forms. Hits and misses are both stored under the raw and the canonical name, misses as
 * null. On later calls, defaultIfAsked turns a cached null into the platform default when the
 * caller requests it.
 */
package jc.lib.io.encoding;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.Map;

import jc.lib.lang.string.JcUString;

public class JcUCharset {

	private JcUCharset(){}
	
	
	
	/**
	 * Sentinel for getOrDefault, so an absent key can be told apart from a key mapped to null;
	 * resolve compares against it by identity and never stores it.
	 */
	public static final Charset INVALID_CHARSET = new Charset("invalid", null) {
		
		@Override
		public CharsetEncoder newEncoder() {
			return null;
		}
		
		@Override
		public CharsetDecoder newDecoder() {
			return null;
		}
		
		@Override
		public boolean contains(Charset pCs) {
			return false;
		}
	};

	private static HashMap<String, Charset> sFoundCharsets;

	/**
	 * Creates the map on first use; every cache read and write in this class goes through here.
	 */
	private static HashMap<String, Charset> getFoundCharsets() {
		if (sFoundCharsets == null) {
			sFoundCharsets = new HashMap<>();
		}
		return sFoundCharsets;
	}

	public static Charset resolve(String pCharsetName, boolean pReturnDefaultCharset, boolean pPrintAvailableCharsets) {
		{
			// INVALID_CHARSET is only a sentinel for "not cached"; a cached null (failed lookup)
			// becomes the default charset here if this caller asks for it.
			Charset cachedCharset = getFoundCharsets().getOrDefault(pCharsetName, INVALID_CHARSET);
			if (cachedCharset != INVALID_CHARSET) {
				return defaultIfAsked(cachedCharset, pReturnDefaultCharset);
			}
		}

		final String canonicalCharsetName = canonicalizeName(pCharsetName);
		{
			Charset canonicalCachedCharset = getFoundCharsets().getOrDefault(canonicalCharsetName, INVALID_CHARSET);
			if (canonicalCachedCharset != INVALID_CHARSET) {
				return defaultIfAsked(canonicalCachedCharset, pReturnDefaultCharset);
			}
		}

		// Example: a request for "utf_8" canonicalizes to "utf_8", and the available name "UTF-8"
		// gives the same form after lower-casing and turning dashes into underscores, so they
		// match.
		for (Map.Entry<String, Charset> entry : Charset.availableCharsets().entrySet()) {
			final String entryCanonicalName = canonicalizeName(entry.getKey());
			if (entryCanonicalName.equals(canonicalCharsetName)) {
				// Stored under both keys, so a repeat call with either spelling returns from the
				// first cache check without scanning.
				getFoundCharsets().put(canonicalCharsetName, entry.getValue());
				getFoundCharsets().put(pCharsetName, entry.getValue());
				return entry.getValue();
			}
		}

		if (pPrintAvailableCharsets) {
			System.err.println("Error: Cannot find charset by name [" + pCharsetName + "]!");
			System.err.println("Available Charsets:");
			for (Map.Entry<String, Charset> entry : Charset.availableCharsets().entrySet()) {
				System.err.println("\t" + entry.getKey() + " -> " + entry.getValue());
			}
		}

		final Charset resultCharset = pReturnDefaultCharset ? Charset.defaultCharset() : null;
		// Misses are cached too, as null, so the charset list is scanned and printed only once per
		// name; each later call gets the default charset or null as it asks.
		getFoundCharsets().put(canonicalCharsetName, null);
		getFoundCharsets().put(pCharsetName, null);
		return resultCharset;
	}

	/**
	 * A null cache entry marks an earlier miss; non-null cached charsets are returned unchanged
	 * whatever the flag.
	 */
	private static Charset defaultIfAsked(Charset pCachedCharset, boolean pReturnDefaultCharset) {
		return pCachedCharset == null && pReturnDefaultCharset ? Charset.defaultCharset() : pCachedCharset;
	}

	/**
	 * A null name comes back as null, so resolve(null, ...) finds no match and caches a miss under
	 * the null key.
	 */
	public static String canonicalizeName(String pCharsetName) {
		if(pCharsetName == null) {
			return pCharsetName;
		}
		String csn =pCharsetName.trim();
		csn=JcUString._trim(csn,"'");  //$NON-NLS-1$
		csn=JcUString._trim(csn,"\"");  //$NON-NLS-1$
		// Lower-casing uses the default locale; dashes become underscores and spaces are dropped,
		// so "ISO-8859-1" and "iso_8859_1" compare equal.
		return csn.toLowerCase().replace("-", "_").replace(" ", "");
	}
	
}
