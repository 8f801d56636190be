package ru.caltanex.promoplugin.data;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class PromoItem {
    private String id;
    private int count;
    private int data;

    public PromoItem() {
    }

    /**
     * Формат ID[:count[:data]]; count по умолчанию 1, data 0.
     * A count or data that isn't a whole number throws NumberFormatException.
     */
    public PromoItem(String itemSpec) {
        String[] parts = itemSpec.split(":");
        this.id = parts[0];
        this.count = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
        this.data = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    /**
     * An unrecognised material name falls back to STONE, as Main.createItem does.
     */
    public ItemStack toBukkitItem() {
        Material material = Material.matchMaterial(id);
        if (material == null) {
            material = Material.STONE;
        }
        return new ItemStack(material, count);
    }
}
