/*
 * Holds the settings JcHttpServer3 reads: port, pool size, the request handler and error callback,
 * and print flags. The fields are public and must be set before the server is constructed.
 */
package jc.lib.io.textencoded.http.server3.util;

import java.util.function.BiConsumer;
import java.util.function.Function;

import jc.lib.io.textencoded.http.server3.JcHttpServer3;
import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;

public class JcHttpServer3Config {

	public int												Port;
	public boolean											PrintConfig;
	/**
	 * Defaults to 10 threads.
	 */
	public int												ThreadPoolSize			= 10;
	public boolean											PrintDefend0rMessages;
	public boolean											UseDefend0r;
	/** Gets every request; returns true if the request has been handled. */
	public Function<JcHttpExchange, Boolean>				HttpHandlerLambda;
	/** Gets what the handler throws. */
	public BiConsumer<JcHttpServer3, Throwable>			HttpErrorLambda;

	/**
	 * Prints port, pool size and the Defend0r message flag only.
	 */
	public void print() {
		System.out.println("HTTP Server Config:");
		System.out.println("\tPort:\t\t\t[" + Port + "]");
		System.out.println("\tThread Pool Size:\t[" + ThreadPoolSize + "]");
		System.out.println("\tPrint Defend0r Msgs:\t[" + PrintDefend0rMessages + "]");
	}

}
