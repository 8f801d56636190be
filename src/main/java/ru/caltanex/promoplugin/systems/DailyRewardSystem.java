/*
 * Gives each player the daily-reward.rewards at most once per cooldown. claimReward reads the
 * player's row from daily_rewards and refuses while time is left. Otherwise it hands out the
 * rewards through PromoCodeCommand.giveRewards and writes back the claim time with a count one
 * higher. getPlayerStats reads the same row for display.
 */
package ru.caltanex.promoplugin.systems;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.entity.Player;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.commands.PromoCodeCommand;
import ru.caltanex.promoplugin.data.PromoReward;

/**
 * Ежедневные награды: раз в daily-reward.cooldown-hours часов. Последнее получение и число
 * получений хранятся в БД, так что перезапуск их не сбрасывает.
 */
public class DailyRewardSystem {

    private final Main plugin;

    public DailyRewardSystem(Main plugin) {
        this.plugin = plugin;
        // The table is created here, so the SQLite manager must already have a connection when
        // this object is built.
        createTable();
    }

    private void createTable() {
        try (Statement stmt = plugin.getSQLiteManager().getConnection().createStatement()) {
            stmt.execute("CREATE TABLE IF NOT EXISTS daily_rewards (" +
                "player_uuid VARCHAR(36) PRIMARY KEY, " +
                "player_name VARCHAR(16) NOT NULL, " +
                "last_claim BIGINT NOT NULL, " +
                "claims INTEGER NOT NULL" +
                ")");
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка создания таблицы ежедневных наград: " + e.getMessage());
        }
    }

    public void claimReward(Player player) {
        long[] claim = loadClaim(player);
        // A player with no row has lastClaim 0, which leaves a large negative time left, so the
        // first claim passes.
        long timeLeft = getTimeLeft(claim[0]);
        if (timeLeft > 0) {
            player.sendMessage("§cВы уже получили ежедневную награду! Следующая через §6" + formatTime(timeLeft));
            return;
        }

        PromoReward rewards = new PromoReward(plugin.getConfig().getConfigurationSection("daily-reward.rewards"));
        // Rewards are given before the row is written. The new count is built from the value read
        // at the start of this call.
        PromoCodeCommand.giveRewards(plugin, player, rewards, "§aВы получили ежедневную награду!");

        // INSERT OR REPLACE keeps one row per UUID and also refreshes the stored player name.
        String sql = "INSERT OR REPLACE INTO daily_rewards (player_uuid, player_name, last_claim, claims) VALUES (?, ?, ?, ?)";
        try (PreparedStatement stmt = plugin.getSQLiteManager().getConnection().prepareStatement(sql)) {
            stmt.setString(1, player.getUniqueId().toString());
            stmt.setString(2, player.getName());
            stmt.setLong(3, System.currentTimeMillis());
            stmt.setLong(4, claim[1] + 1);
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка сохранения ежедневной награды: " + e.getMessage());
        }
    }

    public String getPlayerStats(Player player) {
        long[] claim = loadClaim(player);
        long timeLeft = getTimeLeft(claim[0]);
        return "§6Ежедневные награды: §fполучено §e" + claim[1] + "§f, следующая "
                + (timeLeft > 0 ? "через §6" + formatTime(timeLeft) : "§aдоступна сейчас");
    }

    /**
     * Последнее получение (мс) и число получений; {0, 0}, если игрок ещё не получал награду.
     */
    private long[] loadClaim(Player player) {
        String sql = "SELECT last_claim, claims FROM daily_rewards WHERE player_uuid = ?";
        try (PreparedStatement stmt = plugin.getSQLiteManager().getConnection().prepareStatement(sql)) {
            stmt.setString(1, player.getUniqueId().toString());
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                return new long[]{rs.getLong("last_claim"), rs.getLong("claims")};
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка загрузки ежедневной награды: " + e.getMessage());
        }
        // A database error also ends up here, so it reads the same as no earlier claim.
        return new long[]{0, 0};
    }

    private long getTimeLeft(long lastClaim) {
        // The cooldown is read on every call, so a reloaded value applies at once. The default of
        // 24 hours is 86,400,000 ms.
        long cooldown = plugin.getConfig().getLong("daily-reward.cooldown-hours", 24) * 60 * 60 * 1000;
        return lastClaim + cooldown - System.currentTimeMillis();
    }

    /**
     * Rounds up to whole minutes, so a wait of a few seconds shows as 1 minute.
     */
    private String formatTime(long millis) {
        // Adding 59,999 before dividing rounds up. For example, 90,000 ms gives 2 minutes, shown
        // as 0 ч 2 мин, and 86,399,000 ms gives 1440 minutes, shown as 24 ч 0 мин.
        long minutes = (millis + 59_999) / 60_000;
        return minutes / 60 + " ч " + minutes % 60 + " мин";
    }
}
