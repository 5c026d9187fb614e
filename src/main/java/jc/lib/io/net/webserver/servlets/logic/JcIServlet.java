package jc.lib.io.net.webserver.servlets.logic;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import jc.lib.io.net.webserver.servlets.annotation.JcAServletAddresses;

/** A servlet: a class whose addresses are given by {@link JcAServletAddresses}. */
public interface JcIServlet {

	/** @return the servlet's first address, then the "name=value" parameters as "?a=b&c=d", values URL-encoded */
	static String getLinkTo(final Class<?> pServletClass, final String... pParams) throws InstantiationException, IllegalAccessException {
		final JcAServletAddresses addresses = pServletClass.getAnnotation(JcAServletAddresses.class);
		if (addresses == null || addresses.value().length < 1) throw new InstantiationException("No address for " + pServletClass); //$NON-NLS-1$
		final StringBuilder sb = new StringBuilder(addresses.value()[0]);
		for (int i = 0; i < pParams.length; i++) {
			final String[] kv = pParams[i].split("=", 2); //$NON-NLS-1$
			sb.append(i == 0 ? '?' : '&').append(kv[0]);
			if (kv.length > 1) sb.append('=').append(URLEncoder.encode(kv[1], StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	static String createAnchorTo2(final Class<?> pServletClass, final String pText, final String... pParams) throws InstantiationException, IllegalAccessException {
		return "<a href='" + getLinkTo(pServletClass, pParams) + "'>" + pText + "</a>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
