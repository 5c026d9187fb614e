package jc.lib.java.lang.exceptions;

import java.io.PrintStream;

public class JcUThrowable {

	private JcUThrowable() {}

	/** Prints the throwable and its causes with only the frames of the package and its sub-packages; skipped runs show as "...". */
	public static void _printStackTrace_focused(final Throwable pThrowable, final Package pPackage, final PrintStream pStream) {
		final String prefix = pPackage == null ? "" : pPackage.getName() + "."; //$NON-NLS-1$ //$NON-NLS-2$
		for (Throwable t = pThrowable; t != null; t = t.getCause()) {
			pStream.println((t == pThrowable ? "" : "Caused by: ") + t); //$NON-NLS-1$ //$NON-NLS-2$
			boolean skipped = false;
			for (final StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith(prefix)) {
					pStream.println("\tat " + e); //$NON-NLS-1$
					skipped = false;
				} else if (!skipped) {
					pStream.println("\t..."); //$NON-NLS-1$
					skipped = true;
				}
			}
		}
	}

}
