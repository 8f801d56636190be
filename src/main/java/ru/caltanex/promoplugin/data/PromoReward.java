/*
 * Holds one reward bundle: item specs, console commands, permission nodes and an optional message.
 * It can be built empty and filled with the add methods, read from a config section, or parsed
 * from the string stored in the database. That string comes from SQLiteManager.serializeRewards
 * and has the sections items=, commands=, permissions= and message=, joined by '|'. Each list is
 * URL-encoded entry by entry and joined with commas, so the reader and writer must change
 * together. The getters return the live lists, so changing a returned list changes this reward.
 */
package ru.caltanex.promoplugin.data;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public class PromoReward {
    private List<PromoItem> items;
    private List<String> commands;
    private List<String> permissions;
    private String message;
    
    /**
     * All three lists start empty rather than null, so giveRewards and serialization can loop over
     * them without checks. The message stays null until set.
     */
    public PromoReward() {
        this.items = new ArrayList<>();
        this.commands = new ArrayList<>();
        this.permissions = new ArrayList<>();
    }
    
    public PromoReward(ConfigurationSection section) {
        this();
        if (section == null) return;
        
        // Each child key under items describes one item. The key names themselves are ignored;
        // only id, count and data are read, with defaults AIR, 1 and 0.
        if (section.contains("items")) {
            ConfigurationSection itemsSection = section.getConfigurationSection("items");
            for (String key : itemsSection.getKeys(false)) {
                ConfigurationSection itemSection = section.getConfigurationSection("items." + key);
                PromoItem item = new PromoItem();
                item.setId(itemSection.getString("id", "AIR"));
                item.setCount(itemSection.getInt("count", 1));
                item.setData(itemSection.getInt("data", 0));
                items.add(item);
            }
        }
        
        if (section.contains("commands")) {
            // Bukkit's getStringList gives an empty list when the value is not a list, so commands
            // never becomes null here.
            commands = section.getStringList("commands");
        }
        
        if (section.contains("permissions")) {
            permissions = section.getStringList("permissions");
        }
        
        if (section.contains("message")) {
            message = section.getString("message");
        }
    }
    
    public PromoReward(String serialized) {
        this();
        // Парсинг сериализованной строки из БД
        if (serialized == null || serialized.isEmpty()) return;
        
        // The split is on a literal '|', which is escaped in the regex. Because entries were
        // URL-encoded, a '|' inside a command is stored as %7C and cannot break the split. Parts
        // with an unknown prefix are skipped.
        String[] parts = serialized.split("\\|");
        for (String part : parts) {
            if (part.startsWith("items=")) {
                // Предметы в виде ID:count:data
                for (String itemSpec : decodeList(part.substring(6))) {
                    items.add(new PromoItem(itemSpec));
                }
            } else if (part.startsWith("commands=")) {
                // The substring offsets equal the prefix lengths: "commands=" is 9 characters,
                // "permissions=" 12, "message=" 8.
                commands.addAll(decodeList(part.substring(9)));
            } else if (part.startsWith("permissions=")) {
                permissions.addAll(decodeList(part.substring(12)));
            } else if (part.startsWith("message=")) {
                // An empty "message=" section decodes to an empty string rather than null, and
                // giveRewards treats that the same as no message.
                message = URLDecoder.decode(part.substring(8), StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Each entry is URL-encoded and the entries are joined by commas, so '|', ',' and spaces survive.
     */
    private static List<String> decodeList(String encoded) {
        List<String> values = new ArrayList<>();
        // This check is needed because "".split(",") returns one empty element, which would
        // otherwise become one empty entry.
        if (!encoded.isEmpty()) {
            for (String value : encoded.split(",")) {
                // URLDecoder turns '+' back into a space, matching URLEncoder, so "say hi" is
                // stored as "say+hi" and comes back unchanged.
                values.add(URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }
    
    public List<PromoItem> getItems() {
        return items;
    }
    
    public List<String> getCommands() {
        return commands;
    }
    
    public List<String> getPermissions() {
        return permissions;
    }
    
    public String getMessage() {
        return message;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    /**
     * The spec uses the same ID:count:data form that the database string stores.
     */
    public void addItem(String itemSpec) {
        items.add(new PromoItem(itemSpec));
    }
    
    public void addCommand(String cmd) {
        commands.add(cmd);
    }
    
    public void addPermission(String perm) {
        permissions.add(perm);
    }
}
