// Stand-in for the Bukkit API, not the real one: only what PromoPlugin calls (see README).
package org.bukkit.command;

/** A command of plugin.yml. */
public class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        if ((executor == null || !executor.onCommand(sender, this, label, args)) && usage != null) {
            sender.sendMessage(usage.replace("<command>", label));
        }
    }
}
