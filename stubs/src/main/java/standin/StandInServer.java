package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import fr.xephi.authme.AuthMe;
import fr.xephi.authme.events.LoginEvent;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Stand-in for a Minecraft server (CraftBukkit), just enough to run plugins written for the Bukkit API stand-in:
 * loads them by their plugin.yml, hands events to their @EventHandler methods by priority, runs their tasks on
 * ticks, and keeps players in a flat world (solid ground below y 64). It is driven by console lines (README.md).
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler, ConsoleCommandSender, World {
	public final List<String> log = new ArrayList<>();
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
	private final Map<List<Integer>, Material> blocks = new HashMap<>();
	private int lastTaskId;
	private long currentTick;
	private boolean running = true;

	/** Starts in folder with the plugins (jars or classes folders) named; the word AuthMe adds the AuthMe stand-in, loaded first. */
	public StandInServer(File folder, String... pluginFiles) throws Exception {
		Bukkit.setServer(this);
		if (Arrays.asList(pluginFiles).contains("AuthMe")) {
			plugins.put("AuthMe", new AuthMe());
		}
		List<JavaPlugin> loaded = new ArrayList<>();
		for (String file : pluginFiles) {
			if (!file.equals("AuthMe")) {
				JavaPlugin plugin = new PluginClassLoader(new File(file), new File(folder, "plugins")).load();
				plugins.put(plugin.getName(), plugin);
				loaded.add(plugin);
			}
		}
		// Plugins are enabled in the order given; Bukkit orders them by their depend and
		// softdepend entries.
		for (JavaPlugin plugin : loaded) {
			Map<?, ?> pluginCommands = (Map<?, ?>) ((PluginClassLoader) plugin.getClass().getClassLoader()).description.get("commands");
			for (Object name : pluginCommands == null ? Arrays.asList() : pluginCommands.keySet()) {
				// Only command names are registered, not their aliases, which Bukkit also maps.
				commands.put(name.toString().toLowerCase(), new PluginCommand());
			}
			try {
				plugin.onEnable();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), args);
		Queue<String> lines = new ConcurrentLinkedQueue<>();
		Thread console = new Thread(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			try {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		console.setDaemon(true);
		console.start();
		while (server.running) {
			String line = lines.poll();
			if (line != null) {
				server.run(line);
			}
			server.tick(1);
			Thread.sleep(50);
		}
		System.exit(0);
	}

	/** Runs one console line. */
	public void run(String line) {
		String[] words = line.trim().split(" +");
		StandInPlayer p = players.get(words.length > 1 ? words[1] : "");
		if (line.startsWith("/")) {
			dispatch(this, line.substring(1));
		} else if (words[0].equals("join") && words.length > 1) {
			join(words);
		} else if (words[0].equals("setblock") && words.length == 5) {
			blocks.put(Arrays.asList(Integer.valueOf(words[1]), Integer.valueOf(words[2]), Integer.valueOf(words[3])), Material.valueOf(words[4]));
		} else if (words[0].equals("stop")) {
			stop();
		} else if (p != null) {
			act(p, words[0], line.trim().split(" +", 3));
		} else if (!line.trim().isEmpty()) {
			say("Unknown line or player: " + line);
		}
	}

	private void act(StandInPlayer p, String what, String[] words) {
		switch (what) {
		case "chat":
			// Chat events are called on the main thread here; Bukkit calls player chat events
			// asynchronously.
			String text = words.length > 2 ? words[2] : "";
			if (text.startsWith("/")) {
				if (!report(p, "command", new PlayerCommandPreprocessEvent(p))) {
					dispatch(p, text.substring(1));
				}
			} else if (!report(p, "chat", new AsyncPlayerChatEvent(p, text))) {
				say("<" + p.name + "> " + text);
			}
			break;
		case "click":
			if (p.open != null) {
				report(p, "click", new InventoryClickEvent(p, p.open, Integer.parseInt(words[2])));
			}
			break;
		case "close":
			p.closeInventory();
			break;
		case "look":
			say(p.open == null ? p.name + " has nothing open" : p.name + " sees " + p.open.describe());
			break;
		case "move":
			Location from = p.location;
			PlayerMoveEvent move = new PlayerMoveEvent(p);
			p.teleported = false;
			callEvent(move);
			if (!move.isCancelled() && !p.teleported) {
				p.location = new Location(this, from.getX() + 1, from.getY(), from.getZ());
			}
			say(where(p));
			break;
		case "drop":
			report(p, what, new PlayerDropItemEvent(p));
			break;
		case "pickup":
			report(p, what, new PlayerPickupItemEvent(p));
			break;
		case "place":
			report(p, what, new BlockPlaceEvent(p));
			break;
		case "break":
			report(p, what, new BlockBreakEvent(p));
			break;
		case "interact":
			report(p, what, new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, null));
			break;
		case "damage":
			report(p, what, new EntityDamageEvent(p));
			break;
		case "login":
			callEvent(new LoginEvent(p));
			break;
		case "quit":
			quit(p);
			break;
		default:
			say("Unknown line: " + String.join(" ", words));
		}
	}

	/** join <player> [op|<permission>] [x y z] */
	private void join(String[] words) {
		StandInPlayer p = new StandInPlayer(this, words[1]);
		int at = words.length == 3 || words.length == 6 ? 3 : 2;
		if (at == 3 && words[2].equals("op")) {
			p.op = true;
		} else if (at == 3) {
			p.permissions.add(words[2]);
		}
		if (words.length == at + 3) {
			p.location = new Location(this, Double.parseDouble(words[at]), Double.parseDouble(words[at + 1]), Double.parseDouble(words[at + 2]));
		}
		players.put(p.name, p);
		say(p.name + " joined");
		callEvent(new PlayerJoinEvent(p));
		say(where(p));
	}

	void quit(StandInPlayer p) {
		callEvent(new PlayerQuitEvent(p));
		p.online = false;
		players.remove(p.name);
		say(p.name + " left");
	}

	private String where(StandInPlayer p) {
		return p.name + " is at " + p.location.getX() + " " + p.location.getY() + " " + p.location.getZ();
	}

	/** Calls a cancellable event, says whether it was cancelled, and gives that back. */
	private boolean report(StandInPlayer p, String what, Event event) {
		callEvent(event);
		boolean cancelled = ((Cancellable) event).isCancelled();
		say(p.name + " " + what + ": " + (cancelled ? "cancelled" : "allowed"));
		return cancelled;
	}

	private void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" +");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command.");
			return;
		}
		try {
			// No permission from plugin.yml is checked and a false result shows no usage text,
			// both of which Bukkit's PluginCommand does.
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		// Listeners and tasks stay in place after onDisable; Bukkit unregisters and cancels a
		// disabled plugin's.
		for (Plugin plugin : plugins.values()) {
			if (plugin instanceof JavaPlugin) {
				((JavaPlugin) plugin).onDisable();
			}
		}
		running = false;
		say("Server stopped");
	}

	/** Prints a line on the console, without colour codes, and keeps it in the log. */
	void say(String line) {
		line = ChatColor.stripColor(line);
		log.add(line);
		System.out.println(line);
	}

	public StandInPlayer player(String name) {
		return players.get(name);
	}

	static UUID uuid(String name) {
		// The offline-mode UUID for every name, even where an online-mode server would use the
		// account's UUID.
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	// Server

	public ConsoleCommandSender getConsoleSender() {
		return this;
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public Collection<? extends Player> getOnlinePlayers() {
		// A snapshot copy; Bukkit gives a read-only view that follows later joins and quits.
		return new ArrayList<>(players.values());
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		UUID id = uuid(name);
		return () -> id;
	}

	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		// The holder is dropped and any size is accepted; Bukkit keeps the holder and requires a
		// multiple of 9.
		return new StandInInventory(size, title);
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	// PluginManager

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	/** Handlers run by priority, in the order they were registered within one priority; cancelled events are still passed on. */
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public handler methods are found; Bukkit also registers private and protected ones
		// in the listener's own class.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new AbstractMap.SimpleEntry<>(listener, method));
			}
		}
		handlers.sort(Comparator.comparing(handler -> handler.getValue().getAnnotation(EventHandler.class).priority()));
	}

	public void callEvent(Event event) {
		for (Map.Entry<Listener, Method> handler : new ArrayList<>(handlers)) {
			if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.getValue().invoke(handler.getKey(), event);
				} catch (ReflectiveOperationException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// BukkitScheduler

	private static class Task implements BukkitTask {
		final int id;
		final Runnable runnable;
		final long period;
		long next;

		Task(int id, Runnable runnable, long next, long period) {
			this.id = id;
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return schedule(task, 1, 0);
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(task, Math.max(delay, 1), period).id;
	}

	private Task schedule(Runnable runnable, long delay, long period) {
		Task task = new Task(++lastTaskId, runnable, currentTick + delay, period);
		tasks.add(task);
		return task;
	}

	public void cancelTask(int taskId) {
		tasks.removeIf(task -> task.id == taskId);
	}

	/** Runs ticks: each runs the tasks that are due. */
	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			currentTick++;
			for (Task task : new ArrayList<>(tasks)) {
				if (task.next <= currentTick && tasks.contains(task)) {
					// A period of 0 or less runs once here; Bukkit repeats a period of 0 every
					// tick.
					if (task.period > 0) {
						task.next += task.period;
					} else {
						tasks.remove(task);
					}
					try {
						task.runnable.run();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// ConsoleCommandSender

	public void sendMessage(String message) {
		say(message);
	}

	public boolean hasPermission(String name) {
		return true;
	}

	public boolean isOp() {
		return true;
	}

	// World

	public Block getBlockAt(int x, int y, int z) {
		Material type = blocks.getOrDefault(Arrays.asList(x, y, z), y < 64 ? Material.STONE : Material.AIR);
		return () -> type;
	}

	/** The highest block that is not air, plus one. */
	public int getHighestBlockYAt(int x, int z) {
		for (int y = 255; y >= 0; y--) {
			if (getBlockAt(x, y, z).getType() != Material.AIR) {
				return y + 1;
			}
		}
		return 0;
	}

	/** Stand-in for a server's inventory (CraftInventory): slots keep copies of the items put in them. */
	static class StandInInventory implements Inventory {
		private final ItemStack[] items;
		private final String title;

		StandInInventory(int size, String title) {
			items = new ItemStack[size];
			this.title = title;
		}

		public ItemStack getItem(int index) {
			return items[index];
		}

		public void setItem(int index, ItemStack item) {
			items[index] = item == null ? null : item.clone();
		}

		String describe() {
			StringBuilder text = new StringBuilder(title);
			for (int slot = 0; slot < items.length; slot++) {
				if (items[slot] != null) {
					ItemMeta meta = items[slot].getItemMeta();
					text.append("\n  ").append(slot).append(' ').append(items[slot].getType()).append(" '").append(meta.getDisplayName()).append("' ").append(meta.getLore() == null ? "" : meta.getLore());
				}
			}
			return text.toString();
		}
	}
}
