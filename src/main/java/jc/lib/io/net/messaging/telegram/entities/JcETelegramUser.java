package jc.lib.io.net.messaging.telegram.entities;

/** A chat to send to; its id is read from the system property "jc.telegram.user.&lt;name&gt;" (empty if unset). */
public enum JcETelegramUser {
	ChrisBecker, MichiBecker;

	public final String UserId;

	private JcETelegramUser() {
		UserId = System.getProperty("jc.telegram.user." + name(), ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
