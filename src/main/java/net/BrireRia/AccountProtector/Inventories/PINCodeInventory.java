/*
 * Builds the keypad inventory a player uses to type a PIN code. getInventory seeds the player's
 * entry in the plugin's PINCode map with an empty string and creates a six-row inventory once per
 * player, caching it in the plugin's PINCodeInventory map. Later calls reuse that inventory and
 * only rewrite its slots. Button items come from "id/data" config strings, and the enter and reset
 * buttons show the code typed so far through the %pin_code% placeholder, so the method must be
 * called again after the stored code changes for that lore to update.
 */
package net.BrireRia.AccountProtector.Inventories;

import java.util.ArrayList;

import net.BrireRia.AccountProtector.Main;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PINCodeInventory {

    /**
     * Plugin instance that supplies the config and both per-player maps read and written here.
     */
    private Main plugin;

    public PINCodeInventory(Main plugin) {
        this.plugin = plugin;
    }

    public Inventory getInventory(Player p) {
        // Seeding with an empty string keeps the %pin_code% replacements below from being passed
        // null, which String.replace rejects with a NullPointerException.
        if(!plugin.PINCode.containsKey(p)) {
            plugin.PINCode.put(p, "");
        }
        // Created only when absent, so the title is read from config once per player; 9*6 gives 54
        // slots, numbered 0 to 53 row by row.
        if(!plugin.PINCodeInventory.containsKey(p)) {
            plugin.PINCodeInventory.put(p, plugin.getServer().createInventory(null, 9*6, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("PIN code inventory name"))));
        }

        // Each id setting is expected as material id and data value separated by "/", e.g. "35/5"
        // gives id "35" and data "5"; a value without "/" makes split[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] split = this.plugin.getConfig().getString("PIN code inventory button id").split("/");
        String id = split[0];
        String data = split[1];

        String[] split2 = this.plugin.getConfig().getString("PIN code inventory enter password id").split("/");
        String id2 = split2[0];
        String data2 = split2[1];

        String[] split3 = this.plugin.getConfig().getString("PIN code inventory reset password id").split("/");
        String id3 = split3[0];
        String data3 = split3[1];

        // Ids are parsed as integers and data as a byte, so non-numeric text or data outside -128
        // to 127 throws NumberFormatException.
        ItemStack item = new ItemStack(Material.getMaterial(Integer.valueOf(id)), 1, Byte.valueOf(data).byteValue());
        ItemStack enterPassword = new ItemStack(Material.getMaterial(Integer.valueOf(id2)), 1, Byte.valueOf(data2).byteValue());
        ItemStack resetPassword = new ItemStack(Material.getMaterial(Integer.valueOf(id3)), 1, Byte.valueOf(data3).byteValue());

        ItemMeta enterPasswordMeta = enterPassword.getItemMeta();
        enterPasswordMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("PIN code inventory enter password name")));
        ArrayList<String> lore1 = new ArrayList<>();
        for(String s : this.plugin.getConfig().getStringList("PIN code inventory enter password lore")) {
            // The substituted code is the map value at the moment of this call, not a live value.
            lore1.add(ChatColor.translateAlternateColorCodes('&', s.replace("%pin_code%", this.plugin.PINCode.get(p))));
        }
        enterPasswordMeta.setLore(lore1);
        enterPassword.setItemMeta(enterPasswordMeta);

        ItemMeta resetPasswordMeta = resetPassword.getItemMeta();
        resetPasswordMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("PIN code inventory reset password name")));
        ArrayList<String> lore2 = new ArrayList<>();
        for(String s : this.plugin.getConfig().getStringList("PIN code inventory reset password lore")) {
            lore2.add(ChatColor.translateAlternateColorCodes('&', s.replace("%pin_code%", this.plugin.PINCode.get(p))));
        }
        resetPasswordMeta.setLore(lore2);
        resetPassword.setItemMeta(resetPasswordMeta);

        // With 9 slots per row, slot 19 is row 2 column 1 and slot 25 is row 2 column 7 (counted
        // from 0), so the two buttons sit on either side of the keypad.
        this.plugin.PINCodeInventory.get(p).setItem(19, enterPassword);
        this.plugin.PINCodeInventory.get(p).setItem(25, resetPassword);

        // One ItemStack is reused for every digit: each block reads its current meta, renames it
        // and places it right away, so each slot is filled immediately after its own rename.
        ItemMeta itemMeta = item.getItemMeta();
        itemMeta.setDisplayName(ChatColor.YELLOW + "1");
        item.setItemMeta(itemMeta);
        // Digits 1 to 9 fill columns 3 to 5 of rows 1 to 3 (slots 12-14, 21-23, 30-32), and 0 sits
        // below 8 at slot 40 (row 4 column 4).
        this.plugin.PINCodeInventory.get(p).setItem(12, item);

        ItemMeta itemMeta2 = item.getItemMeta();
        itemMeta2.setDisplayName(ChatColor.YELLOW + "2");
        item.setItemMeta(itemMeta2);
        this.plugin.PINCodeInventory.get(p).setItem(13, item);

        ItemMeta itemMeta3 = item.getItemMeta();
        itemMeta3.setDisplayName(ChatColor.YELLOW + "3");
        item.setItemMeta(itemMeta3);
        this.plugin.PINCodeInventory.get(p).setItem(14, item);

        ItemMeta itemMeta4 = item.getItemMeta();
        itemMeta4.setDisplayName(ChatColor.YELLOW + "4");
        item.setItemMeta(itemMeta4);
        this.plugin.PINCodeInventory.get(p).setItem(21, item);

        ItemMeta itemMeta5 = item.getItemMeta();
        itemMeta5.setDisplayName(ChatColor.YELLOW + "5");
        item.setItemMeta(itemMeta5);
        this.plugin.PINCodeInventory.get(p).setItem(22, item);

        ItemMeta itemMeta6 = item.getItemMeta();
        itemMeta6.setDisplayName(ChatColor.YELLOW + "6");
        item.setItemMeta(itemMeta6);
        this.plugin.PINCodeInventory.get(p).setItem(23, item);

        ItemMeta itemMeta7 = item.getItemMeta();
        itemMeta7.setDisplayName(ChatColor.YELLOW + "7");
        item.setItemMeta(itemMeta7);
        this.plugin.PINCodeInventory.get(p).setItem(30, item);

        ItemMeta itemMeta8 = item.getItemMeta();
        itemMeta8.setDisplayName(ChatColor.YELLOW + "8");
        item.setItemMeta(itemMeta8);
        this.plugin.PINCodeInventory.get(p).setItem(31, item);

        ItemMeta itemMeta9 = item.getItemMeta();
        itemMeta9.setDisplayName(ChatColor.YELLOW + "9");
        item.setItemMeta(itemMeta9);
        this.plugin.PINCodeInventory.get(p).setItem(32, item);

        ItemMeta itemMeta0 = item.getItemMeta();
        itemMeta0.setDisplayName(ChatColor.YELLOW + "0");
        item.setItemMeta(itemMeta0);
        this.plugin.PINCodeInventory.get(p).setItem(40, item);

        // Returns the cached inventory, which is the same object on every call for a given player.
        return this.plugin.PINCodeInventory.get(p);
    }

}
