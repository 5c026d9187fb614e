/*
 * Checks library parts the app manager builds on: app config parsing, charset name handling,
 * priority-based field injection, the generic web server template with sessions and a context
 * path, and servlet discovery for the app manager's own servlets. The web server test declares
 * three nested servlets on its own TestServlet interface and lets the template find them by
 * scanning from LibraryTest. The last test compares that discovery with the running shared server
 * from TestServer.
 */
package jc.lib;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import org.junit.jupiter.api.Test;

import jc.io.net.apps.appmanager.TestServer;
import jc.io.net.apps.appmanager.logic.AppConfig;
import jc.io.net.apps.appmanager.logic.interfaces.IMyServlet;
import jc.io.net.apps.appmanager.servlets.Index;
import jc.io.net.http.webserver.template.JcWebServerConfig;
import jc.io.net.http.webserver.template.JcWebServerSessionManager;
import jc.io.net.http.webserver.template.JcWebServerTemplate;
import jc.lib.io.encoding.JcUCharset;
import jc.lib.io.net.webserver.servlets.JcServletsManager;
import jc.lib.io.net.webserver.servlets.annotation.JcAServletAddresses;
import jc.lib.io.net.webserver.servlets.logic.JcIServlet;
import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;
import jc.lib.lang.variable.injection.JcEInjectablePriority;
import jc.lib.lang.variable.injection.JcInject;
import jc.lib.lang.variable.injection.JcInjectableRegister;

class LibraryTest {

	@Test
	void appConfig_parsing() throws Exception {
		// Lines: an empty line is skipped, a flag without a value counts as true,
		// "KEEPONSHUTDOWN:false" as false, and a blank IO_CHARSET falls back to the default
		// charset.
		final AppConfig c = new AppConfig(null, new String[] { "NAME:web", "COMMAND:java -cp a:b Main", "", "RESTART_MS:250", "AUTOSTART", "KEEPONSHUTDOWN:false", "IO_CHARSET:  " });
		// Only the first colon separates key from value, so the colon inside the class path is
		// kept.
		assertEquals("java -cp a:b Main", c.Command);
		assertEquals(250, c.RestartMs);
		assertTrue(c.AutoStart);
		assertFalse(c.KeepOnShutdown || c.ReportErrorOnTelegram);
		assertEquals(Charset.defaultCharset(), c.IOCharset);
		assertEquals(StandardCharsets.ISO_8859_1, new AppConfig(null, new String[] { "NAME:x", "RESTART_MS:0", "IO_CHARSET:ISO-8859-1" }).IOCharset);
		// Two configs with the same NAME are equal although their other lines differ.
		assertEquals(c, new AppConfig(null, new String[] { "NAME:web", "RESTART_MS:1" }));
		// A config without RESTART_MS fails with NumberFormatException.
		assertThrows(NumberFormatException.class, () -> new AppConfig(null, new String[] { "NAME:web", "COMMAND:x" }));
	}

	@Test
	void charset_resolveAndCanonicalizeName() {
		assertEquals("utf8", JcUCharset.canonicalizeName("'utf8'"));
		// Surrounding quotes and spaces are stripped, letters lowercased and '-' turned into '_',
		// so " \"ISO-8859-1\" " gives "iso_8859_1".
		assertEquals("iso_8859_1", JcUCharset.canonicalizeName(" \"ISO-8859-1\" "));
		assertNull(JcUCharset.canonicalizeName(null));
		assertEquals(StandardCharsets.ISO_8859_1, JcUCharset.resolve("\"ISO-8859-1\"", false, false));
		assertEquals(StandardCharsets.UTF_8, JcUCharset.resolve(" 'Utf_8' ", false, false));
		// An unknown name gives null when no default is requested, and this miss is cached for the
		// next call.
		assertNull(JcUCharset.resolve("no-such-charset", false, false));
		assertEquals(Charset.defaultCharset(), JcUCharset.resolve("no-such-charset", true, false), "a cached miss still gives the default asked for");
		// A name never looked up before also falls back to the default.
		assertEquals(Charset.defaultCharset(), JcUCharset.resolve("another-missing", true, false));
	}

	/**
	 * SpecialService extends Service, so one registered instance can fill fields of either type.
	 */
	static class Service {}
	static class SpecialService extends Service {}
	static class Client {
		@JcInject Service mService;
		@JcInject SpecialService mSpecial;
		@JcInject static SpecialService sSpecial;
		SpecialService mNotAnnotated;
	}

	@Test
	void injection_byPriority() throws Exception {
		final SpecialService first = new SpecialService(), second = new SpecialService(), high = new SpecialService();
		JcInjectableRegister.registerInjectable(first);
		JcInjectableRegister.registerInjectable(second);
		final Client a = new Client();
		// Two instance fields are filled; the static one is not counted by instance injection.
		assertEquals(2, JcInjectableRegister.injectInstancesInto(a));
		// A later registration at the same priority does not replace the first one.
		assertSame(first, a.mSpecial);
		assertSame(first, a.mService, "registered for its super classes too");
		assertNull(a.mNotAnnotated);

		// HIGH replaces the first instance; the following MEDIUM registration does not replace
		// HIGH.
		JcInjectableRegister.registerInjectable(high, JcEInjectablePriority.HIGH);
		JcInjectableRegister.registerInjectable(second, JcEInjectablePriority.MEDIUM);
		final Client b = new Client();
		JcInjectableRegister.injectInstancesInto(b);
		assertSame(high, b.mSpecial);
		// Injecting into an object whose fields are already set changes nothing and reports 0.
		assertEquals(0, JcInjectableRegister.injectInstancesInto(a), "set fields are kept");
		assertSame(first, a.mSpecial);
		// Fills only the static field, so the count is 1, with the current HIGH instance.
		assertEquals(1, JcInjectableRegister.injectInstancesIntoClassStatics(Client.class));
		assertSame(high, Client.sSpecial);
	}

	/**
	 * The servlet type the template searches for; the handler lambda below calls handle.
	 */
	public interface TestServlet extends JcIServlet {
		void handle(JcHttpExchange pExchange) throws Exception;
	}

	/**
	 * A static session manager whose user object is just the user name.
	 */
	static final JcWebServerSessionManager<String> SESSIONS = new JcWebServerSessionManager<>();

	/**
	 * One servlet under two addresses; logging in stores the "user" parameter, or "anonymous", as
	 * the session's user.
	 */
	@JcAServletAddresses({ "/ctx/login", "/ctx/signin" })
	public static class LoginServlet implements TestServlet {
		@Override public void handle(final JcHttpExchange pExchange) throws Exception {
			SESSIONS.login(pExchange.Request, pExchange.Response, pExchange.Request.getParameters().getValue("user", "anonymous").getString());
		}
	}

	@JcAServletAddresses("/ctx/me")
	public static class MeServlet implements TestServlet {
		@Override public void handle(final JcHttpExchange pExchange) throws Exception {
			// Writes the user name of a logged-in session; without one the response is 401, as the
			// test expects.
			pExchange.Response.write(SESSIONS.ensureLoggedin(pExchange));
		}
	}

	@JcAServletAddresses("/ctx/logout")
	public static class LogoutServlet implements TestServlet {
		@Override public void handle(final JcHttpExchange pExchange) throws Exception {
			SESSIONS.logout(pExchange.Request);
		}
	}

	@Test
	void webServerTemplate_automaticDetectionSessionsAndContextPath() throws Exception {
		final JcWebServerConfig<TestServlet> config = new JcWebServerConfig<>();
		config.BaseDir = Files.createTempDirectory("template").toFile();
		config.HttpContextPath = "/ctx";
		config.ServletClass = TestServlet.class;
		config.BaseSearchClass = LibraryTest.class;
		// Runs the servlet and returns true after each request.
		config.WebHandlerLambda = (pServer, pExchange, pServlet) -> {
			pServlet.handle(pExchange);
			return true;
		};
		try (ServerSocket s = new ServerSocket(0)) {
			// The port is read and the socket closed so the template can bind it.
			config.Port = s.getLocalPort();
		}
		final JcWebServerTemplate<TestServlet> server = new JcWebServerTemplate<>(config);
		// The annotated addresses already include the context path and are taken as they are.
		assertEquals(Set.of("/ctx/login", "/ctx/signin", "/ctx/me", "/ctx/logout"), server.getAddress2ServletMap().keySet());
		server.resetServlets();
		// Scanning again must not add duplicate entries.
		assertEquals(4, server.getAddress2ServletMap().size());

		final HttpClient client = HttpClient.newHttpClient();
		final String base = "http://127.0.0.1:" + config.Port;
		assertEquals(401, client.send(HttpRequest.newBuilder(URI.create(base + "/ctx/me")).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
		// The percent-encoded name must come back from /ctx/me as the same text.
		final String cookie = client.send(HttpRequest.newBuilder(URI.create(base + "/ctx/signin?user=J%C3%BCrgen")).build(), HttpResponse.BodyHandlers.ofString()).headers().firstValue("Set-Cookie").orElseThrow();
		// The cookie holds a numeric id, Path=/ and HttpOnly.
		assertTrue(cookie.matches("JC_WEBSERVER_SESSION_ID=\\d+; Path=/; HttpOnly"), cookie);
		// Only the name=value part of the cookie is sent back.
		final HttpRequest me = HttpRequest.newBuilder(URI.create(base + "/ctx/me")).header("Cookie", cookie.split(";")[0]).build();
		assertEquals("Jürgen", client.send(me, HttpResponse.BodyHandlers.ofString()).body());
		// The client offers its own id 4711 to the login servlet; the server must give the session
		// an id of its own, so 4711 stays logged out.
		final HttpRequest planted = HttpRequest.newBuilder(URI.create(base + "/ctx/me")).header("Cookie", "JC_WEBSERVER_SESSION_ID=4711").build();
		client.send(HttpRequest.newBuilder(URI.create(base + "/ctx/login")).header("Cookie", "JC_WEBSERVER_SESSION_ID=4711").build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(401, client.send(planted, HttpResponse.BodyHandlers.ofString()).statusCode(), "a carried id is not logged in");
		client.send(HttpRequest.newBuilder(URI.create(base + "/ctx/logout")).header("Cookie", cookie.split(";")[0]).build(), HttpResponse.BodyHandlers.ofString());
		// After logout the same cookie is refused again.
		assertEquals(401, client.send(me, HttpResponse.BodyHandlers.ofString()).statusCode());

		final HttpResponse<String> outside = client.send(HttpRequest.newBuilder(URI.create(base + "/other")).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(404, outside.statusCode());
		// A path outside the context gives 404 with a message naming path and context.
		assertEquals("Address [/other] is not within this server's HTTP context [/ctx]!", outside.body());
	}

	@Test
	void servletsManager_findsTheAppsServletsAndLinksToThem() throws Exception {
		final JcServletsManager<IMyServlet> manager = new JcServletsManager<>(IMyServlet.class);
		// Scans from the package of the app manager's Index servlet.
		manager.findServlets(Index.class);
		// Ten addresses are found, one per servlet address.
		assertEquals(Set.of("/", "/apps/getStatusJson", "/apps/reload", "/apps/resetLogs", "/apps/showDetails", "/apps/startApp", "/apps/stopAllApps", "/apps/stopApp", "/session/login", "/session/shutdown"), manager.getAddress2ServletMap().keySet());
		// An address without its own servlet gives null; no prefix matching takes place.
		assertNull(manager.getServletInstace("/apps"));
		TestServer.get().getWebServer().resetServlets(); // the program's manual servlets stay
		// After the reset the running server's addresses equal the scanned set.
		assertEquals(manager.getAddress2ServletMap().keySet(), TestServer.get().getWebServer().getAddress2ServletMap().keySet());
		// The link is the servlet's address with its parameters joined by '&' and URL-encoded, so
		// a space becomes '+' and '&' becomes "%26", while "x" without '=' is kept as it is.
		assertEquals("/apps/showDetails?appName=a+b%26c&x", JcIServlet.getLinkTo(jc.io.net.apps.appmanager.servlets.apps.ShowDetails.class, "appName=a b&c", "x"));
	}

}
