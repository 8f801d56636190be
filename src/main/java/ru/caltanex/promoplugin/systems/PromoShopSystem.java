/*
 * Stores purchases made with partner codes and keeps each buyer's top_spenders total in the player
 * statistics, which is the category the leaderboard ranks by.
 */
package ru.caltanex.promoplugin.systems;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.bukkit.Bukkit;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.data.PromoTransaction;
import ru.caltanex.promoplugin.database.SQLiteManager;

/**
 * Магазин: покупки, сделанные с промокодом партнёра
 */
public class PromoShopSystem {

    private final Main plugin;

    public PromoShopSystem(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Records the purchase, then sets the buyer's top_spenders value to the sum of all their purchases.
     */
    public void recordPurchase(String promoName, String playerName, double amount) {
        SQLiteManager database = plugin.getSQLiteManager();
        // The transaction is saved before the total is summed, so the new amount is included.
        // After purchases of 100 and then 50, the stored value is 150.
        database.saveTransaction(new PromoTransaction(UUID.randomUUID().toString(), promoName, playerName, amount,
                System.currentTimeMillis()));

        // The UUID comes from the name through the server's offline-player lookup, so a buyer who
        // has never joined can still be ranked.
        String playerUuid = Bukkit.getOfflinePlayer(playerName).getUniqueId().toString();
        database.updatePlayerStats(playerUuid, playerName, "top_spenders", getTotalSpent(playerName));
    }

    private double getTotalSpent(String playerName) {
        // COALESCE turns the empty SUM for a buyer with no rows into 0. A query error also yields
        // 0.
        String sql = "SELECT COALESCE(SUM(amount), 0) AS total FROM transactions WHERE player_name = ?";
        try (PreparedStatement stmt = plugin.getSQLiteManager().getConnection().prepareStatement(sql)) {
            stmt.setString(1, playerName);
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? rs.getDouble("total") : 0;
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка подсчёта покупок игрока: " + e.getMessage());
            return 0;
        }
    }
}
