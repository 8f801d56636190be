// Stand-in for the Minecraft server, not the real one: a small console server that loads one plugin jar (or
// classes folder) as a server does and plays what console lines say (see README). Java: org.bukkit.Server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final long TICK_NANOS = 50_000_000;

    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Object> permissions;
    private final JavaPlugin plugin;
    private boolean running = true;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[CONSOLE] " + message);
        }

        @Override
        public boolean hasPermission(String node) {
            // Every node is granted here, even one whose plugin.yml default is false, which
            // Bukkit's console, counted as an op, would be denied.
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** Loads the plugin named by the plugin.yml in pluginFile and enables it; folder is the server's own. */
    @SuppressWarnings("unchecked")
    public Server(File folder, File pluginFile, PrintStream out) throws IOException, ReflectiveOperationException {
        this.out = out;
        Bukkit.setServer(this);
        URLClassLoader jar = new URLClassLoader(new URL[]{pluginFile.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = jar.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, properties) ->
                commands.put(command, new PluginCommand(properties == null ? null : (String) properties.get("usage"))));
        permissions = (Map<String, Object>) description.getOrDefault("permissions", Map.of());
        plugin = (JavaPlugin) jar.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), jar, logger(name));
        print("Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
    }

    /** Runs in the current folder with the plugin jar given, reading console lines from standard input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), new File(args[0]),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                server.print("[ERROR] console: " + e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // Console lines and ticks share this one main thread, at 20 ticks a second.
        long nextTick = System.nanoTime() + TICK_NANOS;
        while (server.running) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line != null) {
                server.command(line);
            } else {
                server.scheduler.tick();
                nextTick += TICK_NANOS;
            }
        }
        System.exit(0);
    }

    /** One console line, as listed in the README. */
    public void command(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> {
                    Player player = new Player(this, words[1], words.length > 2 && words[2].equals("op"));
                    players.put(player.getName(), player);
                    print(player.getName() + " joined the game");
                    pluginManager.callEvent(new PlayerJoinEvent(player));
                }
                case "inv" -> printInventory("[" + words[1] + "] has", player(words[1]).getInventory());
                case "click" -> {
                    // The slot is only parsed and printed; the event carries no slot, unlike
                    // Bukkit's click event, which reports the slot clicked, so a listener here
                    // cannot tell slots apart.
                    InventoryClickEvent event = new InventoryClickEvent(player(words[1]).getOpenInventory());
                    pluginManager.callEvent(event);
                    print("[" + words[1] + "] clicks slot " + Integer.parseInt(words[2]) + " of \""
                            + event.getView().getTitle() + "\": " + (event.isCancelled() ? "cancelled" : "not cancelled"));
                }
                case "close" -> {
                    Player player = player(words[1]);
                    InventoryView view = player.getOpenInventory();
                    player.closeInventory();
                    pluginManager.callEvent(new InventoryCloseEvent(view, player));
                    print("[" + words[1] + "] closes \"" + view.getTitle() + "\"");
                }
                case "tick" -> {
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                        scheduler.tick();
                    }
                }
                case "stop" -> stop();
                default -> {
                    if (words[0].startsWith("/")) {
                        dispatchCommand(console, line.trim().substring(1));
                    } else if (words.length > 1 && words[1].startsWith("/")) {
                        dispatchCommand(player(words[0]), line.trim().substring(words[0].length()).trim().substring(1));
                    } else {
                        print("Unknown console line: " + line);
                    }
                }
            }
        } catch (RuntimeException e) {
            print("[ERROR] " + line + ": " + e);
            if (!(e instanceof IllegalArgumentException || e instanceof ArrayIndexOutOfBoundsException)) {
                e.printStackTrace(out);
            }
        }
    }

    public void stop() {
        if (running) {
            running = false;
            plugin.onDisable();
            print("Server stopped");
        }
    }

    /** A command of plugin.yml goes to its executor; any other is only printed, as there are no vanilla commands. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            print("[" + sender.getName() + "] runs /" + commandLine);
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public Player getPlayerExact(String name) {
        // A plain map lookup, so the case must match; Bukkit's getPlayerExact matches the name
        // ignoring case.
        return players.get(name);
    }

    /**
     * Bukkit sends the message to each online player and returns how many received it; here it is
     * printed once, no player's sendMessage runs and nothing is returned.
     */
    public void broadcastMessage(String message) {
        print("[Broadcast] " + message);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** plugin.yml's default for the node (true, op, false, not op); a node it doesn't list is for ops. */
    public boolean hasDefaultPermission(String node, boolean op) {
        Object permission = permissions.get(node);
        String value = permission instanceof Map<?, ?> properties ? String.valueOf(properties.get("default")) : "op";
        return switch (value) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /** Prints the text with its § colour codes removed. */
    public void print(String text) {
        out.println(text.replaceAll("§.", ""));
    }

    public void printInventory(String header, Inventory inventory) {
        print(header + " \"" + inventory.getTitle() + "\" (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                print("  " + slot + ": " + item.getType() + " x" + item.getAmount()
                        + (meta.getDisplayName() != null ? " \"" + meta.getDisplayName() + "\"" : ""));
                if (meta.getLore() != null) {
                    meta.getLore().forEach(lore -> print("      " + lore));
                }
            }
        }
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player online named " + name);
        }
        return player;
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }
}
