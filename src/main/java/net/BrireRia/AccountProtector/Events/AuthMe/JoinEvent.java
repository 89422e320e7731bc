/*
 * Asks operators and holders of the configured permission for a PIN when AuthMe reports a login,
 * and keeps them in the plugin's shared state until they enter it. The handler adds these players
 * to the plugin's PIN-entry set, records where they joined and resets their remaining mistakes. It
 * then optionally opens the PIN inventory, starts a kick countdown and teleports falling players.
 * Finally it tells them to enter or choose a PIN, depending on whether MySQL or the data file
 * holds one for their UUID.
 */
package net.BrireRia.AccountProtector.Events.AuthMe;

import fr.xephi.authme.events.LoginEvent;

import java.sql.SQLException;

import net.BrireRia.AccountProtector.API.AccountProtectorAPI;
import net.BrireRia.AccountProtector.API.CheckEventsAPI;
import net.BrireRia.AccountProtector.Config.Data;
import net.BrireRia.AccountProtector.Inventories.PINCodeInventory;
import net.BrireRia.AccountProtector.Main;
import net.BrireRia.AccountProtector.MySQL.MySQL;
import net.BrireRia.AccountProtector.Schedulers.CountdownKickScheduler;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class JoinEvent implements Listener {

    private Main plugin;

    /**
     * Registration happens here, so building the object is enough to make onLogin receive events.
     */
    public JoinEvent(Main plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onLogin(LoginEvent e) {
        final Player p = e.getPlayer();
        AccountProtectorAPI apa = new AccountProtectorAPI();
        CheckEventsAPI api = new CheckEventsAPI();
        // A new scheduler per login gives each player their own countdown map and task id.
        CountdownKickScheduler cks = new CountdownKickScheduler(plugin);
        MySQL sql = new MySQL(plugin);
        PINCodeInventory pci = new PINCodeInventory(plugin);
        Data data = new Data(plugin);
        // Operators skip the permission check; the permission node name is read from config on
        // every login.
        if(p.isOp() || p.hasPermission(plugin.getConfig().getString("PIN code permission"))) {
            this.plugin.PlayersInputPINCode.add(p);
            this.plugin.JoinLocation.put(p, p.getLocation());
            // Each login resets the mistake counter to the configured maximum.
            this.plugin.MistakesRemaining.put(p, plugin.getConfig().getInt("Maximum mistakes"));
        }
        // This tests the shared set rather than the condition above, so a player already placed in
        // it elsewhere is also prompted.
        if(this.plugin.PlayersInputPINCode.contains(p)) {
            if(plugin.getConfig().getBoolean("Enable PIN inventory")) {
                // The inventory is opened in a task on the server's main thread instead of
                // directly inside the event handler.
                this.plugin.getServer().getScheduler().runTask(plugin, new Runnable() {
                    @Override
                    public void run() {
                        p.openInventory(pci.getInventory(p));
                    }
                });
            }
            // The countdown starts whether or not the inventory is enabled.
            cks.startCountdownKickScheduler(p);
            if (plugin.getConfig().getBoolean("Teleports players on ground") && api.isFalling(p)) {
                api.teleport(p);
            }
            if (api.hasMySQLConnection()) {
                try {
                    if (sql.hasPINCode(p.getUniqueId())) {
                        p.sendMessage(apa.coloredMessage(plugin.getConfig().getString("Input PIN code")));
                    } else {
                        p.sendMessage(apa.coloredMessage(plugin.getConfig().getString("Choose a PIN code")));
                    }
                } catch (SQLException ex) {
                    // On a database error the stack trace is printed and the player gets no prompt
                    // message.
                    ex.printStackTrace();
                }
            } else {
                // Without MySQL, a missing Passwords.<uuid>.Password entry in the data file means
                // no PIN has been set yet.
                if (data.getData().getString("Passwords." + p.getUniqueId().toString() + ".Password") == null) {
                    p.sendMessage(apa.coloredMessage(plugin.getConfig().getString("Choose a PIN code")));
                } else {
                    p.sendMessage(apa.coloredMessage(plugin.getConfig().getString("Input PIN code")));
                }
            }
        }
    }

}
