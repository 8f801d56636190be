/*
 * Holds one promo code: its name, creation time in milliseconds, creator's name, use count, use
 * limit, active flag and rewards. It is built either from plain values or from a row of
 * promo_codes.
 */
package ru.caltanex.promoplugin.data;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PromoCode {
    private final String name;
    private final long createdAt;
    private final String creator;
    /**
     * The use count is the only field that can change after construction; all the others are
     * final.
     */
    private int uses;
    private final int maxUses;
    private final boolean active;
    private final PromoReward rewards;

    public PromoCode(String name, long createdAt, String creator, int uses, int maxUses, boolean active, PromoReward rewards) {
        this.name = name;
        this.createdAt = createdAt;
        this.creator = creator;
        this.uses = uses;
        this.maxUses = maxUses;
        this.active = active;
        this.rewards = rewards;
    }

    /**
     * Строка таблицы promo_codes
     */
    public PromoCode(ResultSet rs) throws SQLException {
        // The active column is stored as an integer: 1 gives true and any other value gives false.
        // The rewards column is parsed by PromoReward.
        this(rs.getString("name"), rs.getLong("created_at"), rs.getString("creator"), rs.getInt("uses"),
                rs.getInt("max_uses"), rs.getInt("active") == 1, new PromoReward(rs.getString("rewards")));
    }

    public String getName() {
        return name;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getCreator() {
        return creator;
    }

    public int getUses() {
        return uses;
    }

    public void setUses(int uses) {
        this.uses = uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public boolean isActive() {
        return active;
    }

    public PromoReward getRewards() {
        return rewards;
    }
}
