/*
 * Pairs the request and response wrappers built over one JDK exchange, so reading and answering
 * act on the same connection.
 */
package jc.lib.io.textencoded.http.server3.exchange;

import com.sun.net.httpserver.HttpExchange;

import jc.lib.io.textencoded.http.server3.exchange.request.JcHttpRequest;
import jc.lib.io.textencoded.http.server3.exchange.response.JcHttpResponse;

public class JcHttpExchange {

	public final JcHttpRequest	Request;
	public final JcHttpResponse	Response;

	public JcHttpExchange(final HttpExchange pExchange) {
		Request = new JcHttpRequest(pExchange);
		Response = new JcHttpResponse(pExchange);
	}

}
