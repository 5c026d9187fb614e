/*
 * Drives the one shared app manager end to end through its HTTP pages, its WebSocket server and
 * its in-process objects. Each test writes shell-script apps with TestServer.app, triggers actions
 * with logged-in GET requests, then polls the manager's AppConfig and App objects with waitFor,
 * because processes start, print and end asynchronously. Config files written by one test stay in
 * the shared base directory, and each test uses its own app names. Two tests read private fields
 * by reflection, and several capture System.out while calling a program's main method.
 */
package jc.io.net.apps.appmanager;

import static jc.io.net.apps.appmanager.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jc.io.net.apps.appmanager.logic.App;
import jc.io.net.apps.appmanager.logic.AppConfig;
import jc.io.net.apps.appmanager.logic.enums.EAppStatus;
import jc.io.net.apps.appmanager.servlets.session.Login;
import jc.io.net.apps.appmanager.websocket.MyWebSocketServer;
import jc.lib.collection.map.JcMultiMap;
import jc.lib.io.net.messaging.telegram.logic.JcTelegramAllowedHtmlTag;

class AppManagerTest {

	/**
	 * Starts the single server, or reuses it: TestServer.get returns at once when Manager is
	 * already set, so every test class in this JVM shares it.
	 */
	@BeforeAll
	static void start() throws Exception {
		TestServer.get();
	}

	/**
	 * True only when the config already has an App, which stays null until the app is first
	 * started, and that App is in the given status.
	 */
	private static boolean is(final AppConfig pConfig, final EAppStatus pStatus) {
		return pConfig.getApp() != null && pConfig.getApp().getStatus() == pStatus;
	}

	@Test
	void start_printsConfigAndLaunchesAutostartApps() throws Exception {
		// The banner, port and base dir come from the output captured while main ran inside
		// TestServer.get.
		assertTrue(StartOutput.startsWith("JC App Manager v0.8.9 RELEASE_CANDIDATE (2024-04-28)\n\t java -jar JcAppManager.jar [http port]"), StartOutput);
		assertTrue(StartOutput.contains("\tPort:\t\t\t[" + HttpPort + "]") && StartOutput.contains("\tBase Dir:\t\t[" + Dir + "]"), StartOutput);
		// The "auto" config is written before main runs and carries AUTOSTART, so main itself must
		// have launched it; its script prints "started".
		waitFor("autostart app output", () -> "started\n".equals(Manager.getAppConfig("auto").getApp().getInputString()));
	}

	@Test
	void login_formRedirectAndWrongPassword() throws Exception {
		// Only session 4242 is registered, so id 77 counts as logged out and a protected page must
		// redirect to the login form.
		final HttpResponse<String> loggedOut = send(request("/apps/showDetails?appName=auto").header("Cookie", "JC_WEBSERVER_SESSION_ID=77"));
		assertEquals(302, loggedOut.statusCode());
		assertEquals("/session/login", loggedOut.headers().firstValue("Location").orElse(null));
		// A session id that is not a number must also be treated as logged out and redirect, not
		// end in an error.
		assertEquals(302, send(request("/").header("Cookie", "JC_WEBSERVER_SESSION_ID=notANumber")).statusCode());

		final String form = send(request("/session/login")).body();
		assertTrue(form.contains("<form action='/session/login' method='post'>") && form.contains("<input type='password' name='password'"), form);

		// A wrong and an empty password must each be refused with 401, the fixed message and no
		// session cookie.
		for (final String body : new String[] { "username=a&password=wrong", "username=a&password=" }) {
			final HttpResponse<String> r = send(request("/session/login").header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)));
			assertEquals(401, r.statusCode());
			assertEquals("Password invalid!", r.body());
			assertTrue(r.headers().allValues("Set-Cookie").isEmpty());
		}
	}

	@Test
	void appList_sortedWithStatusAndLastLines() throws Exception {
		// Zeta prints ten lines to stdout, then one HTML-like line to stderr, and keeps running so
		// its status stays RUNNING; alpha is never started.
		app("Zeta", 1000, "for i in 1 2 3 4 5 6 7 8 9 10; do echo line$i; done; echo '<oops>' >&2; exec sleep 60", "AUTOSTART");
		app("alpha", 1000, "exit 0");
		// Waits for both streams, since stdout and stderr are read separately and may arrive in
		// either order.
		waitFor("output", () -> Manager.getAppConfig("Zeta").getApp().getInputString().contains("line10") && Manager.getAppConfig("Zeta").getApp().getErrorLength() > 0);
		final String page = get("/").body();
		assertTrue(page.contains("<a href='/apps/reload'>Reload Apps</a>") && page.contains("<a href='/apps/stopAllApps'>Stop All Apps</a>") && page.contains("<a href='/session/shutdown'>Shut down Server</a>"), page);
		// The pool size of 20 is the same figure the supervisor report is checked for in
		// threadPoolSupervisorReportsRealFigures.
		assertTrue(page.matches("(?s).*<p>Threads in use: \\d+ of 20 \\(\\d+%\\)</p>.*"), page);
		// alpha before Zeta holds only when case is ignored, because plain String order puts 'Z'
		// before 'a'.
		assertTrue(page.indexOf(">alpha</a>") < page.indexOf(">Zeta</a>"), "sorted by name, case ignored");
		// Of ten lines the last eight are line3 to line10, so the output cell must start with
		// line3 and line2 must be absent.
		assertTrue(page.contains("<td><font color='#00ff00'>RUNNING</font></td>\n<td>0</td>\n<td>line3<br>\n"), page);
		assertFalse(page.contains("line2<br>"), "only the last 8 lines");
		// The stderr line appears in its own cell with its angle brackets escaped.
		assertTrue(page.contains("line10</td>\n<td>&lt;oops&gt;</td>"), "escaped: " + page);
	}

	@Test
	void details_tablesScriptAndUnknownApp() throws Exception {
		// The output holds HTML tags so that the input cell can be checked for escaping.
		final AppConfig config = app("detailed", 1000, "echo '<b>x</b>'; exec sleep 60", "AUTOSTART");
		waitFor("output", () -> config.getApp().getInputLength() > 0);
		final String page = get("/apps/showDetails?appName=detailed").body();
		assertTrue(page.contains("<td>Name:</td>\n<td>detailed</td>") && page.contains("<td id='textStatus'><font color='#00ff00'>RUNNING</font></td>"), page);
		// The status history keeps the earlier STARTING entry beside the current RUNNING status.
		assertTrue(page.contains("<td><font color='#0000ff'>STARTING</font></td>"), "status history");
		assertTrue(page.contains("<td id='textInput'>&lt;b&gt;x&lt;/b&gt;<br>\n</td>"), page);
		// The page must embed the WebSocket port, which differs from the HTTP port it was served
		// on.
		assertTrue(page.contains("<script>activatePolling(" + WsPort + ");</script>"), page);
		assertTrue(get("/apps/showDetails?appName=nope").body().contains(" - no app found with the name [nope]!"));
	}

	@Test
	void statusJson_andItsErrorCodes() throws Exception {
		final AppConfig config = app("json", 1000, "echo started; exec sleep 60", "AUTOSTART");
		waitFor("output", () -> config.getApp().getInputLength() > 0);
		// With displayMessageChars=4 the 8-character output "started\n" is cut to its last four
		// characters, "ted\n", while inputLength still reports the full 8.
		final HttpResponse<String> r = get("/apps/getStatusJson?appName=json&displayMessageChars=4");
		assertEquals("application/json; charset=utf-8", r.headers().firstValue("Content-Type").orElse(null));
		assertEquals("{\n\t\"input\": \"ted\\n\",\n\t\"error\": \"\",\n\t\"inputLength\": 8,\n\t\"errorLength\": 0,\n\t\"status\": \"<font color='#00ff00'>RUNNING</font>\",\n\t\"hint\": \"RESUME\",\n\t\"exitCode\": 0\n}", r.body());

		// A POST form body must give the same data, and the session cookie must be found after
		// another cookie; without a character limit the whole input comes back.
		final HttpResponse<String> posted = send(request("/apps/getStatusJson").header("Cookie", "a=b; " + COOKIE).header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString("appName=json")));
		assertTrue(posted.body().contains("\"input\": \"started\\n\""), posted.body());

		// An unknown app name gives 400.
		assertEquals(400, get("/apps/getStatusJson?appName=nope").statusCode());
		app("never", 1000, "exit 0");
		// An app whose config exists but that was never started has no App yet and gives 425.
		assertEquals(425, get("/apps/getStatusJson?appName=never").statusCode());
	}

	@Test
	void startStopAndResetLogs() throws Exception {
		final AppConfig config = app("manual", 1000, "echo hello; exec sleep 60");
		// No AUTOSTART flag, so loading the config creates no App.
		assertNull(config.getApp());

		final HttpResponse<String> started = get("/apps/startApp?appName=manual");
		// Starting redirects to the details page with a 5000-character message limit.
		assertEquals("/apps/showDetails?appName=manual&displayMessageChars=5000", started.headers().firstValue("Location").orElse(null));
		waitFor("output", () -> config.getApp().getInputLength() > 0);
		assertEquals(EAppStatus.RUNNING, config.getApp().getStatus());

		assertEquals("/apps/showDetails?appName=manual&displayMessageChars=5000", get("/apps/resetLogs?appName=manual").headers().firstValue("Location").orElse(null));
		// Resetting the logs empties the buffered output, so its length drops to 0.
		assertEquals(0, config.getApp().getInputLength());

		// Stopping redirects to the details page without a limit, and the status is asserted right
		// after the response, so the stop must be complete by then.
		assertEquals("/apps/showDetails?appName=manual", get("/apps/stopApp?appName=manual").headers().firstValue("Location").orElse(null));
		assertEquals(EAppStatus.OFFLINE, config.getApp().getStatus());
	}

	@Test
	void stopAll_killsRunningApps() throws Exception {
		final AppConfig config = app("victim", 1000, "exec sleep 60");
		get("/apps/startApp?appName=victim");
		final String page = get("/apps/stopAllApps").body();
		// The stop-all page lists each app it stopped with the action KILL and its exit code.
		assertTrue(page.contains(">victim</a></td>\n<td>KILL</td>\n<td>Exit Code: "), page);
		assertEquals(EAppStatus.OFFLINE, config.getApp().getStatus());
	}

	@Test
	void reload_addsKeepsAndRemoves() throws Exception {
		// Keeps the App object so the reload below can be checked to reuse it instead of creating
		// a new one.
		final App kept = app("kept", 1000, "exec sleep 60", "AUTOSTART").getApp();
		final File added = TestServer.configFile("added");
		// This config is written directly, without a script, and autostarts a plain sleep.
		Files.writeString(added.toPath(), "NAME:added\nCOMMAND:sleep 60\nRESTART_MS:1000\nAUTOSTART\n");
		assertEquals("/", get("/apps/reload").headers().firstValue("Location").orElse(null));
		// Reload must start new autostart apps before it answers, since this is checked without
		// waiting.
		assertTrue(is(Manager.getAppConfig("added"), EAppStatus.RUNNING));
		// An app whose config is still present keeps its App object and keeps running.
		assertSame(kept, Manager.getAppConfig("kept").getApp());
		assertEquals(EAppStatus.RUNNING, kept.getStatus());

		// Deleting both files and reloading must drop the "kept" config and leave its former App
		// stopped.
		assertTrue(TestServer.configFile("kept").delete() && added.delete());
		get("/apps/reload");
		assertNull(Manager.getAppConfig("kept"));
		assertEquals(EAppStatus.OFFLINE, kept.getStatus());
	}

	@Test
	void liveUpdates_overWebSocket() throws Exception {
		// Prints once after half a second and exits normally about half a second later, so the
		// updates finish with "end" and status OFFLINE.
		final AppConfig config = app("live", 1000, "sleep 0.5; echo hi; sleep 0.5");
		final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();
		// Callbacks run on the client's own thread, so messages reach the test through a blocking
		// queue.
		final WebSocketClient client = new WebSocketClient(new URI("ws://127.0.0.1:" + WsPort)) {
			@Override public void onOpen(final ServerHandshake pHandshake) {}
			@Override public void onMessage(final String pMessage) { messages.add(pMessage); }
			@Override public void onClose(final int pCode, final String pReason, final boolean pRemote) {}
			@Override public void onError(final Exception pException) {}
		};
		assertTrue(client.connectBlocking(10, TimeUnit.SECONDS));
		// A subscription message is the action prefix followed by the app name.
		client.send(MyWebSocketServer.ACTION_SUBSCRIBE + "live");
		// The subscription map is private and is read by reflection so the app is started only
		// once the server has recorded the subscription; otherwise the first update could be
		// missed.
		final Field f = MyWebSocketServer.class.getDeclaredField("mSubscription2WSockets");
		f.setAccessible(true);
		final JcMultiMap<?, ?> subscriptions = (JcMultiMap<?, ?>) f.get(Manager.getWebSocketServer());
		waitFor("subscription", () -> subscriptions.getAllKeys().contains("live"));

		get("/apps/startApp?appName=live");
		// The first message for the subscribed app must be "update".
		assertEquals("update", messages.poll(10, TimeUnit.SECONDS));
		waitFor("end", () -> messages.contains("end") && is(config, EAppStatus.OFFLINE));

		client.closeBlocking();
		// Closing the socket must remove the app's subscription as well.
		waitFor("unsubscription", () -> !subscriptions.getAllKeys().contains("live"));
	}

	@Test
	void crashRestart_unlessStopped_andBadCommand() throws Exception {
		// Exits with code 3 at once, and each crash is followed by a 1500 ms wait before the next
		// start.
		final AppConfig config = app("crasher", 1500, "exit 3");
		get("/apps/startApp?appName=crasher");
		waitFor("restart wait", () -> is(config, EAppStatus.WAITING_FOR_AUTOMATIC_RESTART));
		assertEquals(3, config.getApp().getExitCode());
		// A relaunch shows up as a second STARTING entry in the app's status history.
		waitFor("relaunch", () -> config.getApp().getStatuus().stream().filter(p -> p.First == EAppStatus.STARTING).count() >= 2);

		// Stopping is done during a restart wait, so the check below shows whether the pending
		// restart is cancelled.
		waitFor("second wait", () -> is(config, EAppStatus.WAITING_FOR_AUTOMATIC_RESTART));
		get("/apps/stopApp?appName=crasher");
		final int entries = config.getApp().getStatuus().size();
		Thread.sleep(2500); // longer than RESTART_MS: no relaunch may follow the stop
		assertEquals(entries, config.getApp().getStatuus().size());

		// A config without DIRECTORY whose program does not exist, loaded straight through the
		// manager instead of the reload page.
		Files.writeString(TestServer.configFile("broken").toPath(), "NAME:broken\nCOMMAND:/no/such/program\nRESTART_MS:1000\n");
		Manager.loadAppConfigs();
		get("/apps/startApp?appName=broken");
		// The launch fails inside the start request, so ERROR is already set when the response
		// arrives.
		assertTrue(is(Manager.getAppConfig("broken"), EAppStatus.ERROR));
		final String page = get("/apps/showDetails?appName=broken").body();
		// The details page shows the IOException text in red.
		assertTrue(page.contains("<td id='errorDescription'><font color='red'>java.io.IOException: Cannot run program \"/no/such/program\""), page);
	}

	@Test
	void staticFilesAnd404() throws Exception {
		// The file includes bytes outside ASCII and is read back as raw bytes, so any charset
		// conversion by the server would show.
		Files.write(new File(Dir, "page.html").toPath(), new byte[] { 'h', 'i', (byte) 0xC3, (byte) 0xA4 });
		final HttpResponse<byte[]> file = HttpClient.newHttpClient().send(request("/page.html").build(), HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, file.statusCode());
		assertArrayEquals(new byte[] { 'h', 'i', (byte) 0xC3, (byte) 0xA4 }, file.body());
		// The .html file must be served as text/html.
		assertEquals("text/html", file.headers().firstValue("Content-Type").orElse(null));

		final HttpResponse<String> missing = send(request("/missing.txt"));
		assertEquals(404, missing.statusCode());
		// A missing file gives 404 and names the requested path.
		assertTrue(missing.body().contains("File cannot be found: /missing.txt"));
	}

	@Test
	void passwordHashTool() throws Exception {
		// Keeps the real System.in so the finally block can restore it for later tests.
		final InputStream in = System.in;
		final String[] hashes = new String[3];
		try {
			for (int i = 0; i < 3; i++) {
				// The first two runs enter the same password and the third a different one.
				System.setIn(new ByteArrayInputStream((i < 2 ? "secret\n" : "other\n").getBytes()));
				final String out = capture(pOut -> Login.main(new String[0]));
				// The output is the prompt followed by a 40-digit lowercase hex hash and a
				// newline.
				assertTrue(out.matches("Please enter password:> Pasword hash is: [0-9a-f]{40}\n"), out);
				// The last 41 characters are the 40 hex digits plus the newline.
				hashes[i] = out.substring(out.length() - 41);
			}
		} finally {
			System.setIn(in);
		}
		// Equal input must give an equal hash and different input a different one.
		assertEquals(hashes[0], hashes[1]);
		assertNotEquals(hashes[0], hashes[2]);
	}

	@Test
	void telegramTagList() throws Exception {
		final String out = capture(pOut -> JcTelegramAllowedHtmlTag.main());
		assertTrue(out.startsWith("All:\n") && out.contains("\t[a]\t[href]\n") && out.contains("\t[b, bold, strong]\tnull\n"), out);
		// The header line "All:" plus ten more lines makes 11.
		assertEquals(11, out.split("\n").length);
	}

	@Test
	void threadPoolSupervisorReportsRealFigures() throws Exception {
		// Finds the supervisor by thread name among all live threads; orElseThrow fails the test
		// if none runs.
		final Thread supervisor = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Thread pool supervisor")).findFirst().orElseThrow();
		assertTrue(supervisor.isDaemon());
		final String out = capture(pOut -> {
			supervisor.interrupt(); // cuts its long sleep short, once
			// capture hands over its buffer, so the report can be polled while System.out is still
			// redirected.
			waitFor("report", () -> pOut.toString().contains("ActiveHttpThreads"));
		});
		// Core and maximum size must both be 20, and ActiveHttpThreads must be 0 because no HTTP
		// request is being served while the test waits.
		assertTrue(out.matches("(?s).*ThreadPool:\tCore:20\tCurr:\\d+\tLargest:\\d+\tMax:20\tActiveHttpThreads:0\n.*"), out);
	}

}
