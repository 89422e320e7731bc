package net.BrireRia.AccountProtector.API;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bukkit.ChatColor;

public class AccountProtectorAPI {
	
	/**
	 * Hash a string, e.g. a PIN code, with SHA-256
	 * @param string - e.g. 1234
	 * @return the hash in hexadecimal
	 */
	public String getHashedString(String string) {
		try {
			StringBuilder hash = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(string.getBytes(StandardCharsets.UTF_8))) {
				hash.append(String.format("%02x", b));
			}
			return hash.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Colour a message
	 * @param message - with & colour codes
	 * @return the coloured message
	 */
	public String coloredMessage(String message) {
		return ChatColor.translateAlternateColorCodes('&', message);
	}
	
}
