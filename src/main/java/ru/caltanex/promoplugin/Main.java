/*
 * Bukkit plugin entry point that wires the promo-code plugin together and keeps promo codes in
 * step between the YAML config and the SQLite store. onEnable runs a fixed order: default config,
 * database connection, config-to-database sync, subsystem construction, command and listener
 * registration, then permission grants to operators. The config helpers share one layout under
 * "promo-codes.<name>": savePromoCodeToConfig writes it, loadPromoCodesFromConfig reads it back
 * (accepting an older list-based format), and removePromoCodeFromConfig deletes it.
 * syncPromoCodesFromConfig combines loading with database lookups, so it needs sqliteManager
 * connected first.
 */
package ru.caltanex.promoplugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

import ru.caltanex.promoplugin.commands.CreatePromoCodeCommand;
import ru.caltanex.promoplugin.commands.ExitPromoCodeCommand;
import ru.caltanex.promoplugin.commands.PromoCodeCommand;
import ru.caltanex.promoplugin.commands.PromoPurchaseCommand;
import ru.caltanex.promoplugin.commands.PromoReloadCommand;
import ru.caltanex.promoplugin.data.PromoCode;
import ru.caltanex.promoplugin.data.PromoItem;
import ru.caltanex.promoplugin.data.PromoReward;
import ru.caltanex.promoplugin.database.SQLiteManager;
import ru.caltanex.promoplugin.listeners.GUIListener;
import ru.caltanex.promoplugin.systems.AutoPromoCodeSystem;
import ru.caltanex.promoplugin.systems.DailyRewardSystem;
import ru.caltanex.promoplugin.systems.LeaderboardSystem;
import ru.caltanex.promoplugin.systems.NotificationSystem;
import ru.caltanex.promoplugin.systems.PromoShopSystem;

/**
 * Also registered as its own Listener so that onPlayerJoin receives join events.
 */
public class Main extends JavaPlugin implements Listener {

    /**
     * All of these fields are assigned only in onEnable, so the getters below return null until it
     * has run.
     */
    private SQLiteManager sqliteManager;
    private DailyRewardSystem dailyRewardSystem;
    private LeaderboardSystem leaderboardSystem;
    private AutoPromoCodeSystem autoPromoCodeSystem;
    private NotificationSystem notificationSystem;
    private PromoShopSystem promoShopSystem;

    @Override
    public void onEnable() {
        // Сохраняем дефолтный конфиг
        saveDefaultConfig();

        getLogger().info("PromoPlugin включён!");

        // Инициализируем БД
        sqliteManager = new SQLiteManager(this);
        // The connection must be open here because syncPromoCodesFromConfig, called next, reads
        // from and writes to sqliteManager.
        sqliteManager.connect();

        // Автоматическая синхронизация промокодов из конфига в БД
        syncPromoCodesFromConfig();

        // Инициализируем системы
        dailyRewardSystem = new DailyRewardSystem(this);
        // Each system receives the plugin instance and is built after the sync, so any startup
        // work inside them sees the codes already copied into the database.
        leaderboardSystem = new LeaderboardSystem(this);
        autoPromoCodeSystem = new AutoPromoCodeSystem(this);
        notificationSystem = new NotificationSystem(this);
        promoShopSystem = new PromoShopSystem(this);

        // Регистрируем автоматические промокоды
        autoPromoCodeSystem.enable();

        // Регистрируем команды
        getCommand("createpromocod").setExecutor(new CreatePromoCodeCommand(this));
        // Every command name here must be declared in plugin.yml, because getCommand returns null
        // for undeclared names and setExecutor would then throw, aborting the rest of onEnable.
        getCommand("promo").setExecutor(new PromoCodeCommand(this));
        getCommand("promogui").setExecutor(new ExitPromoCodeCommand(this));
        getCommand("promopurchase").setExecutor(new PromoPurchaseCommand(this));
        getCommand("promoreload").setExecutor(new PromoReloadCommand(this));
        // Only players are handled; console senders get nothing, and returning true suppresses the
        // usage message. The "stats" match is case-sensitive, so "/dailyreward Stats" claims the
        // reward instead of showing stats.
        getCommand("dailyreward").setExecutor((sender, command, label, args) -> {
            if (sender instanceof Player player) {
                if (args.length > 0 && args[0].equals("stats")) {
                    player.sendMessage(dailyRewardSystem.getPlayerStats(player));
                } else {
                    dailyRewardSystem.claimReward(player);
                }
            }
            return true;
        });
        getCommand("leaderboard").setExecutor((sender, command, label, args) -> {
            if (sender instanceof Player player) {
                // Missing arguments fall back to the "top_spenders" category and 10 entries; for
                // "/leaderboard top_spenders abc" parsing fails and the limit stays 10.
                String category = args.length > 0 ? args[0] : "top_spenders";
                int limit = 10;
                if (args.length > 1) {
                    try {
                        limit = Integer.parseInt(args[1]);
                    } catch (NumberFormatException e) {
                        // Нечисловой аргумент: остаётся лимит по умолчанию
                    }
                }

                player.sendMessage("§6§l================================");
                player.sendMessage("§6§l  Лидерборд: " + category);
                player.sendMessage("§6§l================================");

                // The category string is passed through unchanged, so an unknown category is left
                // to LeaderboardSystem to handle; an empty result prints the "no data" line.
                List<SQLiteManager.LeaderboardEntry> entries = leaderboardSystem.getTopPlayers(category, limit);
                if (entries.isEmpty()) {
                    player.sendMessage("§7Нет данных для отображения");
                } else {
                    for (SQLiteManager.LeaderboardEntry entry : entries) {
                        player.sendMessage("§7#" + entry.getPosition() + " §f" + entry.getPlayerName() +
                                         " §6" + entry.getValue());
                    }
                }
                player.sendMessage("§6§l================================");
            }
            return true;
        });

        // Регистрируем listeners
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        // Registering this instance is what makes onPlayerJoin fire.
        getServer().getPluginManager().registerEvents(this, this);

        // Выдаём все права всем операторам
        if (getConfig().getBoolean("permissions.auto-op-permissions", true)) {
            giveOPPermissions();
        }

        getLogger().info("PromoPlugin успешно включён!");
        getLogger().info("Добавлены системы: Ежедневные награды, Лидерборд, Авто-промокоды, Уведомления, Магазин");
    }

    @Override
    public void onDisable() {
        // Null checks cover the case where onEnable failed before these fields were assigned,
        // since Bukkit still calls onDisable.
        if (autoPromoCodeSystem != null) {
            autoPromoCodeSystem.disable();
        }
        if (sqliteManager != null) {
            sqliteManager.disconnect();
        }
        getLogger().info("PromoPlugin выключён!");
    }

    /**
     * MONITOR priority runs after all other handlers; only operators receive the grants, and only
     * while the config flag is on (default true).
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (getConfig().getBoolean("permissions.auto-op-permissions", true)) {
            if (event.getPlayer().isOp()) {
                giveOPPermissions(event.getPlayer());
            }
        }
    }

    /**
     * Covers operators already online when the plugin enables, such as after a reload; later
     * joiners are handled by onPlayerJoin.
     */
    private void giveOPPermissions() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.isOp()) {
                giveOPPermissions(player);
            }
        }
    }

    /**
     * Each addAttachment call creates a separate attachment owned by this plugin that sets one
     * permission node to true.
     */
    private void giveOPPermissions(Player player) {
        // Базовые права промокодов
        player.addAttachment(this, "promo.create", true);
        player.addAttachment(this, "promo.edit", true);
        player.addAttachment(this, "promo.delete", true);
        player.addAttachment(this, "promo.view", true);
        player.addAttachment(this, "promo.purchase", true);
        player.addAttachment(this, "promo.reload", true);
        player.addAttachment(this, "promo.export", true);
        player.addAttachment(this, "promo.reset", true);
        player.addAttachment(this, "promo.promocod.use", true);

        getLogger().info("Выданы все права игроку: " + player.getName());
    }

    public SQLiteManager getSQLiteManager() {
        return sqliteManager;
    }

    /**
     * Returns the same instance as getSQLiteManager.
     */
    public SQLiteManager getDatabaseManager() {
        return sqliteManager; // Alias для getSQLiteManager
    }

    public DailyRewardSystem getDailyRewardSystem() {
        return dailyRewardSystem;
    }

    public LeaderboardSystem getLeaderboardSystem() {
        return leaderboardSystem;
    }

    public AutoPromoCodeSystem getAutoPromoCodeSystem() {
        return autoPromoCodeSystem;
    }

    public NotificationSystem getNotificationSystem() {
        return notificationSystem;
    }

    public PromoShopSystem getPromoShopSystem() {
        return promoShopSystem;
    }

    /**
     * Сохраняет промокод в конфиг
     */
    public void savePromoCodeToConfig(String codeName, PromoCode promoCode) {
        // With "save-promo-to-config" set to false nothing is written, and loading, removal and
        // sync are all skipped the same way.
        if (!getConfig().getBoolean("save-promo-to-config", true)) {
            return;
        }

        // The code name becomes a config key, so a name containing the path separator "." would be
        // stored as nested sections.
        String path = "promo-codes." + codeName;

        getConfig().set(path + ".created-at", promoCode.getCreatedAt());
        getConfig().set(path + ".creator", promoCode.getCreator());
        getConfig().set(path + ".uses", promoCode.getUses());
        getConfig().set(path + ".max-uses", promoCode.getMaxUses());
        getConfig().set(path + ".active", promoCode.isActive());

        // Сохраняем награды
        PromoReward rewards = promoCode.getRewards();
        // Предметы пишутся разделом записей id, count, data, как их читает new PromoReward(ConfigurationSection)
        getConfig().set(path + ".rewards.items", null);
        // Items are keyed by list index ("0", "1", ...); clearing the items section first stops
        // stale entries surviving, e.g. an old list of 3 items rewritten with 2 would otherwise
        // keep entry "2".
        for (int i = 0; i < rewards.getItems().size(); i++) {
            PromoItem item = rewards.getItems().get(i);
            getConfig().set(path + ".rewards.items." + i + ".id", item.getId());
            getConfig().set(path + ".rewards.items." + i + ".count", item.getCount());
            getConfig().set(path + ".rewards.items." + i + ".data", item.getData());
        }
        getConfig().set(path + ".rewards.commands", rewards.getCommands());
        getConfig().set(path + ".rewards.permissions", rewards.getPermissions());
        getConfig().set(path + ".rewards.message", rewards.getMessage());

        // Автоматическое сохранение
        if (getConfig().getBoolean("auto-save-to-config", true)) {
            // Without auto-save the changes live only in the in-memory config until saveConfig is
            // called elsewhere.
            saveConfig();
        }
    }

    /**
     * Загружает промокоды из конфига
     */
    public List<PromoCode> loadPromoCodesFromConfig() {
        List<PromoCode> codes = new ArrayList<>();

        // Returns an empty, mutable list both when config storage is disabled and when there is no
        // "promo-codes" section.
        if (!getConfig().getBoolean("save-promo-to-config", true)) {
            return codes;
        }

        ConfigurationSection section = getConfig().getConfigurationSection("promo-codes");
        if (section == null) {
            return codes;
        }

        // getKeys(false) yields only the top-level code names, not their nested keys.
        for (String codeName : section.getKeys(false)) {
            try {
                String path = "promo-codes." + codeName;

                // Absent values take defaults: creation time now, creator "Unknown", 0 uses, max 1
                // use, active.
                long createdAt = getConfig().getLong(path + ".created-at", System.currentTimeMillis());
                String creator = getConfig().getString(path + ".creator", "Unknown");
                int uses = getConfig().getInt(path + ".uses", 0);
                int maxUses = getConfig().getInt(path + ".max-uses", 1);
                boolean active = getConfig().getBoolean(path + ".active", true);

                // Загружаем награды (поддержка старого и нового формата)
                PromoReward rewards = new PromoReward();

                // Проверяем, задан ли раздел наград
                String rewardsPath = path + ".rewards";
                // The current format stores rewards as a section parsed by PromoReward; otherwise
                // the older layout is read with plain getters.
                if (getConfig().isConfigurationSection(rewardsPath)) {
                    ConfigurationSection rewardsSection = getConfig().getConfigurationSection(rewardsPath);
                    rewards = new PromoReward(rewardsSection);
                } else {
                    // Загружаем по старому методу
                    List<?> items = getConfig().getList(rewardsPath + ".items", new ArrayList<>());
                    // In the older layout only String entries of the items list become PromoItem
                    // objects; any other entry type is silently dropped.
                    List<String> commands = getConfig().getStringList(rewardsPath + ".commands");
                    List<String> permissions = getConfig().getStringList(rewardsPath + ".permissions");
                    String message = getConfig().getString(rewardsPath + ".message", null);

                    // Преобразуем предметы
                    for (Object item : items) {
                        if (item instanceof String itemSpec) {
                            rewards.getItems().add(new PromoItem(itemSpec));
                        }
                    }

                    rewards.getCommands().addAll(commands);
                    rewards.getPermissions().addAll(permissions);
                    rewards.setMessage(message);
                }

                // The config key is used as the code name, so the loaded name always matches its
                // config path.
                PromoCode promoCode = new PromoCode(codeName, createdAt, creator, uses, maxUses, active, rewards);
                codes.add(promoCode);

            } catch (Exception e) {
                // A failure in one entry is logged and skipped so the remaining codes still load.
                getLogger().warning("Ошибка загрузки промокода " + codeName + " из конфига: " + e.getMessage());
            }
        }

        return codes;
    }

    /**
     * Удаляет промокод из конфига
     */
    public void removePromoCodeFromConfig(String codeName) {
        if (!getConfig().getBoolean("save-promo-to-config", true)) {
            return;
        }

        String path = "promo-codes." + codeName;
        // Only an existing section is removed, so an unknown name causes no write and no save.
        if (getConfig().isConfigurationSection(path)) {
            getConfig().set(path, null);

            if (getConfig().getBoolean("auto-save-to-config", true)) {
                saveConfig();
            }
        }
    }

    /**
     * Синхронизирует промокоды из конфига в БД
     */
    public void syncPromoCodesFromConfig() {
        // Returns immediately when config storage is off, leaving the database untouched.
        if (!getConfig().getBoolean("save-promo-to-config", true)) {
            return;
        }

        List<PromoCode> promoCodesFromConfig = loadPromoCodesFromConfig();
        int synced = 0;

        for (PromoCode promoCode : promoCodesFromConfig) {
            // Проверяем, есть ли такой промокод в БД
            PromoCode existingCode = sqliteManager.loadPromoCode(promoCode.getName());

            // Codes missing from the database are inserted from config; for codes already there
            // the database copy wins and overwrites the config entry, so use counts held in the
            // database are not reset.
            if (existingCode == null) {
                // Добавляем в БД
                sqliteManager.savePromoCode(promoCode);
                getLogger().info("Синхронизирован промокод из конфига: " + promoCode.getName());
                synced++;
            } else {
                // Обновляем конфиг данными промокода из БД
                savePromoCodeToConfig(promoCode.getName(), existingCode);
            }
        }

        // The counter includes only inserts, not config entries refreshed from the database.
        if (synced > 0) {
            getLogger().info("Синхронизировано промокодов из конфига в БД: " + synced);
        }
    }

    public ItemStack createItem(String materialName, int count, String... lore) {
        // matchMaterial looks the name up leniently; any name it cannot resolve falls back to
        // STONE rather than failing.
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            material = Material.STONE;
        }

        ItemStack item = new ItemStack(material, count);
        ItemMeta meta = item.getItemMeta();

        // Lore is applied only when at least one line is given, leaving existing item meta
        // unchanged otherwise.
        if (lore != null && lore.length > 0) {
            meta.setLore(List.of(lore));
        }

        item.setItemMeta(meta);
        return item;
    }
}
