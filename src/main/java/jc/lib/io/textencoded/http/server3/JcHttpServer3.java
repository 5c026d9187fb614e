/*
 * Wires a JDK HttpServer on the configured port to a fixed-size thread pool and a single root
 * context. Each request is wrapped in a JcHttpExchange, handed to the config's handler, and then
 * answered. If the handler throws, the config's error lambda is told and the reply becomes a 500
 * with the message as body.
 */
package jc.lib.io.textencoded.http.server3;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;
import jc.lib.io.textencoded.http.server3.util.JcHttpServer3Config;

/**
 * HTTP server on the JDK's com.sun.net.httpserver. Every request goes to the config's
 * HttpHandlerLambda; the response is sent once the handler has returned.
 */
public class JcHttpServer3 {

	private final JcHttpServer3Config	mConfig;
	private final HttpServer			mServer;
	private final ThreadPoolExecutor	mThreadPool;

	public JcHttpServer3(final JcHttpServer3Config pConfig) throws IOException {
		mConfig = pConfig;
		// Core and maximum size are both ThreadPoolSize and the queue is unbounded, so the pool
		// never grows past that size and extra requests wait.
		mThreadPool = new ThreadPoolExecutor(pConfig.ThreadPoolSize, pConfig.ThreadPoolSize, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
		// A backlog of 0 lets the system default apply.
		mServer = HttpServer.create(new InetSocketAddress(pConfig.Port), 0);
		mServer.setExecutor(mThreadPool);
		// The context "/" matches every path, so every request reaches this lambda.
		mServer.createContext("/", pHttpExchange -> {
			final JcHttpExchange exchange = new JcHttpExchange(pHttpExchange);
			try {
				mConfig.HttpHandlerLambda.apply(exchange);
			} catch (final Throwable e) {
				if (mConfig.HttpErrorLambda != null) mConfig.HttpErrorLambda.accept(this, e);
				exchange.Response.setReplyCodeUnknownError(e.getLocalizedMessage());
			}
			// Runs whether the handler returned true, false or threw.
			exchange.Response.send();
		});
	}

	public void start() {
		// The config is printed before the server starts listening.
		if (mConfig.PrintConfig) mConfig.print();
		mServer.start();
	}

	public ThreadPoolExecutor getThreadPool() {
		return mThreadPool;
	}

}
