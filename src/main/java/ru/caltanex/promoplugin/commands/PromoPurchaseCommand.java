/*
 * Records a purchase made with a partner's code. After the promo.purchase check it needs a code, a
 * player and an amount, and it rejects an unknown code or an amount that is not a number. It then
 * passes the rest to PromoShopSystem, which stores the purchase and updates the buyer's spending
 * total.
 */
package ru.caltanex.promoplugin.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import ru.caltanex.promoplugin.Main;

/**
 * /promopurchase: записывает покупку по промокоду партнёра (запускает магазин, обычно из консоли)
 */
public class PromoPurchaseCommand implements CommandExecutor {

    private final Main plugin;

    public PromoPurchaseCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("promo.purchase")) {
            sender.sendMessage("§cУ вас нет прав для записи покупок!");
            return true;
        }

        if (args.length < 3) {
            sender.sendMessage("§cИспользование: /promopurchase <промокод> <игрок> <сумма>");
            return true;
        }

        String codeName = args[0];
        // The code is checked before the amount, so /promopurchase NOPE Alpha abc reports the
        // missing code.
        if (!plugin.getSQLiteManager().isCodeExists(codeName)) {
            sender.sendMessage("§cПромокод §6" + codeName + " §cне найден!");
            return true;
        }

        double amount;
        try {
            amount = Double.parseDouble(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage("§cСумма должна быть числом: §6" + args[2]);
            return true;
        }

        // The player name is passed on as typed, without checking that such a player exists or is
        // online.
        plugin.getPromoShopSystem().recordPurchase(codeName, args[1], amount);
        sender.sendMessage("§aПокупка игрока §f" + args[1] + " §aна сумму §6" + amount + " §aс промокодом §6" + codeName + " §aзаписана");
        return true;
    }
}
