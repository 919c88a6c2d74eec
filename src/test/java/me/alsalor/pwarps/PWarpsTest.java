package me.alsalor.pwarps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of PWarps, run through the plugin as the stand-in server loads it and its console joins players. */
class PWarpsTest {

    @TempDir
    Path dir;
    Server server;
    PWarpsPlugin plugin;

    void start(boolean hooks) throws Exception {
        server = new Server(dir.toFile());
        if (hooks) {
            server.getPluginManager().addPlugin(() -> "PlaceholderAPI");
            server.getPluginManager().addPlugin(() -> "LuckPerms");
        }
        plugin = (PWarpsPlugin) server.load();
    }

    String run(String... lines) throws Exception {
        server.output.clear();
        for (String line : lines) {
            server.run(line);
        }
        return String.join("\n", server.output);
    }

    String file(String name) throws Exception {
        return Files.readString(dir.resolve("PWarps").resolve(name));
    }

    @Test
    void startWritesFilesRegistersCommandsAndHooks() throws Exception {
        start(true);
        String log = String.join("\n", server.output);
        assertTrue(log.contains("PlaceholderAPI support enabled.") && log.contains("LuckPerms found."), log);
        for (String name : new String[] {"config.yml", "messages.yml", "warps.yml"}) {
            assertTrue(new File(plugin.getDataFolder(), name).isFile(), name);
        }
        String out = run("/pwarp", "/warp a", "/warps", "/setwarp a", "/delwarp a");
        assertTrue(out.startsWith("[console] [PWarps] /warp <isim>"), out);
        assertEquals(4, out.split("yalnızca oyuncular", -1).length - 1, out);
    }

    @Test
    void startKeepsEditedFilesWithoutHooksAndStopSavesWarps() throws Exception {
        Files.createDirectories(dir.resolve("PWarps"));
        Files.writeString(dir.resolve("PWarps/messages.yml"), "warp-created: 'kuruldu {warp}'\n");
        start(false);
        assertFalse(String.join("\n", server.output).contains("PlaceholderAPI") || server.output.toString().contains("LuckPerms"));
        assertEquals("[Ali] kuruldu home", run("join Ali", "Ali /setwarp home"));
        Files.delete(dir.resolve("PWarps/warps.yml"));
        server.stop();
        assertTrue(file("warps.yml").contains("owner-name: Ali"));
    }
}
