/*
 * Handles the code-creation command. After the promo.create check, it rejects a name already in
 * the database, parses the use limit and then each optional item spec. Only when all of these pass
 * does it build one PromoCode and hand it to the SQLite manager to save. Every refusal sends a
 * message and returns true, so Bukkit prints no usage text of its own.
 */
package ru.caltanex.promoplugin.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.data.PromoCode;
import ru.caltanex.promoplugin.data.PromoReward;

public class CreatePromoCodeCommand implements CommandExecutor {

    private final Main plugin;

    public CreatePromoCodeCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Players and the console both create codes; the console has every permission.
        if (!sender.hasPermission("promo.create")) {
            sender.sendMessage("§cУ вас нет прав для создания промокодов!");
            return true;
        }

        // The name and the use limit are required. Item specs after them are optional, so a code
        // with no items at all is accepted.
        if (args.length < 2) {
            sender.sendMessage("§cИспользование: /createpromocod <название> <макс. использований> [ID[:кол-во[:data]] ...]");
            return true;
        }

        String codeName = args[0];
        if (plugin.getSQLiteManager().isCodeExists(codeName)) {
            sender.sendMessage("§cПромокод §6" + codeName + " §cуже существует!");
            return true;
        }

        int maxUses;
        try {
            maxUses = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            sender.sendMessage("§cКоличество использований должно быть целым числом: §6" + args[1]);
            return true;
        }

        // Предметы наград: ID[:count[:data]]
        PromoReward rewards = new PromoReward();
        // Items are parsed one at a time from index 2. A bad spec such as DIAMOND:x stops the
        // command before anything is saved.
        for (int i = 2; i < args.length; i++) {
            try {
                rewards.addItem(args[i]);
            } catch (NumberFormatException e) {
                sender.sendMessage("§cНеверный предмет §6" + args[i] + "§c: количество и data должны быть целыми числами!");
                return true;
            }
        }

        PromoCode promoCode = new PromoCode(codeName, System.currentTimeMillis(), sender.getName(), 0, maxUses, true, rewards);
        plugin.getSQLiteManager().savePromoCode(promoCode);

        sender.sendMessage("§aПромокод §6" + codeName + " §aсоздан! Использований: §e" + maxUses
                + "§a, предметов: §e" + rewards.getItems().size());
        return true;
    }
}
