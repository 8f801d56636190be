/*
 * Owns the single JDBC connection to the SQLite file and runs every query against it. connect()
 * sets up the connection and tables, and each query method first calls ensureConnection, which
 * reconnects when the connection is null, closed, or its check throws. Each promo code is one row
 * keyed by name, with its rewards flattened into a text column by serializeRewards and rebuilt by
 * PromoCode from the row. Activations are kept in a separate table keyed by code and player UUID.
 * Most methods log an SQLException and return null, false or an empty list instead of throwing;
 * connect wraps its errors in a RuntimeException.
 */
package ru.caltanex.promoplugin.database;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.data.PromoCode;
import ru.caltanex.promoplugin.data.PromoItem;
import ru.caltanex.promoplugin.data.PromoReward;
import ru.caltanex.promoplugin.data.PromoTransaction;

public class SQLiteManager {
    /**
     * Shared by all methods and replaced whenever connect() runs again.
     */
    private Connection connection;
    private final Main plugin;

    public SQLiteManager(Main plugin) {
        this.plugin = plugin;
    }

    public void connect() {
        try {
            // Loading the driver class registers it, so DriverManager can resolve the jdbc:sqlite
            // URL.
            Class.forName("org.sqlite.JDBC");

            // Получаем путь к БД из конфига
            String dbPath = plugin.getConfig().getString("database.path", "plugins/PromoPlugin/promo.db");
            String url = "jdbc:sqlite:" + dbPath;

            connection = DriverManager.getConnection(url);

            // With auto-create off, the tables must already exist or the later queries will fail
            // and be logged.
            if (plugin.getConfig().getBoolean("database.auto-create-tables", true)) {
                createTables();
            }

            plugin.getLogger().info("Подключение к SQLite успешно! База: " + dbPath);
        } catch (Exception e) {
            plugin.getLogger().severe("Ошибка подключения к SQLite: " + e.getMessage());
            // The rethrown RuntimeException also reaches callers through ensureConnection, so a
            // failed reconnect aborts the query that triggered it.
            throw new RuntimeException(e);
        }
    }

    // ========== ПРОВЕРКА СОЕДИНЕНИЯ ==========
    private void ensureConnection() {
        // Three cases lead to connect(): no connection yet, a closed connection, or isClosed()
        // throwing. Each reconnect also reruns createTables when enabled, which is harmless
        // because of IF NOT EXISTS.
        if (connection == null) {
            plugin.getLogger().warning("Подключение к БД отсутствует, пытаюсь восстановить...");
            connect();
            return;
        }
        try {
            if (connection.isClosed()) {
                plugin.getLogger().warning("Подключение к БД закрыто, пытаюсь восстановить...");
                connect();
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Ошибка проверки подключения: " + e.getMessage());
            connect();
        }
    }

    /**
     * Does nothing when never connected or already closed. A failure while closing is logged, not
     * thrown.
     */
    public void disconnect() {
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка закрытия соединения: " + e.getMessage());
        }
    }

    private void createTables() throws SQLException {
        // name is the primary key of promo_codes, so there is one row per code. The column order
        // matters because savePromoCode inserts seven positional values. promo_activations uses
        // the composite key (promo_name, player_uuid) that recordActivation depends on.
        Statement stmt = connection.createStatement();
        
        // Таблица промокодов
        stmt.execute("CREATE TABLE IF NOT EXISTS promo_codes (" +
            "name TEXT PRIMARY KEY, " +
            "created_at BIGINT, " +
            "creator TEXT, " +
            "uses INTEGER, " +
            "max_uses INTEGER, " +
            "active INTEGER, " +
            "rewards TEXT" +
            ")");
        
        // Таблица транзакций
        stmt.execute("CREATE TABLE IF NOT EXISTS transactions (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "transaction_id TEXT, " +
            "promo_name TEXT, " +
            "player_name TEXT, " +
            "amount REAL, " +
            "timestamp BIGINT" +
            ")");
        
        // Таблица статистики игроков
        stmt.execute("CREATE TABLE IF NOT EXISTS player_stats (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "player_uuid VARCHAR(36) NOT NULL UNIQUE, " +
            "player_name VARCHAR(16) NOT NULL, " +
            "promo_codes_used INTEGER DEFAULT 0, " +
            "promo_codes_created INTEGER DEFAULT 0, " +
            "total_spent REAL DEFAULT 0, " +
            "total_earned REAL DEFAULT 0, " +
            "last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
            ")");
        
        // Таблица лидерборда (топ игроков)
        stmt.execute("CREATE TABLE IF NOT EXISTS leaderboard (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "player_uuid VARCHAR(36) NOT NULL, " +
            "player_name VARCHAR(16) NOT NULL, " +
            "category VARCHAR(50) NOT NULL, " +
            "value REAL NOT NULL, " +
            "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
            "UNIQUE(player_uuid, category)" +
            ")");
        
        // Таблица активаций (кто какой промокод уже активировал)
        stmt.execute("CREATE TABLE IF NOT EXISTS promo_activations (" +
            "promo_name TEXT NOT NULL, " +
            "player_uuid VARCHAR(36) NOT NULL, " +
            "PRIMARY KEY(promo_name, player_uuid)" +
            ")");
        
        stmt.close();
    }

    public void savePromoCode(PromoCode promo) {
        ensureConnection();
        // INSERT OR REPLACE overwrites the whole row for an existing name, including uses. Values
        // follow the column order: name, created_at, creator, uses, max_uses, active, rewards.
        String sql = "INSERT OR REPLACE INTO promo_codes VALUES (?, ?, ?, ?, ?, ?, ?)";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, promo.getName());
            stmt.setLong(2, promo.getCreatedAt());
            stmt.setString(3, promo.getCreator());
            stmt.setInt(4, promo.getUses());
            stmt.setInt(5, promo.getMaxUses());
            // active is stored as the integer 1 or 0.
            stmt.setInt(6, promo.isActive() ? 1 : 0);
            stmt.setString(7, serializeRewards(promo.getRewards()));
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка сохранения промокода: " + e.getMessage());
        }

        // Сохранять в конфиг если включено
        if (plugin.getConfig().getBoolean("save-promo-to-config", true)) {
            plugin.savePromoCodeToConfig(promo.getName(), promo);
        }
    }

    public PromoCode loadPromoCode(String name) {
        ensureConnection();
        String sql = "SELECT * FROM promo_codes WHERE name = ?";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, name);
            // Closing the statement at the end of the try block also closes this ResultSet.
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                // SQLite compares with = case-sensitively by default, so "Promo" and "promo" are
                // different codes.
                return new PromoCode(rs);
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка загрузки промокода: " + e.getMessage());
        }
        return null;
    }
    
    public List<PromoCode> getAllPromoCodes() {
        ensureConnection();
        List<PromoCode> codes = new ArrayList<>();
        String sql = "SELECT * FROM promo_codes";
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                codes.add(new PromoCode(rs));
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка загрузки промокодов: " + e.getMessage());
        }
        return codes;
    }
    
    /**
     * Sets an absolute value. If no row has this name, nothing changes and no error is raised.
     */
    public void updatePromoCodeUses(String name, int newUses) {
        ensureConnection();
        String sql = "UPDATE promo_codes SET uses = ? WHERE name = ?";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setInt(1, newUses);
            stmt.setString(2, name);
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка обновления использований: " + e.getMessage());
        }
    }
    
    /**
     * Записывает активацию промокода игроком; false, если игрок уже активировал этот промокод.
     */
    public boolean recordActivation(String name, String playerUuid) {
        ensureConnection();
        // Because of OR IGNORE, a duplicate (promo_name, player_uuid) key makes executeUpdate
        // return 0 and the method return false. A first activation inserts one row and returns
        // true.
        String sql = "INSERT OR IGNORE INTO promo_activations (promo_name, player_uuid) VALUES (?, ?)";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, name);
            stmt.setString(2, playerUuid);
            return stmt.executeUpdate() > 0;
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка записи активации: " + e.getMessage());
        }
        // Only reached after a caught SQL error, which callers cannot tell apart from a duplicate.
        return false;
    }
    
    /**
     * Only the counter is zeroed. promo_activations rows stay, so players who already activated
     * are still refused by recordActivation.
     */
    public void resetPromoCodeUses(String name) {
        ensureConnection();
        String sql = "UPDATE promo_codes SET uses = 0 WHERE name = ?";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, name);
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка сброса использований: " + e.getMessage());
        }
    }
    
    public void updatePromoCodeStatus(String name, boolean active) {
        ensureConnection();
        String sql = "UPDATE promo_codes SET active = ? WHERE name = ?";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setInt(1, active ? 1 : 0);
            stmt.setString(2, name);
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка обновления статуса: " + e.getMessage());
        }
    }
    
    /**
     * Deletes only the promo_codes row; activation and transaction rows under this name remain.
     */
    public void deletePromoCode(String name) {
        ensureConnection();
        String sql = "DELETE FROM promo_codes WHERE name = ?";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, name);
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка удаления промокода: " + e.getMessage());
        }

        // Удалить из конфига если включено
        if (plugin.getConfig().getBoolean("save-promo-to-config", true)) {
            plugin.removePromoCodeFromConfig(name);
        }
    }
    
    public void saveTransaction(PromoTransaction transaction) {
        ensureConnection();
        // id is autoincremented by SQLite, so it is left out of the column list.
        String sql = "INSERT INTO transactions (transaction_id, promo_name, player_name, amount, timestamp) " +
            "VALUES (?, ?, ?, ?, ?)";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, transaction.getTransactionId());
            stmt.setString(2, transaction.getPromoName());
            stmt.setString(3, transaction.getPlayerName());
            stmt.setDouble(4, transaction.getAmount());
            stmt.setLong(5, transaction.getTimestamp());
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка сохранения транзакции: " + e.getMessage());
        }
    }
    
    public List<PromoTransaction> getTransactionsByPromo(String promoName) {
        ensureConnection();
        List<PromoTransaction> transactions = new ArrayList<>();
        String sql = "SELECT * FROM transactions WHERE promo_name = ?";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, promoName);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                transactions.add(new PromoTransaction(rs));
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка загрузки транзакций: " + e.getMessage());
        }
        return transactions;
    }

    /**
     * Returns the shared connection after the reconnect check. Closing it affects every other
     * method here until the next ensureConnection.
     */
    public Connection getConnection() {
        ensureConnection();
        return connection;
    }

    public boolean isCodeExists(String codeName) {
        ensureConnection();
        // COUNT(*) always yields exactly one row. The alias lets getInt read it by name.
        String sql = "SELECT COUNT(*) as count FROM promo_codes WHERE name = ?";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, codeName);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getInt("count") > 0;
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Ошибка проверки существования промокода: " + e.getMessage());
        }
        return false;
    }

    public void updatePlayerStats(String playerUuid, String playerName, String category, double value) {
        ensureConnection();
        // This writes to the leaderboard table. UNIQUE(player_uuid, category) makes OR REPLACE
        // remove the player's earlier row in that category and insert a new one, with a fresh id
        // and updated_at. The value is set, not added: writing 10 and then 15 leaves one row with
        // 15.
        String sql = "INSERT OR REPLACE INTO leaderboard (player_uuid, player_name, category, value) " +
                    "VALUES (?, ?, ?, ?)";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, playerUuid);
            stmt.setString(2, playerName);
            stmt.setString(3, category);
            stmt.setDouble(4, value);
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning("Ошибка обновления лидерборда: " + e.getMessage());
        }
    }

    public List<LeaderboardEntry> getTopPlayers(String category, int limit) {
        ensureConnection();
        List<LeaderboardEntry> entries = new ArrayList<>();
        String sql = "SELECT player_name, value, updated_at FROM leaderboard " +
                    "WHERE category = ? ORDER BY value DESC LIMIT ?";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, category);
            stmt.setInt(2, limit);
            ResultSet rs = stmt.executeQuery();
            // Positions count from 1 in result order, so tied values get distinct ranks: values
            // 30, 20, 20 become positions 1, 2, 3.
            int position = 1;
            while (rs.next()) {
                entries.add(new LeaderboardEntry(
                    position++,
                    rs.getString("player_name"),
                    rs.getDouble("value"),
                    rs.getTimestamp("updated_at")
                ));
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Ошибка получения лидерборда: " + e.getMessage());
        }
        return entries;
    }

    /**
     * Read-only snapshot of one ranked leaderboard row.
     */
    public static class LeaderboardEntry {
        private final int position;
        private final String playerName;
        private final double value;
        private final Timestamp updatedAt;

        public LeaderboardEntry(int position, String playerName, double value, Timestamp updatedAt) {
            this.position = position;
            this.playerName = playerName;
            this.value = value;
            this.updatedAt = updatedAt;
        }

        public int getPosition() { return position; }
        public String getPlayerName() { return playerName; }
        public double getValue() { return value; }
        public Timestamp getUpdatedAt() { return updatedAt; }
    }

    private String serializeRewards(PromoReward rewards) {
        // Каждая награда целиком, в виде, который читает new PromoReward(String)
        List<String> items = new ArrayList<>();
        // Items are rebuilt as ID:count:data specs, the form PromoItem parses back.
        for (PromoItem item : rewards.getItems()) {
            items.add(item.getId() + ":" + item.getCount() + ":" + item.getData());
        }
        // All four sections are always written, even when empty. One DIAMOND item (count 3, data
        // 0), the command "give {player} x", no permissions and no message give
        // "items=DIAMOND%3A3%3A0|commands=give+%7Bplayer%7D+x|permissions=|message=".
        StringBuilder sb = new StringBuilder();
        sb.append("items=").append(encodeList(items)).append("|");
        sb.append("commands=").append(encodeList(rewards.getCommands())).append("|");
        sb.append("permissions=").append(encodeList(rewards.getPermissions())).append("|");
        // A null message is written as an empty section, which reads back as an empty string
        // rather than null.
        sb.append("message=").append(rewards.getMessage() != null ? URLEncoder.encode(rewards.getMessage(), StandardCharsets.UTF_8) : "");
        return sb.toString();
    }

    private String encodeList(List<String> values) {
        List<String> encoded = new ArrayList<>();
        for (String value : values) {
            // Encoding each entry turns ',' into %2C and '|' into %7C, so neither separator can
            // appear inside a stored value.
            encoded.add(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        return String.join(",", encoded);
    }
}
