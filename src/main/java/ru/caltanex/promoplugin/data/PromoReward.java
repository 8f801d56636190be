package ru.caltanex.promoplugin.data;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public class PromoReward {
    private List<PromoItem> items;
    private List<String> commands;
    private List<String> permissions;
    private String message;
    
    public PromoReward() {
        this.items = new ArrayList<>();
        this.commands = new ArrayList<>();
        this.permissions = new ArrayList<>();
    }
    
    public PromoReward(ConfigurationSection section) {
        this();
        if (section == null) return;
        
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
        
        String[] parts = serialized.split("\\|");
        for (String part : parts) {
            if (part.startsWith("items=")) {
                String itemsStr = part.substring(6);
                // Парсим предметы (упрощённо)
                int itemCount = Integer.parseInt(itemsStr);
                for (int i = 0; i < itemCount; i++) {
                    items.add(new PromoItem());
                }
            } else if (part.startsWith("commands=")) {
                int cmdCount = Integer.parseInt(part.substring(9));
                for (int i = 0; i < cmdCount; i++) {
                    commands.add("");
                }
            } else if (part.startsWith("permissions=")) {
                int permCount = Integer.parseInt(part.substring(12));
                for (int i = 0; i < permCount; i++) {
                    permissions.add("");
                }
            } else if (part.startsWith("message=")) {
                message = part.substring(8);
            }
        }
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
    
    public void addItem(String itemSpec) {
        String[] parts = itemSpec.split(":");
        PromoItem item = new PromoItem();
        item.setId(parts[0]);
        item.setCount(parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
        item.setData(parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
        items.add(item);
    }
    
    public void addCommand(String cmd) {
        commands.add(cmd);
    }
    
    public void addPermission(String perm) {
        permissions.add(perm);
    }
}
