// Stand-in for the Bukkit API, not the real one: only what PromoPlugin calls (see README).
package org.bukkit.command;

public interface CommandExecutor {
    /** False makes the server send the command's usage line. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
