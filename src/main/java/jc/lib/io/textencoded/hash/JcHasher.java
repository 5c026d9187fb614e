/*
 * Derives a hex SHA-1 digest from a password and its salt.
 */
package jc.lib.io.textencoded.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class JcHasher {

	private JcHasher() {}

	/** @return the SHA-1 of salt and password as 40 lowercase hex characters */
	public static String hashPassword(final String pPassword, final String pSalt) {
		try {
			final MessageDigest md = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
			// The salt goes in first, then the password, so the digest covers salt bytes followed
			// by password bytes. Swapping the order changes every hash.
			md.update(pSalt.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(md.digest(pPassword.getBytes(StandardCharsets.UTF_8)));
		} catch (final NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-1, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}

}
