/*
 * Creates promo codes on a timer. enable starts a repeating Bukkit task only when
 * auto-promo.enabled is true. Each run builds a random name, saves a code with the configured
 * rewards and use limit, and broadcasts it. disable cancels the task.
 */
package ru.caltanex.promoplugin.systems;

import java.security.SecureRandom;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.data.PromoCode;
import ru.caltanex.promoplugin.data.PromoReward;

/**
 * Автоматические промокоды: каждые auto-promo.interval-minutes минут создаётся новый промокод,
 * и его название объявляется всем игрокам.
 */
public class AutoPromoCodeSystem {

    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final int CODE_LENGTH = 6;

    private final Main plugin;
    private final SecureRandom random = new SecureRandom();
    /**
     * This is null while no timer runs, and disable resets it to null so a second call does
     * nothing.
     */
    private BukkitTask task;

    public AutoPromoCodeSystem(Main plugin) {
        this.plugin = plugin;
    }

    public void enable() {
        if (!plugin.getConfig().getBoolean("auto-promo.enabled", false)) {
            return;
        }
        // 20 тиков в секунду
        long period = plugin.getConfig().getLong("auto-promo.interval-minutes", 60) * 60 * 20;
        // The first delay equals the period, so the first code comes one full interval after
        // enable. With the default of 60 minutes that is 60 × 60 × 20 = 72000 ticks.
        task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::createPromoCode, period, period);
    }

    public void disable() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void createPromoCode() {
        StringBuilder name = new StringBuilder(plugin.getConfig().getString("auto-promo.prefix", "AUTO"));
        // The configured prefix is followed by six characters drawn from the 36-character
        // alphabet, so the default gives AUTO plus six such characters.
        for (int i = 0; i < CODE_LENGTH; i++) {
            name.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }

        PromoReward rewards = new PromoReward(plugin.getConfig().getConfigurationSection("auto-promo.rewards"));
        int maxUses = plugin.getConfig().getInt("auto-promo.max-uses", 10);
        PromoCode promoCode = new PromoCode(name.toString(), System.currentTimeMillis(), "AutoPromo", 0, maxUses, true, rewards);
        plugin.getSQLiteManager().savePromoCode(promoCode);

        Bukkit.broadcastMessage("§6§lНовый промокод: §e" + promoCode.getName() + " §7(/promo " + promoCode.getName()
                + ", использований: " + maxUses + ")");
    }
}
