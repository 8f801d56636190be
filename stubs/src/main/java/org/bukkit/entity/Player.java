// Stand-in for the Bukkit API, not the real one: only what PromoPlugin calls (see README).
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.java.JavaPlugin;

/** An online player of the stand-in server; what reaches the player is printed. */
public class Player extends OfflinePlayer implements CommandSender {
    private final Server server;
    private final boolean op;
    private final Map<String, Boolean> attachments = new HashMap<>();
    private final Inventory inventory = new Inventory(36, "Inventory");
    private InventoryView openInventory;

    public Player(Server server, String name, boolean op) {
        super(name);
        this.server = server;
        this.op = op;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + getName() + "] " + message);
    }

    /** An attached value first, then the plugin.yml default, then op alone. */
    @Override
    public boolean hasPermission(String node) {
        Boolean attached = attachments.get(node);
        return attached != null ? attached : server.hasDefaultPermission(node, op);
    }

    public boolean isOp() {
        return op;
    }

    public void addAttachment(JavaPlugin plugin, String node, boolean value) {
        attachments.put(node, value);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Location getLocation() {
        return new Location();
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + getName() + "] (sound " + sound + ")");
    }

    public InventoryView openInventory(Inventory opened) {
        openInventory = new InventoryView(opened);
        server.printInventory("[" + getName() + "] opens", opened);
        return openInventory;
    }

    /** With nothing open, the player's own inventory. */
    public InventoryView getOpenInventory() {
        return openInventory != null ? openInventory : new InventoryView(inventory);
    }

    public void closeInventory() {
        openInventory = null;
    }
}
