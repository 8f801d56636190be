// Stand-in for the Bukkit API, not the real one: only what PromoPlugin calls (see README).
package org.bukkit.inventory;

/** What a player has open. */
public class InventoryView {
    private final Inventory inventory;

    public InventoryView(Inventory inventory) {
        this.inventory = inventory;
    }

    public String getTitle() {
        return inventory.getTitle();
    }
}
