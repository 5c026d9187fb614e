/*
 * Reads an incoming request: its URI and path, the parameters from the query string and a
 * form-encoded body, and its cookies. Parameters are parsed on the first getParameters call and
 * then cached, because the body stream can be read only once.
 */
package jc.lib.io.textencoded.http.server3.exchange.request;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;

import jc.lib.lang.variable.JcVariable;

public class JcHttpRequest {

	private final HttpExchange	mExchange;
	/**
	 * Null until getParameters first runs; afterwards the same object is returned.
	 */
	private Parameters			mParameters;

	public JcHttpRequest(final HttpExchange pExchange) {
		mExchange = pExchange;
	}

	public URI getURI() {
		return mExchange.getRequestURI();
	}

	/** @return the decoded path, without the "?..." options */
	public String getFileWithoutOptions() {
		// getPath decodes escapes, e.g. "/a%20b?x=1" gives "/a b".
		return getURI().getPath();
	}

	/** The query string's parameters, then those of a form-encoded POST body. */
	public synchronized Parameters getParameters() throws IOException {
		// The method is synchronized, so two threads asking at once cannot both consume the body.
		if (mParameters == null) {
			final Parameters params = new Parameters();
			// The raw query is used so that '&' and '=' encoded inside values survive the split;
			// each part is decoded in parse.
			params.parse(getURI().getRawQuery());
			final String contentType = mExchange.getRequestHeaders().getFirst("Content-Type"); //$NON-NLS-1$
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) { //$NON-NLS-1$
				// Body pairs are parsed after the query, so a name present in both keeps the
				// body's value.
				params.parse(new String(mExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
			mParameters = params;
		}
		return mParameters;
	}

	public Cookie getCookie() {
		final Cookie ret = new Cookie();
		// A missing Cookie header yields an empty list. Pairs without '=' are dropped and values
		// are kept undecoded, e.g. "sid=42; theme" stores only sid=42.
		for (final String header : mExchange.getRequestHeaders().getOrDefault("Cookie", List.of())) { //$NON-NLS-1$
			for (final String pair : header.split(";")) { //$NON-NLS-1$
				final String[] kv = pair.trim().split("=", 2); //$NON-NLS-1$
				if (kv.length == 2) ret.mValues.put(kv[0], kv[1]);
			}
		}
		return ret;
	}

	public static class Parameters {
		private final HashMap<String, String> mValues = new HashMap<>();

		void parse(final String pEncoded) {
			if (pEncoded == null || pEncoded.isEmpty()) return;
			for (final String pair : pEncoded.split("&")) { //$NON-NLS-1$
				final String[] kv = pair.split("=", 2); //$NON-NLS-1$
				// A split limit of 2 keeps further '=' inside the value. Pairs without '=' get "",
				// e.g. "a=1&b&c=x%20y" gives a="1", b="", c="x y".
				mValues.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8)); //$NON-NLS-1$
			}
		}

		/** @return the value; holds null if the parameter is absent */
		public JcVariable getValue(final String pName) {
			return getValue(pName, null);
		}

		public JcVariable getValue(final String pName, final String pDefault) {
			return new JcVariable(mValues.getOrDefault(pName, pDefault));
		}
	}

	public static class Cookie {
		private final HashMap<String, String> mValues = new HashMap<>();

		/** @return the cookie's value as number, or null if absent or not a number */
		public Long getSessionId(final String pTag) {
			try {
				// An absent tag passes null, which Long.valueOf also rejects with
				// NumberFormatException, so both cases return null.
				return Long.valueOf(mValues.get(pTag));
			} catch (final NumberFormatException e) {
				return null;
			}
		}
	}

}
