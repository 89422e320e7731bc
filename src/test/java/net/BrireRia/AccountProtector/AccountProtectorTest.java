/*
 * Runs the built plugin end to end. Each test uses start to launch a StandInServer in its own
 * temporary folder, drives players and the console through does, and checks the returned log, the
 * files under plugins/AccountProtector and, for MySQL, the table itself. Reflection reads the
 * plugin's public collections and the static connection of its MySQL class to check what is held
 * in memory and what happens at shutdown.
 */
package net.BrireRia.AccountProtector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/** Runs the plugin from target/classes on the stand-in server, as players and the console. */
public class AccountProtectorTest {
	// SHA-256 of 1234
	static final String HASH_1234 = "03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4";
	// The MariaDB that .ci/run starts
	static final String MYSQL = "Use MySQL: true\nMySQL Hostname: localhost\nMySQL Port: 3306\nMySQL Database: accountprotector\n"
			+ "MySQL Username: accountprotector\nMySQL Password: accountprotector\n";

	/**
	 * JUnit gives each test a new empty root and deletes it afterwards, so config.yml and data.yml
	 * never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	StandInServer server;

	/** Starts the server in a new folder; config holds the config.yml lines that differ from the plugin's (null: none written). */
	void start(String config, String... authMe) throws Exception {
		// The file is written before the server is built so that the plugin finds these values as
		// it starts.
		if (config != null) {
			Files.createDirectories(file("config.yml").getParentFile().toPath());
			Files.write(file("config.yml").toPath(), config.getBytes(StandardCharsets.UTF_8));
		}
		// Only whether authMe has values matters; any non-empty call adds the "AuthMe" plugin to
		// those the server loads.
		server = authMe.length > 0 ? new StandInServer(folder.getRoot(), "AuthMe", "target/classes") : new StandInServer(folder.getRoot(), "target/classes");
	}

	File file(String name) {
		return new File(folder.getRoot(), "plugins/AccountProtector/" + name);
	}

	/** Runs console lines, a tick after each, and gives back what was printed. */
	String does(String... lines) {
		// Marks the log length first, so a log growing from 5 to 8 lines returns only entries 5, 6
		// and 7.
		int from = server.log.size();
		for (String line : lines) {
			server.run(line);
			server.tick(1);
		}
		return String.join("\n", server.log.subList(from, server.log.size()));
	}

	@Test
	public void startsAndStops() throws Exception {
		start(null);
		assertTrue(file("config.yml").exists());
		assertTrue(does("/accountprotector").contains("» /accountprotector (setpincode, deletepincode, reloadconfig) <Player>"));
		// Stopping kicks Alice, an op still locked without a PIN code, but not Bob, who was never
		// locked.
		String out = does("join Alice op", "join Bob", "stop");
		assertTrue(out.contains("Alice was kicked: The server was reloaded, join again."));
		assertFalse(out.contains("Bob was kicked"));
		assertTrue(out.contains("Plugin disabled."));
	}

	@Test
	public void locksStaffOnJoin() throws Exception {
		start(null);
		// Ops and holders of accountprotector.pincode are locked; plain Bob gets neither the
		// prompt nor the inventory.
		String out = does("join Alice op", "look Alice", "join Bob", "look Bob", "join Carl accountprotector.pincode");
		assertTrue(out.contains("[Alice] Choose a PIN code"));
		assertTrue(out.contains("Alice sees PIN code"));
		assertFalse(out.contains("[Bob]"));
		assertTrue(out.contains("Bob has nothing open"));
		assertTrue(out.contains("[Carl] Choose a PIN code"));
	}

	@Test
	public void putsFallingStaffOnTheGround() throws Exception {
		start(null);
		// Staff who join in the air are put down. Alice, over the STEP slab at 5 64 5, ends at
		// 64.5 and Bob, over plain ground, at 64.0, while Carl, who is not staff, stays at 70.
		String out = does("setblock 5 64 5 STEP", "join Alice op 5.5 70 5.5", "join Bob op 8.5 70 8.5", "join Carl 9.5 70 9.5");
		assertTrue(out.contains("Alice is at 5.5 64.5 5.5"));
		assertTrue(out.contains("Bob is at 8.5 64.0 8.5"));
		assertTrue(out.contains("Carl is at 9.5 70.0 9.5"));
	}

	@Test
	public void locksOnAuthMeLogin() throws Exception {
		start(null, "AuthMe");
		// With AuthMe installed, joining prompts nobody; the prompt comes only with the AuthMe
		// login below, and plain Carl never gets one.
		assertFalse(does("join Alice op", "join Bob accountprotector.pincode", "join Carl").contains("Choose"));
		String out = does("login Alice", "login Bob", "login Carl");
		assertTrue(out.contains("[Alice] Choose a PIN code"));
		assertTrue(out.contains("[Bob] Choose a PIN code"));
		assertFalse(out.contains("[Carl]"));
	}

	@Test
	public void choosesAPINCodeInChat() throws Exception {
		start(null);
		// Two digits are too short, seven are too long and letters are refused, while 1234 below
		// passes; the drop stays cancelled while no code is accepted.
		String out = does("join Alice op", "chat Alice 12", "chat Alice 1234567", "chat Alice abcd", "drop Alice");
		assertTrue(out.contains("too short") && out.contains("too long") && out.contains("only hold numbers"));
		assertTrue(out.contains("Alice drop: cancelled"));
		out = does("chat Alice 1234", "drop Alice");
		assertTrue(out.contains("[Alice] PIN code created."));
		assertTrue(out.contains("Alice drop: allowed"));
		String data = new String(Files.readAllBytes(file("data.yml").toPath()), StandardCharsets.UTF_8);
		assertTrue(data.contains(HASH_1234));
		// Only the SHA-256 hex is written, never the digits themselves.
		assertFalse(data.contains("1234\n"));
	}

	@Test
	public void entersThePINCodeInChat() throws Exception {
		start(null);
		// The console sets Alice's code before she ever joins, so she is asked to input it, not to
		// choose one.
		String out = does("/accountprotector setpincode Alice 1234", "join Alice op", "chat Alice 9999", "chat Alice 1234", "drop Alice");
		assertTrue(out.contains("[Alice] Input your PIN code"));
		assertTrue(out.contains("[Alice] Incorrect PIN code."));
		assertTrue(out.contains("[Alice] Correct PIN code."));
		assertTrue(out.contains("Alice drop: allowed"));
		out = does("quit Alice", "join Alice op", "chat Alice 1", "chat Alice 2", "chat Alice 3");
		assertTrue(out.contains("Alice was kicked: Too many mistakes."));
	}

	@Test
	public void usesThePINCodeInventory() throws Exception {
		start(null);
		// Each player types into an inventory of their own
		String out = does("join Alice op", "join Bob op", "click Alice 12", "click Alice 13", "click Bob 14", "look Alice", "look Bob");
		// The titles show slots 12 and 13 typing 1 and 2 for Alice and slot 14 typing 3 for Bob,
		// so the two entries stay apart.
		assertTrue(out.contains("PIN code: 12]") && out.contains("PIN code: 3]"));
		out = does("click Alice 25", "click Alice 21", "click Alice 22", "click Alice 23", "look Alice", "click Alice 19");
		// After the click on 25, slots 21 to 23 leave 456 showing, and a click on 19 with those
		// three digits gives the too-short message.
		assertTrue(out.contains("PIN code: 456]"));
		assertTrue(out.contains("[Alice] The PIN code is too short."));
		out = does("click Alice 30", "click Alice 19", "look Alice");
		assertTrue(out.contains("[Alice] PIN code created."));
		assertTrue(out.endsWith("Alice has nothing open"));
		// Closing the PIN inventory after rejoining does not free Alice: the look still shows it.
		out = does("quit Alice", "join Alice op", "close Alice", "look Alice", "click Alice 40", "click Alice 19");
		assertTrue(out.contains("Alice sees PIN code"));
		assertTrue(out.contains("[Alice] Incorrect PIN code."));
		out = does("click Alice 21", "click Alice 22", "click Alice 23", "click Alice 30", "click Alice 19", "close Alice", "look Alice");
		assertTrue(out.contains("[Alice] Correct PIN code."));
		assertTrue(out.endsWith("Alice has nothing open"));
	}

	@Test
	public void locksDownLockedPlayers() throws Exception {
		// This key cancels drops for everyone, which is why one drop stays cancelled after
		// unlocking.
		start("Keep no drop items: true\n");
		String[] acts = { "drop Alice", "pickup Alice", "chat Alice /accountprotector", "place Alice", "break Alice", "interact Alice", "damage Alice", "click Alice 12", "move Alice" };
		does("join Alice op");
		// A chest is opened before the acts to check that a locked player cannot open another
		// inventory.
		server.player("Alice").openInventory(server.createInventory(null, 27, "Chest"));
		String out = does(acts) + does("look Alice");
		assertFalse(out.contains("allowed"));
		// Moves are undone while locked, so Alice stays at 0.5 64.0 0.5.
		assertTrue(out.contains("Alice is at 0.5 64.0 0.5"));
		assertTrue(out.contains("Alice sees PIN code"));
		does("chat Alice 1234");
		server.player("Alice").openInventory(server.createInventory(null, 27, "Chest"));
		out = does(acts) + does("look Alice");
		// After unlocking, "cancelled" appears once, for the drop only, and the move shifts Alice
		// one block along x, to 1.5.
		assertEquals(out.indexOf("cancelled"), out.lastIndexOf("cancelled"));
		assertTrue(out.contains("Alice drop: cancelled"));
		assertTrue(out.contains("Alice is at 1.5 64.0 0.5"));
		assertTrue(out.contains("Alice sees Chest"));
	}

	@Test
	public void kicksWhoIsStillLockedWhenTheTimeRunsOut() throws Exception {
		start("Countdown Kick: 2\n");
		does("join Alice op", "join Bob op", "chat Bob 1234");
		// With a countdown of 2, nobody is kicked after 30 ticks; after 60 ticks Alice, still
		// locked, is kicked, while Bob, who chose 1234, is not.
		server.tick(30);
		assertFalse(server.log.toString().contains("kicked"));
		server.tick(30);
		assertTrue(server.log.toString().contains("Alice was kicked: Time expired."));
		assertFalse(server.log.toString().contains("Bob was kicked"));
	}

	@Test
	public void forgetsWhoQuits() throws Exception {
		start(null);
		does("join Alice op", "click Alice 12", "quit Alice");
		Object plugin = server.getPlugin("AccountProtector");
		for (String name : new String[] { "PlayersInputPINCode", "JoinLocation", "MistakesRemaining", "PINCode", "PINCodeInventory" }) {
			// getField sees only public fields, so these must stay public in the plugin's main
			// class; a value that is neither a Map nor a Collection fails the cast.
			Object held = plugin.getClass().getField(name).get(plugin);
			assertEquals(name, 0, held instanceof Map ? ((Map<?, ?>) held).size() : ((Collection<?>) held).size());
		}
	}

	@Test
	public void setsAPINCodeByCommand() throws Exception {
		start(null);
		// Each call misses one thing: a player, a code, digits only, a shorter code, a longer
		// code; none of them writes data.yml.
		String out = does("/accountprotector setpincode", "/accountprotector setpincode Bob", "/accountprotector setpincode Bob abc",
				"/accountprotector setpincode Bob 1234567", "/accountprotector setpincode Bob 12");
		assertTrue(out.contains("Choose a player.") && out.contains("Choose a PIN code"));
		assertTrue(out.contains("only hold numbers") && out.contains("too long") && out.contains("too short"));
		assertFalse(file("data.yml").exists());
		// A player with accountprotector.admin may set codes for others; Bob then gets the input
		// prompt, and the code that was set works.
		assertTrue(does("join Carl accountprotector.admin", "chat Carl /accountprotector setpincode Bob 4321").contains("[Carl] PIN code set."));
		out = does("join Bob op", "chat Bob 4321");
		assertTrue(out.contains("[Bob] Input your PIN code"));
		assertTrue(out.contains("[Bob] Correct PIN code."));
	}

	@Test
	public void deletesAPINCodeByCommand() throws Exception {
		start(null);
		String out = does("/accountprotector setpincode Bob 4321", "/accountprotector deletepincode Bob", "/accountprotector deletepincode Bob", "join Bob op");
		assertTrue(out.contains("PIN code deleted."));
		assertTrue(out.contains("Cannot delete the PIN code."));
		assertTrue(out.contains("[Bob] Choose a PIN code"));
	}

	@Test
	public void reloadsTheConfigForAdminsOnly() throws Exception {
		start(null);
		// config.yml is rewritten after startup, so the new text proves that reloadconfig read the
		// file again.
		Files.write(file("config.yml").toPath(), "Config Reloaded: '&aFresh config.'\n".getBytes(StandardCharsets.UTF_8));
		assertTrue(does("/accountprotector reloadconfig").contains("Fresh config."));
		assertTrue(does("join Bob", "chat Bob /accountprotector reloadconfig").contains("[Bob] No permission."));
	}

	@Test
	public void storesPINCodesInMySQL() throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/accountprotector?useSSL=false", "accountprotector", "accountprotector")) {
			// Dropping the table first means the plugin has to create it anew.
			db.createStatement().executeUpdate("DROP TABLE IF EXISTS accountprotectorpd");
			start(MYSQL);
			String out = does("join Alice op", "chat Alice 1234", "quit Alice", "join Alice op", "chat Alice 1234");
			assertTrue(out.contains("[Alice] PIN code created.") && out.contains("[Alice] Correct PIN code."));
			assertEquals(HASH_1234, pinCode(db, "Alice"));
			does("/accountprotector setpincode Bob 4321");
			assertTrue(pinCode(db, "Bob") != null);
			assertTrue(does("/accountprotector deletepincode Bob").contains("PIN code deleted."));
			assertNull(pinCode(db, "Bob"));
			assertFalse(file("data.yml").exists());
			Object plugin = server.getPlugin("AccountProtector");
			// The class is loaded through the plugin's class loader so that the static field read
			// is the one the plugin uses.
			Field connection = plugin.getClass().getClassLoader().loadClass("net.BrireRia.AccountProtector.MySQL.MySQL").getDeclaredField("connection");
			connection.setAccessible(true);
			does("stop");
			assertTrue(((Connection) connection.get(null)).isClosed());
		}
	}

	/**
	 * Reads the stored hash by the player's UUID, and gives null when no row exists, as after
	 * deletepincode.
	 */
	String pinCode(Connection db, String player) throws Exception {
		PreparedStatement select = db.prepareStatement("SELECT PIN_CODE FROM accountprotectorpd WHERE UUID=?");
		select.setString(1, server.getOfflinePlayer(player).getUniqueId().toString());
		ResultSet row = select.executeQuery();
		return row.next() ? row.getString(1) : null;
	}

	@Test
	public void fallsBackToTheDataFileWithoutMySQL() throws Exception {
		// Port 1 reaches no database, so codes must fall back to data.yml.
		start(MYSQL.replace("3306", "1"));
		assertTrue(does("join Alice op", "chat Alice 1234").contains("[Alice] PIN code created."));
		assertTrue(new String(Files.readAllBytes(file("data.yml").toPath()), StandardCharsets.UTF_8).contains(HASH_1234));
	}
}
