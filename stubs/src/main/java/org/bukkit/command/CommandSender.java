// Stand-in for the Bukkit API, not the real one: only what PromoPlugin calls (see README).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String node);

    String getName();
}
