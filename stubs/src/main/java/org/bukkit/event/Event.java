package org.bukkit.event;

/** Stand-in for Bukkit's Event: what the server hands to listeners. */
public abstract class Event {
}
