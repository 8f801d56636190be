package ru.caltanex.promoplugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.configuration.FileConfiguration;

/**
 * The stand-in server in a temporary folder, with the plugin from the build's classes.
 */
class TestServer {
    private final Path folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private int read;
    Server server;

    /** Settings are config.yml paths and values, in pairs. */
    TestServer(Path folder, Object... settings) throws Exception {
        this.folder = folder;
        configure("database.path", database().toString());
        configure(settings);
        start();
    }

    Path database() {
        return folder.resolve("plugins/PromoPlugin/promo.db");
    }

    /** Changes plugins/PromoPlugin/config.yml, made from the plugin's default at first. */
    void configure(Object... settings) throws IOException {
        File file = folder.resolve("plugins/PromoPlugin/config.yml").toFile();
        FileConfiguration config = FileConfiguration.load(file.exists() ? file : new File("target/classes/config.yml"));
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        config.save(file);
    }

    void start() throws Exception {
        server = new Server(folder.toFile(), new File("target/classes"), new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    void restart() throws Exception {
        run("stop");
        start();
    }

    /** Runs console lines; returns all that was printed since the last call, start-up included. */
    String run(String... lines) {
        for (String line : lines) {
            server.command(line);
        }
        byte[] bytes = output.toByteArray();
        String printed = new String(bytes, read, bytes.length - read, StandardCharsets.UTF_8);
        read = bytes.length;
        return printed;
    }
}
