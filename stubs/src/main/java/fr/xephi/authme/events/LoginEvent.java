package fr.xephi.authme.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** Stand-in for AuthMe's LoginEvent: a player has logged in to AuthMe. */
public class LoginEvent extends Event {
	private final Player player;

	public LoginEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}
