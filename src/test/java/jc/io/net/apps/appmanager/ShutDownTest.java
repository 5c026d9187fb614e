/*
 * Checks that the shutdown page ends the whole program. A child JVM runs main, which starts the
 * shared server with two autostart apps whose scripts write their process ids to files, then
 * prints a READY line with the HTTP port and base directory. The test reads that line, finds both
 * processes from their pid files, requests /session/shutdown and expects exit code 0, the plain
 * app's process gone and the KEEPONSHUTDOWN app's process still alive.
 */
package jc.io.net.apps.appmanager;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Shutting down exits the JVM, so it runs in a child JVM started by {@link #main(String[])}. */
class ShutDownTest {

	public static void main(final String[] args) throws Exception {
		TestServer.get();
		// $$ is the shell's pid, and exec lets sleep replace the shell, so the file holds the pid
		// of the app's running process.
		TestServer.app("stopped", 1000, "echo $$ > stopped.pid; exec sleep 60", "AUTOSTART");
		TestServer.app("kept", 1000, "echo $$ > kept.pid; exec sleep 60", "AUTOSTART", "KEEPONSHUTDOWN");
		System.out.println("READY " + TestServer.HttpPort + " " + TestServer.Dir);
	}

	private static ProcessHandle pid(final File pDir, final String pName) throws Exception {
		final File file = new File(pDir, pName + ".pid");
		// Waits until the script has written the file, since the app starts asynchronously.
		TestServer.waitFor(file.getName(), () -> file.length() > 0);
		return ProcessHandle.of(Long.parseLong(Files.readString(file.toPath()).trim())).orElseThrow();
	}

	@Test
	void shutDown_stopsAppsWithoutKeepOnShutdownAndExits0() throws Exception {
		// Uses the current java binary and class path, with stderr merged into stdout so a single
		// reader sees everything.
		final Process child = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), "-cp", System.getProperty("java.class.path"), ShutDownTest.class.getName()).redirectErrorStream(true).start();
		try {
			final BufferedReader reader = new BufferedReader(new InputStreamReader(child.getInputStream()));
			String line;
			// Skips start-up output until the READY line.
			while (!(line = reader.readLine()).startsWith("READY ")) { /* start-up output */ }
			final String[] ready = line.split(" ", 3);
			// Drains the rest of the child's output so a full pipe cannot block it.
			new Thread(() -> reader.lines().forEach(l -> {})).start();
			final ProcessHandle stopped = pid(new File(ready[2]), "stopped");
			final ProcessHandle kept = pid(new File(ready[2]), "kept");
			try {
				HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + ready[1] + "/session/shutdown")).header("Cookie", TestServer.COOKIE).build(), HttpResponse.BodyHandlers.ofString());
			} catch (final IOException e) { /* the program exits before it answers */ }
			assertTrue(child.waitFor(30, TimeUnit.SECONDS));
			assertEquals(0, child.exitValue());
			assertFalse(stopped.isAlive());
			// The KEEPONSHUTDOWN process must outlive the program, so the test ends it itself.
			assertTrue(kept.isAlive());
			kept.destroy();
		} finally {
			// Kills the child if it is still running after a failed assertion.
			child.destroyForcibly();
		}
	}

}
