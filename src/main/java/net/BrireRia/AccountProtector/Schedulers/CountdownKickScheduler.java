/*
 * Kicks a player who has not finished PIN entry within a configured number of seconds, using a
 * repeating sync task that counts down in a per-player map.
 */
package net.BrireRia.AccountProtector.Schedulers;

import java.util.HashMap;

import net.BrireRia.AccountProtector.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class CountdownKickScheduler {

    private Main plugin;

    public CountdownKickScheduler(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * The id of the task started last; stopCountdownKickScheduler cancels only this one.
     */
    int taskId;

    private HashMap<Player, Integer> countdown = new HashMap<>();

    public void startCountdownKickScheduler(final Player p) {
        this.countdown.put(p, plugin.getConfig().getInt("Countdown Kick"));
        // Runs every 20 ticks (once per second) until the player is kicked or no longer has to enter a PIN
        taskId = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
           @Override
           public void run() {
               // With "Countdown Kick" at 3, the runs at 0, 1 and 2 seconds store 2, 1 and 0, and
               // the run at 3 seconds kicks; a value of 0 or less kicks on the first run.
               int cd = countdown.get(p);
               if(cd <= 0) {
                   stopCountdownKickScheduler();
                   p.kickPlayer(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Time expired kick message")));
               } else if(!plugin.PlayersInputPINCode.contains(p)) {
                   stopCountdownKickScheduler();
               } else {
                   countdown.put(p, cd-1);
               }
           }
        }, 0, 20L);
    }

    public void stopCountdownKickScheduler() {
        Bukkit.getServer().getScheduler().cancelTask(taskId);
    }

}
