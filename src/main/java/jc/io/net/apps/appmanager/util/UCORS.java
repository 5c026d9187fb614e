package jc.io.net.apps.appmanager.util;

import jc.io.net.apps.appmanager.logic.MyExchange;
import jc.lib.io.textencoded.http.enums.JcEHttpHeaderKey;

public class UCORS {

	private UCORS () {}

	public static void setHeadersBeforeWrite ( final MyExchange pComm ) {
		pComm.Exchange.Response.setHeaderKey( "dumme-sau", "depp" );
	}

	public static void setHeadersAfterWrite ( final MyExchange pComm ) {
		pComm.Exchange.Response.setHeaderKey( JcEHttpHeaderKey.ACCESS_CONTROL_ALLOW_ORIGIN, "https://origin.example/" ); //FIXME make own "add header" action that adds instead of replacing and use *
		pComm.Exchange.Response.setHeaderKey( "arschloch", "wichser" );

	}

}
