package jc.lib.io.textencoded.http.server3.exchange.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;

import jc.lib.format.html.JcHtmlBuilder;
import jc.lib.io.textencoded.http.enums.JcEHttpHeaderKey;

/** Collects reply code, headers and body; {@link #send()} sends them once the handler is done. */
public class JcHttpResponse {

	private static final String CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$
	private static final String TYPE_HTML = "text/html; charset=utf-8"; //$NON-NLS-1$

	private final HttpExchange			mExchange;
	private final ByteArrayOutputStream	mBody		= new ByteArrayOutputStream();
	private int							mReplyCode	= 200;

	public JcHttpResponse(final HttpExchange pExchange) {
		mExchange = pExchange;
	}

	public void write(final byte[] pBytes) {
		mBody.writeBytes(pBytes);
	}

	public void write(final String pText) {
		write(pText.getBytes(StandardCharsets.UTF_8));
	}

	public void write_OK_JSON(final String pJson) {
		mReplyCode = 200;
		setHeaderKey(CONTENT_TYPE, "application/json; charset=utf-8"); //$NON-NLS-1$
		write(pJson);
	}

	public void write_setOk_setHtml(final JcHtmlBuilder pHtml) {
		mReplyCode = 200;
		setHeaderKey(CONTENT_TYPE, TYPE_HTML);
		write(pHtml.toString());
	}

	/** Sets the code; the message becomes the page's HTML body. */
	public void setReplyCode(final int pCode, final String pMessage) {
		mReplyCode = pCode;
		mBody.reset();
		setHeaderKey(CONTENT_TYPE, TYPE_HTML);
		if (pMessage != null) write(pMessage);
	}

	public void setReplyCodeNotFound(final String pMessage) {
		setReplyCode(404, pMessage);
	}

	public void setReplyCodeUnknownError(final String pMessage) {
		setReplyCode(500, pMessage);
	}

	public void setReplyCodeRedirectTo(final String pLink) {
		setReplyCode(302, null);
		setHeaderKey("Location", pLink); //$NON-NLS-1$
	}

	/** A page with the message that forwards the browser to the link after the delay (0 if null). */
	public void acceptAndRedirect(final String pTitle, final String pLink, final Integer oDelaySeconds, final String pMessage) {
		final JcHtmlBuilder html = new JcHtmlBuilder();
		html.addMetaTitle(pTitle);
		html.addP(pMessage);
		html.addP("<a href='" + pLink + "'>Continue</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		setHeaderKey("Refresh", (oDelaySeconds == null ? 0 : oDelaySeconds.intValue()) + "; url=" + pLink); //$NON-NLS-1$ //$NON-NLS-2$
		write_setOk_setHtml(html);
	}

	/** A cookie for the whole site that lasts as long as the browser session. */
	public void setCookie_Session(final String pTag, final String pValue) {
		mExchange.getResponseHeaders().add("Set-Cookie", pTag + "=" + pValue + "; Path=/; HttpOnly"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** Replaces the header's value. */
	public void setHeaderKey(final String pKey, final String pValue) {
		mExchange.getResponseHeaders().set(pKey, pValue);
	}

	public void setHeaderKey(final JcEHttpHeaderKey pKey, final String pValue) {
		setHeaderKey(pKey.Name, pValue);
	}

	public void setNoCaching() {
		setHeaderKey("Cache-Control", "no-cache, no-store, must-revalidate"); //$NON-NLS-1$ //$NON-NLS-2$
		setHeaderKey("Pragma", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$
		setHeaderKey("Expires", "0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void send() throws IOException {
		final byte[] body = mBody.toByteArray();
		if (!mExchange.getResponseHeaders().containsKey(CONTENT_TYPE)) setHeaderKey(CONTENT_TYPE, TYPE_HTML);
		mExchange.sendResponseHeaders(mReplyCode, body.length == 0 ? -1 : body.length);
		if (body.length > 0) mExchange.getResponseBody().write(body);
		mExchange.close();
	}

}
