package jc.lib.java;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class JcConsole {

	private JcConsole() {}

	/** Prints the prompt, then reads one line from the console, or from standard input where there is no console. */
	public static String readLine(final String pPrompt) throws IOException {
		if (System.console() != null) return System.console().readLine("%s", pPrompt); //$NON-NLS-1$
		System.out.print(pPrompt);
		System.out.flush();
		return new BufferedReader(new InputStreamReader(System.in)).readLine();
	}

}
