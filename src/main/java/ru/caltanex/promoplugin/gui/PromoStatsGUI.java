/*
 * Builds a read-only 54-slot chest inventory with statistics for one promo code, which is loaded
 * from the SQLite manager together with its transactions. openGUI fills the background and frame
 * with glass panes and works out this calendar month's turnover and the partner's share from a
 * config percentage. It then places five info items down the centre column, at slots 4, 13, 22, 31
 * and 40. A static map keyed by player name holds page numbers, which getPlayerPage reads and
 * removePlayerPage clears.
 */
package ru.caltanex.promoplugin.gui;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.data.PromoCode;
import ru.caltanex.promoplugin.data.PromoItem;
import ru.caltanex.promoplugin.data.PromoReward;
import ru.caltanex.promoplugin.data.PromoTransaction;

public class PromoStatsGUI {

    private final Main plugin;
    /**
     * Day.month.year hour:minute pattern, used for the last-activation lore; it formats in the JVM
     * default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    /**
     * Grouped and always two decimals, e.g. 1234.5 becomes 1,234.50; the actual separator
     * characters come from the default locale.
     */
    private static final DecimalFormat MONEY_FORMAT = new DecimalFormat("#,##0.00");
    /**
     * Up to two decimals with trailing zeros dropped, so 50.0 prints as "50" and 12.5 as "12.5".
     */
    private static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("#,##0.##");

    // Константы
    private static final int ITEMS_PER_PAGE = 7;
    private static final int PLAYERS_PER_PAGE = 8;

    // Хранение страниц
    private static final Map<String, Integer> playerPages = new HashMap<>();

    public PromoStatsGUI(Main plugin) {
        this.plugin = plugin;
    }

    public void openGUI(Player player, String promoName) {
        // Delegates with page 1.
        openGUI(player, promoName, 1);
    }

    /**
     * If the code cannot be loaded, the player gets a chat message and no inventory is created.
     */
    public void openGUI(Player player, String promoName, int page) {
        PromoCode promoCode = plugin.getSQLiteManager().loadPromoCode(promoName);
        if (promoCode == null) {
            player.sendMessage("§cПромокод §6" + promoName + " §cне найден!");
            return;
        }

        // Создаём инвентарь 54 слота
        Inventory gui = Bukkit.createInventory(null, 54, getGUITitle(promoName));

        // Получаем данные
        List<PromoTransaction> transactions = plugin.getSQLiteManager().getTransactionsByPromo(promoName);
        // Sorts in place, newest first, so the manager must return a mutable list;
        // getLastActivationLore treats index 0 as the newest transaction.
        transactions.sort(Comparator.comparingLong(PromoTransaction::getTimestamp).reversed());

        // Заполняем фон
        for (int i = 0; i < 54; i++) {
            // Every slot gets a black pane first so no slot stays empty; the frame and info items
            // written afterwards overwrite it, so this loop must run before them.
            gui.setItem(i, createGlass(Material.BLACK_STAINED_GLASS_PANE, " "));
        }

        // Добавляем рамку
        for (int slot : new int[]{0,1,2,3,5,6,7,8,45,46,47,48,49,50,51,52,53}) {
            gui.setItem(slot, createGlass(Material.GRAY_STAINED_GLASS_PANE, " "));
        }

        // Получаем процент партнёра
        double partnerPercentage = plugin.getConfig().getDouble("promo.distribution.partner", 50.0);

        // Рассчитываем статистику
        double monthlyGrossIncome = calculateMonthlyGrossIncome(transactions);
        // Example: a monthly gross of 1234.56 at 50 percent gives 1234.56 * 50 / 100 = 617.28.
        double monthlyPartnerIncome = calculateIncome(monthlyGrossIncome, partnerPercentage);
        // Only the size of this list is used here, as the unique-player count.
        List<String> players = getUniquePlayers(transactions);

        // 4 слот: заголовок промокода
        gui.setItem(4, createTitle(promoCode));

        // 13 слот: заработок за месяц
        gui.setItem(13, createMonthlyEarnings(monthlyPartnerIncome, monthlyGrossIncome));

        // 22 слот: статистика активаций
        gui.setItem(22, createActivationStats(promoCode, transactions.size(), players.size()));

        // 31 слот: предметы которые получает игрок
        gui.setItem(31, createRewardItems(promoCode.getRewards().getItems()));

        // 40 слот: информация о наградах
        gui.setItem(40, createRewardsInfo(promoCode.getRewards()));

        // Звук
        String openSound = plugin.getConfig().getString("promo.gui.open-sound", "UI_BUTTON_CLICK");
        // The value "none", in any letter case, disables the sound. A name that matches no Sound
        // constant throws IllegalArgumentException, which is ignored so the menu still opens.
        if (!"none".equalsIgnoreCase(openSound)) {
            try {
                player.playSound(player.getLocation(), Sound.valueOf(openSound), 1.0f, 1.0f);
            } catch (IllegalArgumentException ignored) {}
        }

        // Opened only after every slot has been set.
        player.openInventory(gui);
    }

    public static int getPlayerPage(String playerName) {
        // Returns 1 for a player with no stored entry.
        return playerPages.getOrDefault(playerName, 1);
    }

    public static void removePlayerPage(String playerName) {
        playerPages.remove(playerName);
    }

    // ═════════════════════════════════════════════════════════════
    // СОЗДАНИЕ ПРЕДМЕТОВ
    // ═════════════════════════════════════════════════════════════

    private ItemStack createTitle(PromoCode promoCode) {
        List<String> lore = new ArrayList<>();
        lore.add("§7Полная статистика промокода");
        lore.add("");
        lore.add("§fСтатус: " + (promoCode.isActive() ? "§aактивен" : "§cвыключен"));
        lore.add("§fИспользований: §e" + promoCode.getUses() + "§7/§e" + promoCode.getMaxUses());
        lore.add("§fКоманда: §f/promo " + promoCode.getName());

        ItemStack item = new ItemStack(Material.BOOK, 1);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§6§l" + promoCode.getName());
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createMonthlyEarnings(double partnerIncome, double totalIncome) {
        List<String> lore = new ArrayList<>();
        lore.add("§7Доход партнёра за текущий месяц");
        lore.add("");
        lore.add("§7Общий оборот: §f" + formatMoney(totalIncome));
        // Reads the same config key and default as openGUI, so the percent label matches the share
        // that was computed there.
        lore.add("§7Доля партнёра (§f" + PERCENT_FORMAT.format(plugin.getConfig().getDouble("promo.distribution.partner", 50.0)) + "%§7): §6" + formatMoney(partnerIncome));
        lore.add("");
        lore.add("§8✦ §7Начисляется автоматически");

        ItemStack item = new ItemStack(Material.EMERALD_BLOCK, 1);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§2§lЗаработано за месяц");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createActivationStats(PromoCode promoCode, int totalActivations, int uniquePlayers) {
        List<String> lore = new ArrayList<>();
        lore.add("§7Статистика использования промокода");
        lore.add("");
        lore.add("§7Всего активаций: §e" + totalActivations);
        lore.add("§7Уникальных игроков: §b" + uniquePlayers);
        lore.add("§7Осталось использований: §a" + getRemainingUses(promoCode));
        lore.add("");

        // The per-player line is left out when there are no activations.
        if (totalActivations > 0) {
            // Integer division truncates, so 7 activations by 3 players shows 2. Math.max guards
            // against dividing by zero.
            lore.add("§8✦ §7Активируется §f" + (totalActivations / Math.max(1, uniquePlayers)) + " §7раз на игрока");
        }

        ItemStack item = new ItemStack(Material.PLAYER_HEAD, 1);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§b§lСтатистика активаций");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createRewardItems(List<PromoItem> items) {
        List<String> lore = new ArrayList<>();
        lore.add("§7Предметы которые получит игрок:");
        lore.add("");

        if (items.isEmpty()) {
            lore.add("§7Нет предметных наград");
        } else {
            lore.add("§7Всего предметов: §f" + items.size());
            lore.add("");

            // Lists at most eight items. With 10 items, eight are shown, followed by "... ещё 2
            // предметов".
            for (int i = 0; i < Math.min(8, items.size()); i++) {
                PromoItem pi = items.get(i);
                lore.add("§7• §f" + pi.getId() + " §8x§f" + pi.getCount());
            }

            if (items.size() > 8) {
                lore.add("");
                lore.add("§7... ещё " + (items.size() - 8) + " предметов");
            }
        }

        lore.add("");
        lore.add("§8✦ §7Получаете при активации");

        ItemStack item = new ItemStack(Material.CHEST, 1);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§d§lПредметные награды");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createRewardsInfo(PromoReward rewards) {
        List<String> lore = new ArrayList<>();
        lore.add("§7Дополнительные награды:");
        lore.add("");

        if (!rewards.getCommands().isEmpty()) {
            lore.add("§7Команд: §f" + rewards.getCommands().size());
            // Lists at most three commands and then a count of the rest; for example, 5 commands
            // shows three plus "... ещё 2".
            for (int i = 0; i < Math.min(3, rewards.getCommands().size()); i++) {
                String cmd = rewards.getCommands().get(i);
                // A command longer than 30 characters is cut to its first 27 plus "...", so no
                // shown command exceeds 30 characters.
                if (cmd.length() > 30) cmd = cmd.substring(0, 27) + "...";
                lore.add("§7  • §f" + cmd);
            }
            if (rewards.getCommands().size() > 3) {
                lore.add("§7  ... ещё " + (rewards.getCommands().size() - 3));
            }
            lore.add("");
        }

        if (!rewards.getPermissions().isEmpty()) {
            lore.add("§7Прав: §f" + rewards.getPermissions().size());
            // Same three-entry limit as for commands, but permissions are never shortened.
            for (int i = 0; i < Math.min(3, rewards.getPermissions().size()); i++) {
                lore.add("§7  • §f" + rewards.getPermissions().get(i));
            }
            if (rewards.getPermissions().size() > 3) {
                lore.add("§7  ... ещё " + (rewards.getPermissions().size() - 3));
            }
            lore.add("");
        }

        String message = rewards.getMessage();
        // A null message and an empty message both fall through to the "не настроено" line.
        if (message != null && !message.isEmpty()) {
            lore.add("§7Сообщение:");
            lore.add("§f" + message);
        } else {
            lore.add("§7Сообщение: §8не настроено");
        }

        ItemStack item = new ItemStack(Material.KNOWLEDGE_BOOK, 1);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§e§lИнформация о наградах");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Openers pass a single space as the name for the filler panes.
     */
    private ItemStack createGlass(Material material, String name) {
        ItemStack item = new ItemStack(material, 1);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }

    private String getGUITitle(String promoName) {
        String title = plugin.getConfig().getString("promo.gui.title", "§6§lПромокод: {code}");
        // Replaces every {code} with the promo name; the default title is used when the key is
        // missing.
        return title.replace("{code}", promoName);
    }

    // ═════════════════════════════════════════════════════════════
    // РАСЧЁТ ДОХОДОВ
    // ═════════════════════════════════════════════════════════════

    private double calculateGrossIncome(List<PromoTransaction> transactions) {
        double total = 0;
        for (PromoTransaction t : transactions) {
            total += t.getAmount();
        }
        // Sums the raw amounts and rounds once at the end, so rounding errors do not build up per
        // transaction.
        return roundMoney(total);
    }

    private double calculateIncome(double amount, double percentage) {
        return roundMoney(amount * percentage / 100.0);
    }

    /**
     * Counts only transactions whose month and year match the current date, both read in the JVM
     * default time zone.
     */
    private double calculateMonthlyGrossIncome(List<PromoTransaction> transactions) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);

        double monthly = 0;
        for (PromoTransaction t : transactions) {
            Calendar transCal = Calendar.getInstance();
            transCal.setTimeInMillis(t.getTimestamp());
            // The year must match as well, or the same month from earlier years would be counted.
            if (transCal.get(Calendar.MONTH) == currentMonth && transCal.get(Calendar.YEAR) == currentYear) {
                monthly += t.getAmount();
            }
        }
        return roundMoney(monthly);
    }

    private double getAverageAmount(List<PromoTransaction> transactions) {
        // An empty list returns 0 before the division, which would otherwise give NaN.
        if (transactions.isEmpty()) return 0;
        // Averages the already-rounded gross and rounds again; for amounts 10, 10 and 5 that is 25
        // / 3 = 8.33.
        return roundMoney(calculateGrossIncome(transactions) / transactions.size());
    }

    private List<String> getUniquePlayers(List<PromoTransaction> transactions) {
        List<String> players = new ArrayList<>();
        for (PromoTransaction t : transactions) {
            String player = t.getPlayerName();
            // contains is a linear scan, so the whole loop grows quadratically. Names are compared
            // exactly, case-sensitively, and keep the order in which they first appear.
            if (!players.contains(player)) {
                players.add(player);
            }
        }
        return players;
    }

    private List<String> getLastActivationLore(List<PromoTransaction> transactions) {
        if (transactions.isEmpty()) {
            return List.of("§7Активаций ещё не было");
        }
        // This is the newest transaction only if the list was sorted newest-first, as openGUI
        // does.
        PromoTransaction last = transactions.get(0);
        return List.of(
                "§7Игрок: §f" + last.getPlayerName(),
                "§7Дата: §f" + DATE_FORMAT.format(new Date(last.getTimestamp())),
                "§7Сумма: §a" + formatMoney(last.getAmount())
        );
    }

    private int getRemainingUses(PromoCode promoCode) {
        // Clamped to 0, so a code used more times than its maximum shows 0 rather than a negative
        // number.
        return Math.max(0, promoCode.getMaxUses() - promoCode.getUses());
    }

    private double roundMoney(double value) {
        // Rounds half-up to cents, e.g. 617.284 gives 61728.4, which rounds to 61728 and becomes
        // 617.28. Binary doubles can make an exact .5 case round down.
        return Math.round(value * 100.0) / 100.0;
    }

    private String formatMoney(double value) {
        // Formats with MONEY_FORMAT and appends the " руб" suffix.
        return MONEY_FORMAT.format(value) + " руб";
    }
}
