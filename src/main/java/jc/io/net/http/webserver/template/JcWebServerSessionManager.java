/*
 * Maps random session ids to user objects in memory, and the id travels in a cookie named
 * SESSION_ID_TAG. Lookups read the id from the request cookie and return the stored user or null.
 * login replaces any old id with a new one and sets the cookie, and logout removes the server-side
 * entry.
 */
package jc.io.net.http.webserver.template;

import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;
import jc.lib.io.textencoded.http.server3.exchange.request.JcHttpRequest;
import jc.lib.io.textencoded.http.server3.exchange.response.JcHttpResponse;
import jc.lib.java.lang.exceptions.clientside.parameter.user.JcXUserNotLoggedInException;

public class JcWebServerSessionManager<TUser> {

	public static final String SESSION_ID_TAG = "JC_WEBSERVER_SESSION_ID";

	private static final SecureRandom SESSION_ID_RANDOM = new SecureRandom();

	private final ConcurrentHashMap<Long, TUser> mSessions = new ConcurrentHashMap<>();

	public TUser getUser ( final JcHttpRequest pRequest ) {
		final Long sessionId = pRequest.getCookie().getSessionId( SESSION_ID_TAG );
		// Null covers two cases: the request has no session cookie, or its id is not in the map
		// (after logout or a restart).
		return ( sessionId == null ) ? null : this.mSessions.get( sessionId );
	}

	public TUser getUser ( final JcHttpExchange pExchange ) {
		return getUser( pExchange.Request );
	}

	public boolean isLoggedin ( final JcHttpExchange pRequest ) {
		final TUser user = getUser( pRequest );
		if ( user != null )
			return true;
		return false;
	}

	/**
	 * With a callback, a missing user runs it and returns null, so callers must check for null;
	 * without one, a missing user throws.
	 */
	public TUser ensureLoggedin ( final JcHttpExchange pRequest, final Consumer<JcHttpExchange> oRunIfNotLoggedIn ) throws JcXUserNotLoggedInException {
		final TUser user = getUser( pRequest );
		if ( user != null )
			return user;

		if ( oRunIfNotLoggedIn == null )
			throw new JcXUserNotLoggedInException();
		else
			oRunIfNotLoggedIn.accept( pRequest );
		return null;
	}

	public TUser ensureLoggedin ( final JcHttpExchange pRequest ) throws JcXUserNotLoggedInException {
		return ensureLoggedin( pRequest, null );
	}

	public synchronized Long login ( final JcHttpRequest pRequest, final JcHttpResponse pResponse, final TUser pUser ) {
		// a fresh id on each login, so an id the client carried before is never the one that gets logged in
		final Long oldSessionId = pRequest.getCookie().getSessionId( SESSION_ID_TAG );
		if ( oldSessionId != null )
			this.mSessions.remove( oldSessionId );
		// Masking with Long.MAX_VALUE clears the sign bit; for example, -1 (all bits set) becomes
		// Long.MAX_VALUE.
		final Long sessionId = SESSION_ID_RANDOM.nextLong() & Long.MAX_VALUE; // non-negative, unpredictable session id

		this.mSessions.put( sessionId, pUser );

		pResponse.setCookie_Session( SESSION_ID_TAG, sessionId + "" );
		return sessionId;
	}

	/**
	 * Only the map entry is removed; the cookie stays on the client, but getUser then finds no
	 * user for it.
	 */
	public synchronized Long logout ( final JcHttpRequest pRequest ) {
		final Long sessionId = pRequest.getCookie().getSessionId( SESSION_ID_TAG );
		if ( sessionId == null )
			return null;
		this.mSessions.remove( sessionId );
		return sessionId;
	}

	/**
	 * Stores a user under a caller-chosen id and sets no cookie.
	 */
	@Deprecated
	public void addUser ( final Long pSessionId, final TUser pUser ) {
		this.mSessions.put( pSessionId, pUser );
	}

	/**
	 * Returns the live map itself, so changes made through it affect every lookup.
	 */
	@Deprecated
	public ConcurrentHashMap<Long, TUser> getSessions () { return this.mSessions; }

}
