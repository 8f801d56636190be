// Stand-in for the Bukkit API, not the real one: only what PromoPlugin calls (see README).
package org.bukkit.inventory;

public class Inventory {
    private static final int MAX_STACK = 64;

    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    /** The stand-in keeps the title here for the view that shows the inventory. */
    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    /** Fills matching stacks up to 64, then empty slots; what does not fit is dropped. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            int left = item.getAmount();
            for (int i = 0; i < slots.length && left > 0; i++) {
                ItemStack slot = slots[i];
                if (slot == null) {
                    slots[i] = slot = new ItemStack(item.getType(), 0);
                    slot.setItemMeta(item.isPlain() ? null : item.getItemMeta());
                } else if (slot.getType() != item.getType() || !slot.isPlain() || !item.isPlain()) {
                    continue;
                }
                int moved = Math.min(left, MAX_STACK - slot.getAmount());
                slot.setAmount(slot.getAmount() + moved);
                left -= moved;
            }
        }
    }
}
