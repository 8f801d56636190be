/*
 * Opens the statistics window for a named code, for a player holding promo.view. The checks run in
 * order: sender type, then permission, then argument count. A fresh PromoStatsGUI then looks up
 * and shows the code.
 */
package ru.caltanex.promoplugin.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.gui.PromoStatsGUI;

/**
 * /promogui: открывает окно статистики промокода
 */
public class ExitPromoCodeCommand implements CommandExecutor {

    private final Main plugin;

    public ExitPromoCodeCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The window can only open for a Player, so the console is turned away here.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cЭта команда доступна только игрокам!");
            return true;
        }

        if (!player.hasPermission("promo.view")) {
            player.sendMessage("§cУ вас нет прав для просмотра статистики промокодов!");
            return true;
        }

        // Only the first argument is used, and any extra words are ignored.
        if (args.length < 1) {
            player.sendMessage("§cИспользование: /promogui <промокод>");
            return true;
        }

        // An unknown code gets PromoStatsGUI's own message.
        new PromoStatsGUI(plugin).openGUI(player, args[0]);
        return true;
    }
}
