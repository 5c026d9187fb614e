/*
 * Reads a whole UTF-8 text file into an array of its lines, without line terminators.
 */
package jc.lib.lang;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class JcUFileIO {

	private JcUFileIO() {}

	public static String[] readLines(final File pFile) throws IOException {
		return Files.readAllLines(pFile.toPath(), StandardCharsets.UTF_8).toArray(new String[0]);
	}

}
