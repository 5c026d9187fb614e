/*
 * Serves a static file from a base directory when the request path names one inside it.
 */
package jc.lib.io.textencoded.http.server3.util;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;

public class JcUHttpHandler {

	private JcUHttpHandler() {}

	/** @return true if the address names a file under the base directory, which is then sent */
	public static boolean handleDefaultFileRequest(final File pBaseDir, final JcHttpExchange pExchange) throws IOException {
		final File base = pBaseDir.getCanonicalFile();
		final File file = new File(base, pExchange.Request.getFileWithoutOptions()).getCanonicalFile();
		// Both paths are made canonical, so ".." and links are resolved before the prefix check. A
		// path that leaves the base, e.g. "/../x", returns false.
		if (!file.isFile() || !file.toPath().startsWith(base.toPath())) return false;

		// The type is guessed from the file name; an unknown type falls back to octet-stream.
		final String type = URLConnection.guessContentTypeFromName(file.getName());
		pExchange.Response.setHeaderKey("Content-Type", type == null ? "application/octet-stream" : type); //$NON-NLS-1$ //$NON-NLS-2$
		pExchange.Response.write(Files.readAllBytes(file.toPath()));
		return true;
	}

}
