/*
 * Runs the app manager: it reads the HTTP port, WebSocket port, base directory and HTTP context
 * path from the command line, starts a web server with a fixed list of servlets, and starts a
 * WebSocket server. It then loads every app config file from the base directory and launches the
 * apps marked for autostart. Each HTTP request goes to handleWebExchange, which wraps it in a
 * MyExchange holding this manager, the web server and the session manager. Errors thrown while
 * handling a request go to handleWebException, which turns them into HTTP reply codes. A daemon
 * thread prints thread pool figures now and then, including the active request count that
 * handleWebExchange keeps.
 */
package jc.io.net.apps.appmanager;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import jc.io.net.apps.appmanager.logic.App;
import jc.io.net.apps.appmanager.logic.AppConfig;
import jc.io.net.apps.appmanager.logic.MyExchange;
import jc.io.net.apps.appmanager.logic.MyUser;
import jc.io.net.apps.appmanager.logic.enums.EAppStatus;
import jc.io.net.apps.appmanager.logic.interfaces.IMyServlet;
import jc.io.net.apps.appmanager.servlets.Index;
import jc.io.net.apps.appmanager.servlets.apps.GetStatusJson;
import jc.io.net.apps.appmanager.servlets.apps.ReloadApps;
import jc.io.net.apps.appmanager.servlets.apps.ResetLogs;
import jc.io.net.apps.appmanager.servlets.apps.ShowDetails;
import jc.io.net.apps.appmanager.servlets.apps.StartApp;
import jc.io.net.apps.appmanager.servlets.apps.StopAllApps;
import jc.io.net.apps.appmanager.servlets.apps.StopApp;
import jc.io.net.apps.appmanager.servlets.session.Login;
import jc.io.net.apps.appmanager.servlets.session.ShutDown;
import jc.io.net.apps.appmanager.websocket.MyWebSocketServer;
import jc.io.net.http.webserver.template.JcWebServerConfig;
import jc.io.net.http.webserver.template.JcWebServerSessionManager;
import jc.io.net.http.webserver.template.JcWebServerTemplate;
import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;
import jc.lib.java.lang.exceptions.JcUThrowable;
import jc.lib.java.lang.exceptions.clientside.JcXClientSideException;
import jc.lib.java.lang.exceptions.io.http.JcIHttpException;
import jc.lib.lang.JcUFileIO;
import jc.lib.lang.app.JcAppInfo;
import jc.lib.lang.app.JcEAppReleaseState;
import jc.lib.lang.app.JcUApp;
import jc.lib.lang.thread.JcUThread;
import jc.lib.lang.variable.injection.JcInjectableRegister;

/**Purpose:
 * 	-start "apps"
 * 	-display list of apps
 * 	-restart apps on crash
 * 	-tell user, when crashes got above some edge */
@JcAppInfo (//
		aTitle = "JC App Manager", //
		bVMjr = 0, //
		cVMnr = 8, //
		dVSec = 9, //
		eVState = JcEAppReleaseState.RELEASE_CANDIDATE, //
		fRelYr = 2024, //
		gRelMth = 4, //
		hRelDy = 28//
)
public class JcAppManager {
	static {
		// A static initializer runs once when the class loads, which is before main and before any
		// constructor.
		JcUApp.init();
	}

	// An HTML line break followed by a real newline, so text breaks both in the browser and in the
	// page source.
	public static final String NEWLINE = "<br>\n";

	public static void main(String[] args) throws IOException, ClassNotFoundException, URISyntaxException {
		System.out.println(JcUApp.getDefaultDialogTitle());
		System.out.println("\t java -jar JcAppManager.jar [http port] [websocket port] [directory] [http context path]");

		// Arguments are positional and all four are required: fewer than four throws
		// ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
		final int httpPort = Integer.parseInt(args[0]);
		final int websocketPort = Integer.parseInt(args[1]);
		final File baseDir = new File(args[2]).getAbsoluteFile();
		final String httpContextPath = args[3].trim();

		new JcAppManager(httpPort, websocketPort, baseDir, httpContextPath);
	}

	//apps
	private final ArrayList<AppConfig> mAppConfigs = new ArrayList<>();

	//web
	private final JcWebServerTemplate<IMyServlet> mWebServer;
	private final MyWebSocketServer mWebSocketServer;
	private final JcWebServerSessionManager<MyUser> mSessionManager;

	public JcAppManager(int pHttpPort, int pWebsocketPort, File pBaseDir, String pHttpContextPath) throws ClassNotFoundException, IOException, URISyntaxException {
		final JcWebServerConfig<IMyServlet> config = new JcWebServerConfig<>();
		config.BaseDir = pBaseDir;
		config.HttpContextPath = pHttpContextPath;
		// Both lambdas drop the web server argument and send each request, and each error, back to
		// this instance.
		config.WebHandlerLambda = (pWebServer, pExchange, pServlet) -> handleWebExchange(pExchange, pServlet);
		config.WebErrorLambda = (pWebServer, pExchange, pServlet, pException) -> handleWebException(pExchange, pServlet, pException);
		config.ServletClass = IMyServlet.class;
		config.Port = pHttpPort;
		config.PrintConfig = true;
		config.ThreadPoolSize = 20;
		config.PrintDefend0rMessages = true;
		// Manual mode, with the servlets registered one by one in the list below.
		config.ServletDetectioMode = JcWebServerConfig.EServletDetectioMode.MANUAL;
		config.ServletClasses.add(Login.class);
		config.ServletClasses.add(StopApp.class);
		config.ServletClasses.add(StartApp.class);
		config.ServletClasses.add(ShowDetails.class);
		config.ServletClasses.add(Index.class);
		config.ServletClasses.add(ShutDown.class);
		config.ServletClasses.add(ReloadApps.class);
		config.ServletClasses.add(ResetLogs.class);
		config.ServletClasses.add(GetStatusJson.class);
		config.ServletClasses.add(StopAllApps.class);

		// The base directory is stored here, and getBaseDir reads it back from the web server.
		mWebServer = new JcWebServerTemplate<>(config);

		// Started before loadAppConfigs, because launched apps report each output update through
		// this server.
		mWebSocketServer = new MyWebSocketServer(pWebsocketPort);
		mWebSocketServer.start();
		mSessionManager = new JcWebServerSessionManager<>();

		//apps
		loadAppConfigs();

		//injection registration
		JcInjectableRegister.registerInjectable(this);

		// Started last, so the supervisor only runs once the web server exists.
		JcUThread.startDaemonThread("Thread pool supervisor", () -> runThreadpoolSupervisor());
	}

	// Guards mActiveThreads and keeps each start or end log line together with its counter change;
	// mActiveThreads is volatile so the supervisor can read it without the lock.
	private static final Object mSync = new Object();
	private static volatile int mActiveThreads = 0;

	// Counts the request as active for as long as the servlet runs and returns the servlet's
	// result unchanged.
	private boolean handleWebExchange(JcHttpExchange pExchange, IMyServlet pServlet) throws Exception {
		// A random tag from 0 to 999 pairs the start and end log lines of a request; two requests
		// running at once can get the same tag.
		final int no = (int) (Math.random() * 1000);
		try {
			synchronized (mSync) {
				++mActiveThreads;
				System.out.println("Request to " + pExchange.Request.getURI() + " started (" + no + ").");
			}
			return pServlet.handleExchange(new MyExchange(pExchange, this, mWebServer, mSessionManager));
		} finally {
			// In finally, so the counter goes back down even when the servlet throws.
			synchronized (mSync) {
				--mActiveThreads;
				System.out.println("\t\t\t\t\t\t\t\t(" + no + ") ended.");
			}
		}
	}

	private void handleWebException(JcHttpExchange pExchange, IMyServlet pServlet, Throwable pException) {
		try {
			if (pException instanceof JcIHttpException) {
				// HTTP exceptions marked as client side only set the reply code; all other HTTP
				// exceptions are also printed.
				if (!(pException instanceof JcXClientSideException)) {
					JcUThrowable._printStackTrace_focused(pException, this.getClass().getPackage(), System.err);
				}
				final int codeNo = ((JcIHttpException) pException).getHttpErrorCode();
				pExchange.Response.setReplyCode(codeNo, pException.getLocalizedMessage());
				return;
			}
		} catch (final Exception e) {
			// If reading the code or setting the reply fails, control falls through to the generic
			// path below, which prints the original exception and sends an unknown error reply.
			JcUThrowable._printStackTrace_focused(e, this.getClass().getPackage(), System.err);
		}
		JcUThrowable._printStackTrace_focused(pException, this.getClass().getPackage(), System.err);
		pExchange.Response.setReplyCodeUnknownError(pException.getLocalizedMessage());
	}

	public File getBaseDir() {
		return mWebServer.getBaseDir();
	}

	// Creates the appConfigs directory under the base directory on first use; if it can't be
	// created, an Error is thrown rather than a checked exception.
	public File getAppConfigsDir() {
		final File ret = new File(getBaseDir(), "appConfigs");
		if (!ret.exists()) {
			if (!ret.mkdirs()) {
				throw new Error("Cannot create appConfig directory: " + ret.getAbsolutePath());
			}
		}
		return ret;
	}

	public JcWebServerTemplate<IMyServlet> getWebServer() {
		return mWebServer;
	}

	public MyWebSocketServer getWebSocketServer() {
		return mWebSocketServer;
	}

	// Synchronized, so two reloads can't interleave. Example: loaded {A, B} and files {A, C}: B is
	// shut down and removed, A's running App moves onto the new A config, and C is added with no
	// App and is launched only if it is set to autostart.
	public synchronized void loadAppConfigs() throws IOException {
		final ArrayList<AppConfig> newList = new ArrayList<>();
		final File[] files = getAppConfigsDir().listFiles();
		// Only files ending in AppConfig.APP_CONFIG_EXT are parsed; any file that fails to parse
		// aborts the whole reload before the list changes.
		for (final File file : files) {
			if (file.getName().endsWith(AppConfig.APP_CONFIG_EXT)) {
				newList.add(new AppConfig(this, JcUFileIO.readLines(file)));
			}
		}

		// The loop iterates over a copy because it removes entries from mAppConfigs.
		final ArrayList<AppConfig> oldList = new ArrayList<>(mAppConfigs);

		//remove all configs where missing in new setup (shut down first, as the app would keep running)
		for (final AppConfig oldAC : oldList) {
			// AppConfig equality compares Name only, so a config counts as kept whenever its name
			// still appears in the files.
			if (!newList.contains(oldAC)) {
				oldAC.shutdown();
				mAppConfigs.remove(oldAC);
			}
		}

		//add new (+ move app from old to new config if available)
		for (final AppConfig newAC : newList) {
			// Looks up the loaded config of the same name, if there is one, so its App can be
			// carried over.
			final AppConfig oldConfig = getAppConfig(newAC.Name);
			final App app = oldConfig != null ? oldConfig.getApp() : null;

			// Replaces the old config object with the freshly parsed one, while the process keeps
			// running.
			if (mAppConfigs.contains(newAC)) {
				mAppConfigs.remove(oldConfig);
			}
			newAC.setApp(app);
			if (app != null) {
				app.setConfig(newAC);
			}
			mAppConfigs.add(newAC);

			if (newAC.AutoStart) {
				// Autostart never launches a second copy: it only launches when there is no App or
				// the existing one is OFFLINE.
				if ((app == null) || (app.getStatus() == EAppStatus.OFFLINE)) {
					newAC.launch();
				}
			}
		}
	}

	// Linear search that returns the first config with a matching name, or null if none matches.
	public AppConfig getAppConfig(String pName) {
		for (final AppConfig ac : mAppConfigs) {
			if (ac.Name.equals(pName)) {
				return ac;
			}
		}
		return null;
	}

	public ArrayList<AppConfig> getAppsConfigs() {
		// Returns a copy, so callers can iterate over it while a reload changes the list.
		return new ArrayList<>(mAppConfigs);
	}

	// The loop never ends; exceptions are printed and the next round still runs.
	private void runThreadpoolSupervisor() {
		while (true) {
			try {
				JcUThread.sleep(100000000);
				final ThreadPoolExecutor tp = mWebServer.getHttpServer().getThreadPool();
				System.out.println(//
						"ThreadPool:" + "\tCore:" + tp.getCorePoolSize()//
								+ "\tCurr:" + tp.getPoolSize()//
								+ "\tLargest:" + tp.getLargestPoolSize()//
								+ "\tMax:" + tp.getMaximumPoolSize()//
								+ "\tActiveHttpThreads:" + mActiveThreads//
				);
			} catch (final Exception e) {
				System.err.println(e.getLocalizedMessage());
			}
		}
	}

}
