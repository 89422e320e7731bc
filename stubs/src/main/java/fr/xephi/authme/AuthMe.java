package fr.xephi.authme;

import org.bukkit.plugin.Plugin;

/** Stand-in for the AuthMe plugin: only its name, so that other plugins see it installed. */
public class AuthMe implements Plugin {
	public String getName() {
		return "AuthMe";
	}
}
