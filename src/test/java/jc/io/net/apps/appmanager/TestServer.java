/*
 * Starts one app manager for every test in the JVM and gives tests helpers around it. get() makes
 * a temp base directory with an appConfigs folder and an autostart app, picks two free ports, runs
 * the program's main with HTTP port, WebSocket port, base dir and context path while capturing its
 * output, then takes the manager through field injection and registers session 4242 so COOKIE
 * counts as logged in. The other helpers write app scripts and configs and reload them, build and
 * send requests, capture System.out and poll conditions.
 */
package jc.io.net.apps.appmanager;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import jc.io.net.apps.appmanager.logic.AppConfig;
import jc.io.net.apps.appmanager.logic.MyUser;
import jc.io.net.http.webserver.template.JcWebServerSessionManager;
import jc.lib.lang.variable.injection.JcInject;
import jc.lib.lang.variable.injection.JcInjectableRegister;

/** One JcAppManager for all tests, started through main; a session is put into its own session manager. */
public final class TestServer {

	/**
	 * The id matches the session that get() adds to the session manager.
	 */
	public static final String	COOKIE	= "JC_WEBSERVER_SESSION_ID=4242";
	/**
	 * Set once by get() and public so tests can import them statically.
	 */
	public static File			Dir;
	public static int			HttpPort, WsPort;
	public static String		StartOutput;
	public static JcAppManager	Manager;

	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	/**
	 * Filled by injectInstancesInto with the JcAppManager registered for injection.
	 */
	@JcInject private JcAppManager mManager;

	@SuppressWarnings({ "unchecked", "deprecation" })
	public static synchronized JcAppManager get() throws Exception {
		if (Manager != null) return Manager;
		Dir = Files.createTempDirectory("appmanager").toFile();
		new File(Dir, "appConfigs").mkdir();
		// Written before main runs so the program finds an autostart config on start-up.
		write("auto", 1000, "echo started; exec sleep 60", "AUTOSTART");
		HttpPort = freePort();
		WsPort = freePort();
		// Arguments in order: HTTP port, WebSocket port, base directory and context path "/".
		StartOutput = capture(pOut -> JcAppManager.main(new String[] { "" + HttpPort, "" + WsPort, Dir.getPath(), "/" }));
		final TestServer t = new TestServer();
		JcInjectableRegister.injectInstancesInto(t);
		Manager = t.mManager;
		// The session manager is private, so it is reached by reflection to register a user under
		// id 4242.
		final Field f = JcAppManager.class.getDeclaredField("mSessionManager");
		f.setAccessible(true);
		((JcWebServerSessionManager<MyUser>) f.get(Manager)).addUser(Long.valueOf(4242), new MyUser());
		return Manager;
	}

	public interface Action {
		void run(ByteArrayOutputStream pOut) throws Exception;
	}

	/** @return what the action printed to System.out, which it can read while it runs */
	public static String capture(final Action pAction) throws Exception {
		final PrintStream out = System.out;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			pAction.run(buffer);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	private static int freePort() throws Exception {
		// Port 0 makes the system pick a free port, which is read and the socket closed before
		// returning.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static void write(final String pName, final long pRestartMs, final String pScript, final String... pFlags) throws Exception {
		final File script = new File(Dir, pName + ".sh");
		Files.writeString(script.toPath(), pScript + "\n");
		// Example: app("x", 1000, "exit 0", "AUTOSTART") writes x.sh and a config with NAME:x,
		// COMMAND:sh <dir>/x.sh, DIRECTORY:<dir>, RESTART_MS:1000 and the line AUTOSTART; running
		// in Dir puts files such as pid files there.
		final StringBuilder sb = new StringBuilder("NAME:" + pName + "\nCOMMAND:sh " + script + "\nDIRECTORY:" + Dir + "\nRESTART_MS:" + pRestartMs + "\n");
		for (final String flag : pFlags) sb.append(flag).append('\n');
		Files.writeString(configFile(pName).toPath(), sb);
	}

	public static File configFile(final String pName) {
		// The extension comes from AppConfig, so the file name matches what the manager loads.
		return new File(new File(Dir, "appConfigs"), pName + AppConfig.APP_CONFIG_EXT);
	}

	/** Writes the app's script and config, then reloads the configs. */
	public static AppConfig app(final String pName, final long pRestartMs, final String pScript, final String... pFlags) throws Exception {
		get();
		write(pName, pRestartMs, pScript, pFlags);
		// Rereads every config file in the directory, so the new app is known, and autostart apps
		// are started, before this returns.
		Manager.loadAppConfigs();
		// Null when no config of that name was loaded.
		return Manager.getAppConfig(pName);
	}

	public static HttpRequest.Builder request(final String pPath) {
		// The path may include a query string.
		return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + HttpPort + pPath));
	}

	public static HttpResponse<String> send(final HttpRequest.Builder pRequest) throws Exception {
		return CLIENT.send(pRequest.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** GET behind the login. */
	public static HttpResponse<String> get(final String pPath) throws Exception {
		return send(request(pPath).header("Cookie", COOKIE));
	}

	public static void waitFor(final String pWhat, final BooleanSupplier pCondition) throws InterruptedException {
		// Checks the condition before each 50 ms sleep, so a condition that is already true
		// returns at once, and gives up after 30 seconds.
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (pCondition.getAsBoolean()) return;
		}
		// Throws an AssertionFailedError naming what was awaited.
		fail("Timed out waiting for " + pWhat);
	}

}
