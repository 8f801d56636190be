// Stand-in for the Bukkit API, not the real one: only what PromoPlugin calls (see README).
package org.bukkit;

public enum Material {
    AIR, STONE, DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, BOOK, KNOWLEDGE_BOOK, CHEST, EMERALD_BLOCK, PLAYER_HEAD,
    BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE;

    /** Accepts any case, spaces for underscores and a "minecraft:" prefix; null for an unknown name. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase().replace(' ', '_');
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring(10);
        }
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
