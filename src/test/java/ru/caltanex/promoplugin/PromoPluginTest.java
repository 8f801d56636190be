/*
 * End-to-end tests that run the plugin inside TestServer in a fresh temporary folder. Each test
 * drives it with console lines such as join, commands, click, inv and tick, then checks the
 * printed text. They cover code creation and use limits, codes kept in config with commands and
 * permissions, the statistics window, purchases and the leaderboard, survival across restarts and
 * a lost database, daily rewards, timed automatic codes and owner notifications.
 */
package ru.caltanex.promoplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PromoPluginTest {

    /** A code kept by hand in config.yml, with a command, a permission and a message. */
    private static final Map<String, Object> HAND_CODE = Map.of(
            "max-uses", 5,
            "rewards", Map.of(
                    "items", Map.of("a", Map.of("id", "EMERALD", "count", 2)),
                    "commands", List.of("give {player} diamond 1"),
                    "permissions", List.of("vip.kit"),
                    "message", "§aСпасибо, {player}!"));

    /**
     * JUnit gives each test its own empty folder, so no database or config carries over between
     * tests.
     */
    @TempDir
    Path folder;

    private static void assertContains(String output, String... expected) {
        for (String text : expected) {
            assertTrue(output.contains(text), "no \"" + text + "\" in:\n" + output);
        }
    }

    @Test
    void startsAnswersAPlayerAndStops() throws Exception {
        TestServer server = new TestServer(folder);
        // NOPE was never created, so activating it reports the code as missing.
        String output = server.run("join Admin op", "Admin /promo NOPE", "stop");

        assertContains(output, "Подключение к SQLite успешно!", "PromoPlugin успешно включён!",
                "Выданы все права игроку: Admin", "[Admin] Промокод NOPE не найден!", "PromoPlugin выключён!");
        assertTrue(Files.exists(folder.resolve("plugins/PromoPlugin/config.yml")));
        assertTrue(Files.exists(server.database()));
    }

    @Test
    void createdCodeHandsOutItsItemsUntilTheLimit() throws Exception {
        TestServer server = new TestServer(folder);
        // GIFT allows 2 uses and gives 3 diamonds and 1 gold ingot, since the count defaults to 1.
        // Alpha's second try is refused, Beta takes the second use, and Gamma hits the limit.
        String output = server.run("/createpromocod GIFT 2 DIAMOND:3 GOLD_INGOT", "join Alpha", "join Beta", "join Gamma",
                "Alpha /promo GIFT", "Alpha /promo GIFT", "inv Alpha", "Beta /promo GIFT", "Gamma /promo GIFT", "inv Gamma");

        assertContains(output, "[Alpha] Вы получили награды за промокод GIFT", "[Alpha] Вы уже активировали промокод GIFT!",
                "0: DIAMOND x3", "1: GOLD_INGOT x1",
                "[Beta] Вы получили награды за промокод GIFT", "[Gamma] Лимит использований промокода GIFT достигнут!",
                "[Gamma] has \"Inventory\" (36 slots)\n");
        // Gamma's inventory header must not be followed by any slot line, which shows that Gamma
        // received nothing.
        assertFalse(output.contains("[Gamma] has \"Inventory\" (36 slots)\n  0:"), output);
    }

    @Test
    void createRefusesATakenNameBadNumbersAndPlayersWithoutPermission() throws Exception {
        TestServer server = new TestServer(folder);
        // Each line fails a different check: a duplicate name, a non-integer limit, a bad item
        // count and a missing promo.create. NEW is never saved, so Alpha cannot activate it.
        String output = server.run("/createpromocod GIFT 2", "/createpromocod GIFT 5", "/createpromocod NEW two",
                "/createpromocod NEW 1 DIAMOND:x", "join Alpha", "Alpha /createpromocod NEW 1", "Alpha /promo NEW");

        assertContains(output, "Промокод GIFT уже существует!", "целым числом: two", "Неверный предмет DIAMOND:x",
                "[Alpha] У вас нет прав для создания промокодов!", "[Alpha] Промокод NEW не найден!");
    }

    @Test
    void commandsPermissionsAndMessageComeBackFromTheDatabaseAfterARestart() throws Exception {
        // HAND is written into config.yml before start-up, so the plugin picks it up from there.
        TestServer server = new TestServer(folder, "promo-codes.HAND", HAND_CODE);
        assertContains(server.run("join Alpha", "Alpha /promo HAND"),
                "[CONSOLE] runs /give Alpha diamond 1", "[Alpha] Спасибо, Alpha!");
        assertTrue(server.server.getPlayerExact("Alpha").hasPermission("vip.kit"));

        // After the restart HAND is already in the database, so Beta's activation shows its
        // commands, permission, message and items surviving storage.
        server.restart();
        assertContains(server.run("join Beta", "Beta /promo HAND", "inv Beta"),
                "[CONSOLE] runs /give Beta diamond 1", "[Beta] Спасибо, Beta!", "0: EMERALD x2");
        assertTrue(server.server.getPlayerExact("Beta").hasPermission("vip.kit"));
    }

    @Test
    void statsWindowShowsTheMonthsPurchasesAndIsReadOnly() throws Exception {
        // The partner share is 20%, so purchases of 100 and 50 give a turnover of 150 and a share
        // of 30.
        TestServer server = new TestServer(folder, "promo.distribution.partner", 20);
        String output = server.run("/createpromocod GIFT 5 DIAMOND:3", "/promopurchase GIFT Alpha 100",
                "/promopurchase GIFT Beta 50", "join Admin op", "Admin /promogui GIFT", "click Admin 13",
                "close Admin", "click Admin 13");

        // Slot 13 is cancelled inside the window but not in the plain inventory after closing,
        // which shows GUIListener matching on the title.
        assertContains(output, "[Admin] (sound UI_BUTTON_CLICK)", "[Admin] opens \"Промокод: GIFT\" (54 slots)",
                "13: EMERALD_BLOCK", "Общий оборот: 150", "Доля партнёра (20%): 30",
                "22: PLAYER_HEAD", "Всего активаций: 2", "Уникальных игроков: 2",
                "31: CHEST", "• DIAMOND x3", "40: KNOWLEDGE_BOOK", "Сообщение: не настроено",
                "[Admin] clicks slot 13 of \"Промокод: GIFT\": cancelled",
                "[Admin] clicks slot 13 of \"Inventory\": not cancelled");
    }

    @Test
    void statsWindowNeedsACodeThatExistsAndPermission() throws Exception {
        TestServer server = new TestServer(folder);
        String output = server.run("join Admin op", "join Alpha", "Admin /promogui", "Admin /promogui NOPE",
                "/createpromocod GIFT 1", "Alpha /promogui GIFT");

        assertContains(output, "[Admin] Использование: /promogui", "[Admin] Промокод NOPE не найден!",
                "[Alpha] У вас нет прав для просмотра статистики промокодов!");
        // None of the three attempts may open a window.
        assertFalse(output.contains("opens"), output);
    }

    @Test
    void purchasesRankTheBuyersAndBadOnesChangeNothing() throws Exception {
        TestServer server = new TestServer(folder);
        // Alpha buys for 100 and 50, Beta for 120. The unknown code and the amount abc are both
        // rejected, so Alpha's total stays 150 and ranks first.
        String output = server.run("/createpromocod GIFT 5", "/promopurchase GIFT Alpha 100",
                "/promopurchase GIFT Alpha 50", "/promopurchase GIFT Beta 120", "/promopurchase NOPE Alpha 10",
                "/promopurchase GIFT Alpha abc", "join Alpha", "Alpha /leaderboard");

        assertContains(output, "[CONSOLE] Промокод NOPE не найден!", "[CONSOLE] Сумма должна быть числом: abc",
                "[Alpha] #1 Alpha 150.0\n[Alpha] #2 Beta 120.0\n");
        // A limit of 1 leaves only Alpha, and an unknown category has no rows.
        String top = server.run("Alpha /leaderboard top_spenders 1", "Alpha /leaderboard nothing");
        assertContains(top, "#1 Alpha 150.0", "[Alpha] Нет данных для отображения");
        assertFalse(top.contains("Beta"), top);
    }

    @Test
    void codesInConfigComeBackAfterTheDatabaseIsLostAndOnReload() throws Exception {
        TestServer server = new TestServer(folder);
        server.run("/createpromocod GIFT 1 DIAMOND:2", "stop");
        // The test expects GIFT to be restored from config.yml at start-up after the database file
        // is deleted.
        Files.delete(server.database());
        server.start();
        assertContains(server.run("join Alpha", "Alpha /promo GIFT", "inv Alpha"), "0: DIAMOND x2");

        // Adds HAND and a window title whose only fixed text comes before {code}.
        server.configure("promo-codes.HAND", HAND_CODE, "promo.gui.title", "Статистика {code}");
        // File changes reach the running plugin only on reload. Alpha's refused reload leaves HAND
        // unknown, while Admin's reload makes it usable and applies the new title.
        String output = server.run("join Admin op", "Alpha /promoreload", "Alpha /promo HAND", "Admin /promoreload",
                "Alpha /promo HAND", "Admin /promogui HAND", "click Admin 4");

        assertContains(output, "[Alpha] У вас нет прав для перезагрузки плагина!", "[Alpha] Промокод HAND не найден!",
                "[CONSOLE] runs /give Alpha diamond 1", "[Alpha] Спасибо, Alpha!",
                "[Admin] clicks slot 4 of \"Статистика HAND\": cancelled");
    }

    @Test
    void dailyRewardWaitsForTheCooldownAcrossARestart() throws Exception {
        TestServer server = new TestServer(folder);
        // The first claim gives one diamond. The second is refused with about 24 hours left, and
        // the count reads 1.
        assertContains(server.run("join Alpha", "Alpha /dailyreward", "inv Alpha", "Alpha /dailyreward",
                        "Alpha /dailyreward stats"),
                "[Alpha] Вы получили ежедневную награду!", "0: DIAMOND x1",
                "[Alpha] Вы уже получили ежедневную награду! Следующая через 24 ч",
                "[Alpha] Ежедневные награды: получено 1, следующая через 24 ч");

        server.restart();
        server.configure("daily-reward.cooldown-hours", 0);
        // The file now says 0 hours, but the running plugin still holds 24 until /promoreload, so
        // this claim is still refused.
        assertContains(server.run("join Alpha", "Alpha /dailyreward"), "Следующая через");
        // With a 0-hour cooldown both claims pass, which brings the count from 1 to 3.
        assertContains(server.run("/promoreload", "Alpha /dailyreward", "Alpha /dailyreward", "Alpha /dailyreward stats"),
                "получено 3, следующая доступна сейчас");
    }

    @Test
    void autoPromoCodeAppearsEveryIntervalUntilStop() throws Exception {
        TestServer server = new TestServer(folder, "auto-promo.enabled", true, "auto-promo.interval-minutes", 1);
        // One minute is 1200 ticks, so the first code is due exactly at tick 1200 and not before.
        assertFalse(server.run("tick 1199").contains("[Broadcast]"));
        String first = broadcastCode(server.run("tick 1"));
        // The test expects the default auto-promo rewards to give 5 emeralds.
        assertContains(server.run("join Alpha", "Alpha /promo " + first, "inv Alpha"), "0: EMERALD x5");
        // Another 1200 ticks bring a second code with a different random name.
        assertNotEquals(first, broadcastCode(server.run("tick 1200")));

        assertFalse(server.run("stop", "tick 1200").contains("[Broadcast]"));
    }

    @Test
    void autoPromoCodesAreOffByDefault() throws Exception {
        // 72000 ticks is the default 60-minute interval, yet nothing appears because auto-promo is
        // off by default.
        assertFalse(new TestServer(folder).run("tick 72000").contains("[Broadcast]"));
    }

    private static String broadcastCode(String output) {
        // The pattern matches the default prefix AUTO followed by six characters from
        // AutoPromoCodeSystem's alphabet.
        Matcher matcher = Pattern.compile("\\[Broadcast] Новый промокод: (AUTO[A-Z0-9]{6})").matcher(output);
        assertTrue(matcher.find(), output);
        return matcher.group(1);
    }

    @Test
    void creatorHearsOfActivationsOnlyWhenEnabled() throws Exception {
        TestServer server = new TestServer(folder);
        // Without the setting, Admin hears nothing when Alpha uses GIFT.
        String off = server.run("join Admin op", "join Alpha", "Admin /createpromocod GIFT 3", "Alpha /promo GIFT");
        assertFalse(off.contains("активировал"), off);

        server.configure("promo.notifications.notify-owner-on-activate", true);
        // After the reload, Beta's use is the second of 3, shown as 2/3. CONS was created by the
        // console, which has no player to notify, and this must not raise an error.
        String on = server.run("/promoreload", "join Beta", "Beta /promo GIFT", "/createpromocod CONS 1", "Alpha /promo CONS");
        assertContains(on, "[Admin] Игрок Beta активировал ваш промокод GIFT (2/3)", "[Alpha] Вы получили награды за промокод CONS");
        assertFalse(on.contains("ERROR"), on);
    }
}
