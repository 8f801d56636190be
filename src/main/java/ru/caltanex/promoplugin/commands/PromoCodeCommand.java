/*
 * Handles the /promo command for players. It checks that the sender is a player with promo.use,
 * loads the named code through the SQLite manager, and rejects codes that are missing, inactive or
 * used up. It then records the player's activation before counting the use. Only after that row is
 * inserted does it write the raised use count and update the in-memory copy. It then passes the
 * reward bundle to giveRewards, which is public and static and takes the plugin as an argument.
 * The owner notification runs last, and only when it is enabled in config.
 */
package ru.caltanex.promoplugin.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.data.PromoCode;
import ru.caltanex.promoplugin.data.PromoItem;
import ru.caltanex.promoplugin.data.PromoReward;

public class PromoCodeCommand implements CommandExecutor {

    private final Main plugin;

    public PromoCodeCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are not Players. Returning true still marks the command as
        // handled, so Bukkit does not print its usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cЭта команда доступна только игрокам!");
            return true;
        }

        if (!player.hasPermission("promo.use")) {
            player.sendMessage("§cУ вас нет прав для использования промокодов!");
            return true;
        }

        if (args.length < 1) {
            player.sendMessage("§cИспользование: /promo <название>");
            player.sendMessage("§7Активирует промокод и выдаёт награды");
            return true;
        }

        String codeName = args[0];
        // The name is looked up exactly as typed. loadPromoCode returns null both for an unknown
        // name and after a logged SQL error, so both cases show "not found".
        PromoCode promoCode = plugin.getSQLiteManager().loadPromoCode(codeName);

        if (promoCode == null) {
            player.sendMessage("§cПромокод §6" + codeName + " §cне найден!");
            return true;
        }

        if (!promoCode.isActive()) {
            player.sendMessage("§cПромокод §6" + codeName + " §cнеактивен!");
            return true;
        }

        // With uses 5 and max_uses 5 the code is refused. With max_uses 0 every attempt is
        // refused, because 0 >= 0.
        if (promoCode.getUses() >= promoCode.getMaxUses()) {
            player.sendMessage("§cЛимит использований промокода §6" + codeName + " §cдостигнут!");
            return true;
        }

        // False comes back both when this code/UUID pair already exists and when the insert fails
        // with an SQL error, so both are reported as already activated. This runs before the
        // counter changes, so a repeat attempt costs no use.
        if (!plugin.getSQLiteManager().recordActivation(promoCode.getName(), player.getUniqueId().toString())) {
            player.sendMessage("§cВы уже активировали промокод §6" + codeName + "§c!");
            return true;
        }

        // Активируем промокод
        int newUses = promoCode.getUses() + 1;
        // The count is taken from the value loaded above and stored as an absolute number, not as
        // an increment inside SQL.
        plugin.getSQLiteManager().updatePromoCodeUses(codeName, newUses);
        promoCode.setUses(newUses);

        // Rewards are given only after the activation row and the new count are written.
        giveRewards(plugin, player, promoCode.getRewards(), "§aВы получили награды за промокод §6" + codeName);

        // The notification stays off when the config key is absent.
        boolean notifyOwner = plugin.getConfig().getBoolean("promo.notifications.notify-owner-on-activate", false);
        if (notifyOwner) {
            plugin.getNotificationSystem().notifyOwner(promoCode, player);
        }

        return true;
    }

    /**
     * Выдаёт награды игроку; defaultMessage отправляется, если у наград нет своего сообщения.
     */
    public static void giveRewards(Main plugin, Player player, PromoReward rewards, String defaultMessage) {
        // Сохраняем имя игрока для сообщения
        String playerName = player.getName();

        // Выдаём предметы
        for (PromoItem item : rewards.getItems()) {
            // Each PromoItem is turned into a Bukkit stack and added to the inventory in list
            // order.
            player.getInventory().addItem(item.toBukkitItem());
        }

        // Выдаём команды
        for (String cmd : rewards.getCommands()) {
            // Every {player} is replaced. For a player named Steve, "give {player} diamond 1"
            // becomes "give Steve diamond 1". It runs as the console, so the player's own
            // permissions do not limit it.
            String processedCmd = cmd.replace("{player}", playerName);
            plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), processedCmd);
        }

        // Выдаём права
        for (String perm : rewards.getPermissions()) {
            // Each node gets its own attachment owned by this plugin, set to true. Nothing here
            // writes the grant to the database.
            player.addAttachment(plugin, perm, true);
        }

        // Отправляем сообщение
        String message = rewards.getMessage();
        // A null or empty custom message falls back to defaultMessage. Only the custom message
        // gets {player} replaced; defaultMessage is sent as given.
        if (message != null && !message.isEmpty()) {
            player.sendMessage(message.replace("{player}", playerName));
        } else {
            player.sendMessage(defaultMessage);
        }
    }
}
