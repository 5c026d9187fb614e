/*
 * Performs the connection's request by asking for its reply code. If asked, it reads the reply
 * body as UTF-8, and it disconnects in every case, even when reading throws.
 */
package jc.lib.io.net.messaging.telegram.entities;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/** Performs the request of the connection and keeps its reply code and, if asked for, its body. */
public class JcTelegramResponse {

	public final int		ResponseCode;
	private final String	mResponse;

	public JcTelegramResponse(final HttpURLConnection pConnection, final boolean pReadResponseText) throws IOException {
		try {
			ResponseCode = pConnection.getResponseCode();
			String response = null;
			if (pReadResponseText) {
				// For codes of 400 and above the body sits in the error stream, which can be null,
				// hence the check before reading.
				try (InputStream is = ResponseCode < 400 ? pConnection.getInputStream() : pConnection.getErrorStream()) {
					if (is != null) response = new String(is.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
			mResponse = response;
		} finally {
			pConnection.disconnect();
		}
	}

	public String getResponse() {
		return mResponse;
	}

}
