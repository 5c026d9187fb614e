package jc.lib.io.net.messaging.telegram.entities;

/** A bot; its API key is a secret read from the system property "jc.telegram.bot.&lt;name&gt;" (empty if unset). */
public enum JcETelegramBot {
	PAJ;

	public final String ApiKey;

	private JcETelegramBot() {
		ApiKey = System.getProperty("jc.telegram.bot." + name(), ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
