/*
 * Sends a text message through the Telegram Bot API sendMessage endpoint, building the request URL
 * from a template. The bot's API key, the user's chat id, an optional HTML parse mode and the
 * URL-encoded text replace the bracketed placeholders in turn. The opened connection is then
 * handed to JcTelegramResponse, together with the flag saying whether to read the reply text. The
 * four-argument overload always sends plain text.
 */
package jc.lib.io.net.messaging.telegram.send;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import jc.lib.io.net.messaging.telegram.entities.JcETelegramBot;
import jc.lib.io.net.messaging.telegram.entities.JcETelegramUser;
import jc.lib.io.net.messaging.telegram.entities.JcTelegramResponse;

public class JcUTelegramSend {

	/**
	 * String.replace swaps every occurrence of a placeholder; the parse-mode slot sits right after
	 * the chat id, so an empty replacement still leaves a well-formed query.
	 */
	private static final String URL_TEMPLATE= "https://api.telegram.org/bot[BOT_API_KEY]/sendMessage?chat_id=[CHAT_ID][PARSE_MODE]&text=[MY_MESSAGE_TEXT]";
	
	/**
	 * When true, sendMessage prints the request URL with the API key masked.
	 */
	public static boolean DEBUG = false;
	
	public static void main(String[] args) throws Exception {
		final String message = "Test! "+new Date();
		final String text = "Hello <b>World</b>! Nice to meet <i>you</i>!";
		
		sendMessage(JcETelegramBot.PAJ, JcETelegramUser.ChrisBecker, text, false);
		
		System.out.println("Done.");
		System.exit(0);
		
		
		JcTelegramResponse resp = sendMessage(JcETelegramBot.PAJ, JcETelegramUser.ChrisBecker, message, false);
		System.out.println("Got code: " + resp.ResponseCode);
		System.out.println("Got response: " + resp.getResponse());		
		System.out.println("Done.");
		
		JcTelegramResponse respMichi = sendMessage(JcETelegramBot.PAJ, JcETelegramUser.MichiBecker, message, false);
		System.out.println("Got code: " + respMichi.ResponseCode);
		System.out.println("Got response: " + respMichi.getResponse());	
		System.out.println("Done.");
		
	}
	
	/**
	 * Counted in UTF-16 chars by String.length, on the trimmed text before URL encoding.
	 */
	public static final int MAX_MESSAGE_LENGTH =4096;
	public static JcTelegramResponse sendMessage(JcETelegramBot pUseBot, JcETelegramUser pToUser, String pMessage, boolean pReadResponsetext, boolean pSendAsHtml) throws Exception {
		String adr = URL_TEMPLATE;
		adr = adr.replace("[BOT_API_KEY]", pUseBot.ApiKey);
		adr = adr.replace("[CHAT_ID]", pToUser.UserId);
		adr = adr.replace("[PARSE_MODE]", pSendAsHtml ? "&parse_mode=HTML" : "");
		// Trimming first means leading and trailing whitespace never counts toward the limit; a
		// null message throws here.
		pMessage = pMessage.trim();
		// The limit is applied to the message text itself, before it is URL-encoded.
		if (pMessage.length() > MAX_MESSAGE_LENGTH) {
			// Example: a 5000-char trimmed message keeps its first 4096 chars and the rest is
			// dropped without error.
			pMessage = pMessage.substring(0, MAX_MESSAGE_LENGTH);
			System.out.println("Length cut down, now: " + pMessage.length());
		}
		// URLEncoder turns spaces into '+' and angle brackets into percent escapes, so HTML tags
		// survive in the query when HTML mode is on.
		adr = adr.replace("[MY_MESSAGE_TEXT]", URLEncoder.encode(pMessage, "UTF-8"));
		
		// the bot api key is masked in the log output
		if (DEBUG) System.out.println("Sending: " + adr.replace(pUseBot.ApiKey, "[BOT_API_KEY]"));
		
		URL url = new URL(adr);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();

		return new JcTelegramResponse(conn, pReadResponsetext);
	}	
	
	/**
	 * Plain-text variant: the parse-mode placeholder is replaced by an empty string.
	 */
	public static JcTelegramResponse sendMessage(JcETelegramBot pUseBot, JcETelegramUser pToUser, String pMessage, boolean pReadResponsetext) throws Exception {
		return sendMessage(pUseBot, pToUser, pMessage, pReadResponsetext, false);
	}
	
}
