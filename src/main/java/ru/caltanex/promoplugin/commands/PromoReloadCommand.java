/*
 * Reloads config.yml for a sender with promo.reload, then copies codes found only in the config
 * into the database.
 */
package ru.caltanex.promoplugin.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import ru.caltanex.promoplugin.Main;

public class PromoReloadCommand implements CommandExecutor {

    private final Main plugin;

    public PromoReloadCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("promo.reload")) {
            sender.sendMessage("§cУ вас нет прав для перезагрузки плагина!");
            return true;
        }

        // The reload has to come first so that the sync reads the file's new codes rather than the
        // ones loaded earlier.
        plugin.reloadConfig();
        // Промокоды, которые есть только в конфиге, попадают в БД, как при запуске
        plugin.syncPromoCodesFromConfig();

        sender.sendMessage("§aКонфиг PromoPlugin перезагружен, промокоды синхронизированы");
        return true;
    }
}
