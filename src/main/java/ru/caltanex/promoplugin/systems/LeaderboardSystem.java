/*
 * Answers leaderboard queries by passing the category and row limit straight to the SQLite manager
 * and returning its list unchanged.
 */
package ru.caltanex.promoplugin.systems;

import java.util.List;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.database.SQLiteManager;

/**
 * Лидерборд: топ игроков по категории (например, top_spenders)
 */
public class LeaderboardSystem {

    private final Main plugin;

    public LeaderboardSystem(Main plugin) {
        this.plugin = plugin;
    }

    public List<SQLiteManager.LeaderboardEntry> getTopPlayers(String category, int limit) {
        return plugin.getSQLiteManager().getTopPlayers(category, limit);
    }
}
