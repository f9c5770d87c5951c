package com.rentania.bubblepanel;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.StubServer;
import org.bukkit.StubServer.StubPlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plugin on the stand-in server as it loads it from plugin.yml, beside PlaceholderAPI. */
abstract class ServerTest {
    @TempDir
    File dir;
    StubServer server;
    BubblePanelPlugin plugin;
    final List<String> log = new ArrayList<>();
    private final Logger logger = Logger.getLogger("BubbleDailyRewards");
    private final Handler handler = new Handler() {
        @Override public void publish(LogRecord record) { log.add(record.getMessage()); }
        @Override public void flush() {}
        @Override public void close() {}
    };

    File dataFolder() { return new File(dir, "plugins/BubbleDailyRewards"); }

    YamlConfiguration file(String name) { return YamlConfiguration.loadConfiguration(new File(dataFolder(), name)); }

    /** Writes the bundled config.yml with each (path, value) pair of settings set, then starts the server. */
    BubblePanelPlugin start(Object... settings) throws Exception {
        if (settings.length > 0) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
            for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
            config.save(new File(dataFolder(), "config.yml"));
        }
        server = new StubServer(dir);
        return plugin = (BubblePanelPlugin) server.start();
    }

    /** Steve joins, opens /daily and clicks the claim slot. */
    StubPlayer steveClaims() {
        StubPlayer steve = server.join("Steve", false);
        Bukkit.dispatchCommand(steve, "daily");
        steve.click(13);
        return steve;
    }

    /** Stops the server and starts a new one on the same folder. */
    BubblePanelPlugin restart() throws Exception {
        server.stop();
        return start();
    }

    @BeforeEach
    void listen() { logger.addHandler(handler); }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
        logger.removeHandler(handler);
    }
}
