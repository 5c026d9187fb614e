/*
 * Runs a WebSocket server where clients subscribe to named channels by sending "subscribe:<name>".
 * Two multimaps index the same pairs in both directions: name to sockets, and socket to names.
 * signalUpdate uses the first to push "update" or "end" to the subscribers of a name. The second
 * lets onClose drop a socket from every channel without scanning them all. Subscribe and
 * unsubscribe are synchronized so the two maps change together.
 */
package jc.io.net.apps.appmanager.websocket;

import java.net.InetSocketAddress;
import java.util.Collection;

import jc.lib.collection.map.JcMultiMap;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class MyWebSocketServer extends WebSocketServer {

	public static final String ACTION_SUBSCRIBE = "subscribe:"; //TODO own enum / bridged enum

	/**
	 * Each entry here has a matching reverse entry in mWSocket2Subscriptions; both maps are
	 * changed only inside synchronized methods.
	 */
	private final JcMultiMap<String, WebSocket> mSubscription2WSockets = new JcMultiMap<>();
	private final JcMultiMap<WebSocket, String> mWSocket2Subscriptions = new JcMultiMap<>();
	private final int                           mPort;

	public MyWebSocketServer ( final int pPort ) {
		super( new InetSocketAddress( pPort ) );
		this.mPort = pPort;
	}

	/**
	 * Returns the port given to the constructor, not one read back from the bound socket; a port
	 * of 0 stays 0 here.
	 */
	public int getLocalPort () {
		return this.mPort;
	}

	private synchronized void subscribeSocketTo ( final WebSocket pWebSocket, final String pSubscription ) {
		this.mSubscription2WSockets.put( pSubscription, pWebSocket );
		this.mWSocket2Subscriptions.put( pWebSocket, pSubscription );
		printSubscriptions();
	}

	private synchronized void unsubscribeSocketFromAll ( final WebSocket pWebSocket ) {
		final Collection<String> subscriptions = this.mWSocket2Subscriptions.getValues( pWebSocket );
		for ( final String ss : subscriptions ) {
			this.mSubscription2WSockets.removeItem( ss, pWebSocket );
			final Collection<WebSocket> restValues = this.mSubscription2WSockets.getValues( ss );
			// A channel whose last socket has left is removed entirely, so getAllKeys no longer
			// lists it in printSubscriptions.
			if ( restValues != null && restValues.size() < 1 ) {
				this.mSubscription2WSockets.removeKey( ss );
			}
		}
		this.mWSocket2Subscriptions.removeKey( pWebSocket );

		printSubscriptions();
	}

	private void printSubscriptions () {
		System.out.println( "Subscriptions:" );
		for ( final String key : this.mSubscription2WSockets.getAllKeys() ) {
			final Collection<WebSocket> list = this.mSubscription2WSockets.getValues( key );
			if ( list == null )
				continue;
			System.out.println( "\t" + key + " (" + list.size() + " items)" );
			for ( final WebSocket ws : list ) {
				System.out.println( "\t\t" + ws.getRemoteSocketAddress() + " connected:" + !ws.isClosed() );
			}
		}
	}

	/**
	 * Sends the same text frame to every current subscriber of pName; a name with no subscribers
	 * is ignored.
	 */
	public void signalUpdate ( final String pName, final boolean pEnd ) {
		final Collection<WebSocket> sockets = this.mSubscription2WSockets.getValues( pName );
		if ( sockets == null || sockets.size() < 1 )
			return;
		for ( final WebSocket s : sockets ) {
			s.send( pEnd ? "end" : "update" );
		}
	}

	/**
	 * A socket is recorded only when it sends a subscribe message, so opening a connection stores
	 * nothing.
	 */
	@Override
	public void onOpen ( final WebSocket conn, final ClientHandshake handshake ) {

	}

	@Override
	public void onClose ( final WebSocket conn, final int code, final String reason, final boolean remote ) {
		unsubscribeSocketFromAll( conn );
	}

	@Override
	public void onMessage ( final WebSocket webSocket, final String s ) {
		if ( s.startsWith( ACTION_SUBSCRIBE ) ) {
			// For example, "subscribe: build " becomes the channel name "build" once the prefix is
			// cut off and the whitespace is trimmed.
			final String param = s.substring( ACTION_SUBSCRIBE.length() ).trim();
			subscribeSocketTo( webSocket, param );
		}
	}

	@Override
	public void onError ( final WebSocket conn, final Exception ex ) {

	}

	@Override
	public void onStart () {

	}

}
