package jc.lib.io;

import java.io.Closeable;
import java.io.IOException;

public class JcCloser {

	private JcCloser() {}

	/** Closes each one, ignoring nulls and what the closing throws. */
	public static void closeSilently(final Closeable... pCloseables) {
		for (final Closeable c : pCloseables) {
			try {
				if (c != null) c.close();
			} catch (final IOException e) { /* silently */ }
		}
	}

}
