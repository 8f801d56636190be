/*
 * An immutable record of one purchase: its id, the code used, the buyer's name, the amount and the
 * time in milliseconds. It is built from plain values or from a row of the transactions table.
 */
package ru.caltanex.promoplugin.data;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Покупка, сделанная с промокодом партнёра
 */
public class PromoTransaction {
    /**
     * PromoShopSystem fills this with a random UUID string, one per recorded purchase.
     */
    private final String transactionId;
    private final String promoName;
    private final String playerName;
    private final double amount;
    private final long timestamp;

    public PromoTransaction(String transactionId, String promoName, String playerName, double amount, long timestamp) {
        this.transactionId = transactionId;
        this.promoName = promoName;
        this.playerName = playerName;
        this.amount = amount;
        this.timestamp = timestamp;
    }

    /**
     * Строка таблицы transactions
     */
    public PromoTransaction(ResultSet rs) throws SQLException {
        // Each column is read by name, so the order of columns in the query does not matter.
        this(rs.getString("transaction_id"), rs.getString("promo_name"), rs.getString("player_name"),
                rs.getDouble("amount"), rs.getLong("timestamp"));
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getPromoName() {
        return promoName;
    }

    public String getPlayerName() {
        return playerName;
    }

    public double getAmount() {
        return amount;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
