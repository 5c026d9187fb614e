/*
 * Tests Telegram sending against a local Bot API server run from stubs/. Before all tests it
 * makes, once, a self-signed certificate for api.telegram.org with keytool, sets a trust store
 * holding it as the default for HttpsURLConnection in this JVM, starts the server on port 443 and
 * collects every line it prints. Tests send messages, directly or through app crashes on the
 * shared server, then wait for the matching chat line; count tallies such lines by prefix.
 */
package jc.io.net.apps.appmanager;

import static jc.io.net.apps.appmanager.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jc.lib.io.net.messaging.telegram.entities.JcETelegramBot;
import jc.lib.io.net.messaging.telegram.entities.JcETelegramUser;
import jc.lib.io.net.messaging.telegram.send.JcUTelegramSend;

/**
 * Runs against the Bot API stand-in in stubs/, started here on port 443 with a certificate for
 * api.telegram.org that keytool makes in target/; the pom's hosts file points that name at this machine.
 */
class TelegramReportTest {

	/**
	 * The current JVM's java launcher, used to locate keytool, to run the server's source file and
	 * to start a child JVM.
	 */
	private static final String			JAVA		= ProcessHandle.current().info().command().orElseThrow();
	/**
	 * A copy-on-write list, because the reader thread appends lines while tests stream over it.
	 */
	private static final List<String>	sStandInOut	= new CopyOnWriteArrayList<>();
	private static Process				sStandIn;

	/** @return what the command printed; it must exit with 0 */
	private static String run(final String... pCommand) throws Exception {
		final Process p = new ProcessBuilder(pCommand).redirectErrorStream(true).start();
		// All output is read before waiting, so the process cannot block on a full pipe; it also
		// serves as the assertion message.
		final String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0, out);
		return out;
	}

	@BeforeAll
	static void startStandIn() throws Exception {
		// keytool is taken from the same bin directory as java.
		final String keytool = new File(new File(JAVA).getParentFile(), "keytool").getPath();
		// Key material is made only when the trust store is missing, so later runs reuse it: a key
		// pair with the name as subject alternative name, its exported certificate, and a trust
		// store holding only that certificate.
		if (!new File("target/stub-trust.p12").exists()) {
			run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-dname", "CN=api.telegram.org", "-ext", "san=dns:api.telegram.org", "-validity", "3650", "-keystore", "target/stub-key.p12", "-storepass", "changeit");
			run(keytool, "-exportcert", "-alias", "stub", "-keystore", "target/stub-key.p12", "-storepass", "changeit", "-file", "target/stub.cer");
			run(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", "target/stub.cer", "-keystore", "target/stub-trust.p12", "-storepass", "changeit");
		}
		final KeyStore trust = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("target/stub-trust.p12")) {
			trust.load(in, "changeit".toCharArray());
		}
		final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		final SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		// Every HttpsURLConnection opened later in this JVM uses this trust store, including the
		// in-process send in longMessageKeepsItsText.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

		// The launcher runs the single source file directly, with the port, key store and its
		// password as arguments.
		sStandIn = new ProcessBuilder(JAVA, "stubs/TelegramBotApiStandIn.java", "443", "target/stub-key.p12", "changeit").redirectErrorStream(true).start();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(sStandIn.getInputStream()));
		// Copies each printed line into the shared list for the tests to search.
		new Thread(() -> reader.lines().forEach(sStandInOut::add)).start();
		// Tests may send only once the server reports that it is listening.
		waitFor("stand-in", () -> sStandInOut.stream().anyMatch(l -> l.startsWith("Telegram Bot API stand-in listening")));
	}

	@AfterAll
	static void stopStandIn() {
		sStandIn.destroy();
	}

	private static long count(final String pPrefix) {
		return sStandInOut.stream().filter(l -> l.startsWith(pPrefix)).count();
	}

	@Test
	void testSend() throws Exception {
		// A child JVM runs the send tool's main with the hosts file, trust store, a bot entry and
		// the recipient chat id 555 given as system properties, and must print only "Done.".
		assertEquals("Done.\n", run(JAVA, "-Djdk.net.hosts.file=stubs/hosts", "-Djavax.net.ssl.trustStore=target/stub-trust.p12", "-Djavax.net.ssl.trustStorePassword=changeit", "-Djc.telegram.bot.PAJ=1:KEY", "-Djc.telegram.user.ChrisBecker=555", "-cp", System.getProperty("java.class.path"), "jc.lib.io.net.messaging.telegram.send.JcUTelegramSend"));
		// The server prints each message it gets as "chat <id>: <text>".
		waitFor("message", () -> sStandInOut.contains("chat 555: Hello <b>World</b>! Nice to meet <i>you</i>!"));
	}

	@Test
	void longMessageKeepsItsText() throws Exception {
		// 300 repeats of 13 characters plus "end" make 3903 characters, with % & and ; that must
		// arrive unchanged.
		final String text = "100% & more; ".repeat(300) + "end";
		JcUTelegramSend.sendMessage(JcETelegramBot.PAJ, JcETelegramUser.MichiBecker, text, false);
		// 1002 is the chat id expected for that recipient.
		waitFor("message", () -> sStandInOut.contains("chat 1002: " + text));
	}

	@Test
	void crashReport_onceThenWarningAt30thRepeat_againAfterStart() throws Exception {
		// RESTART_MS of 1 makes the app crash and restart in quick succession, with crash reports
		// enabled.
		app("tg", 1, "exit 3", "REPORT_ERROR_ON_TELEGRAM");
		final String crash = "chat 1001: The app [tg] crashed with exit code [3], restarting in [1ms]";
		get("/apps/startApp?appName=tg");
		// Repeated crashes must not each be reported; a single warning about the message counter
		// is awaited instead.
		waitFor("warning", () -> count("chat 1001: Bad message counter for [tg]") == 1);
		get("/apps/stopApp?appName=tg");
		// Until it is stopped exactly one crash report has been sent.
		assertEquals(1, count(crash));

		get("/apps/startApp?appName=tg");
		// A new manual start must allow one more crash report.
		waitFor("report after start", () -> count(crash) == 2);
		get("/apps/stopApp?appName=tg");
	}

}
