/*
 * Drives the plugin end to end. start builds a Server over a fresh temp folder, can register
 * PlaceholderAPI and LuckPerms as present plugins, and loads the plugin. run feeds console lines
 * and returns what they printed: join, move, perm, op, wait, tab, papi, or commands typed by the
 * console or a player. Assertions check that text and the YAML files under the PWarps data folder,
 * and tests that stop or start twice check what survives.
 */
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

/** What PWarps does, run through the plugin as the stand-in server loads it and its console joins players. */
class PWarpsTest {

    /**
     * JUnit gives each test an empty folder, so no file left by one test reaches another.
     */
    @TempDir
    Path dir;
    /**
     * Replaced on each start, and the Server constructor also makes it the server that Bukkit's
     * static calls reach.
     */
    Server server;
    PWarpsPlugin plugin;

    /**
     * The hook plugins must be added before load, because the plugin's onEnable runs inside load.
     */
    void start(boolean hooks) throws Exception {
        server = new Server(dir.toFile());
        if (hooks) {
            server.getPluginManager().addPlugin(() -> "PlaceholderAPI");
            server.getPluginManager().addPlugin(() -> "LuckPerms");
        }
        plugin = (PWarpsPlugin) server.load();
    }

    String run(String... lines) throws Exception {
        // Clearing first makes the result hold only what these lines printed, not startup output
        // or an earlier run.
        server.output.clear();
        for (String line : lines) {
            server.run(line);
        }
        return String.join("\n", server.output);
    }

    String file(String name) throws Exception {
        // The data folder is PWarps under the temp folder, the name-based path that Server.load
        // gives the plugin.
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
        // From the console, /pwarp with no arguments answers with help starting with /warp <isim>,
        // and each of the other four commands refuses once because it needs a player.
        String out = run("/pwarp", "/warp a", "/warps", "/setwarp a", "/delwarp a");
        assertTrue(out.startsWith("[console] [PWarps] /warp <isim>"), out);
        // With limit -1, split keeps a trailing empty piece, so pieces minus one counts matches
        // even at the very end; for example, two matches give three pieces, hence 2.
        assertEquals(4, out.split("yalnızca oyuncular", -1).length - 1, out);
    }

    @Test
    void startKeepsEditedFilesWithoutHooksAndStopSavesWarps() throws Exception {
        Files.createDirectories(dir.resolve("PWarps"));
        // Written before start with only warp-created, so the reply proves start keeps an existing
        // file. With no prefix key the prefix is empty, and {warp} becomes home.
        Files.writeString(dir.resolve("PWarps/messages.yml"), "warp-created: 'kuruldu {warp}'\n");
        start(false);
        assertFalse(String.join("\n", server.output).contains("PlaceholderAPI") || server.output.toString().contains("LuckPerms"));
        assertEquals("[Ali] kuruldu home", run("join Ali", "Ali /setwarp home"));
        // Removing the file after setwarp means it can only come back from the plugin saving on
        // stop.
        Files.delete(dir.resolve("PWarps/warps.yml"));
        server.stop();
        assertTrue(file("warps.yml").contains("owner-name: Ali"));
    }

    @Test
    void setWarpSavesItAtOnce() throws Exception {
        start(true);
        // The move comes first so the warp records x 10.5, and the file is read without a stop, so
        // the save happens on set.
        String out = run("join Ali", "move Ali 10.5 70 -3", "Ali /setwarp home", "Ali /pwarp set Maden");
        assertTrue(out.contains("home warpı kuruldu.") && out.contains("Maden warpı kuruldu."), out);
        assertTrue(file("warps.yml").contains("name: Maden") && file("warps.yml").contains("x: 10.5"));
    }

    @Test
    void setRefusesBadOrTakenNamesAndHoldsTheLimit() throws Exception {
        start(true);
        // a_1 is accepted, so underscores pass.
        run("join Ali", "Ali /setwarp home", "Ali /setwarp a_1");
        // ab is too short and a.b holds a dot, so each draws the 3-24 rule once.
        assertEquals(2, run("Ali /setwarp ab", "Ali /setwarp a.b").split("3-24 harf").length - 1);
        // HOME clashes with home, so taken names are compared without case.
        assertTrue(run("Ali /setwarp HOME").contains("HOME adında bir warp zaten var."));
        // home, a_1 and a-2 make three warps, so aa3 is refused at the default limit of 3.
        assertTrue(run("Ali /setwarp a-2", "Ali /setwarp aa3").endsWith("Warp sınırına ulaştın: 3"));
        // With both limit.5 and limit.4 set, the higher one wins: aa3 and aa4 make five warps, and
        // aa5 is refused at 5.
        assertTrue(run("perm Ali pwarps.limit.5", "perm Ali pwarps.limit.4", "Ali /setwarp aa3", "Ali /setwarp aa4", "Ali /setwarp aa5")
                .endsWith("Warp sınırına ulaştın: 5"));
        assertTrue(run("perm Ali pwarps.limit.unlimited", "Ali /setwarp aa5").contains("aa5 warpı kuruldu."));
        // A permission set to false denies pwarps.set, and the reply names that permission.
        assertTrue(run("perm Ali pwarps.set false", "Ali /setwarp aa6").contains("Yetkin yok: pwarps.set"));
    }

    @Test
    void warpTeleportsAfterTheDelayWithEffects() throws Exception {
        start(true);
        // wait 1.1 runs Math.round(1.1 * 20) = 22 ticks, past the 20 ticks of the one-second
        // delay.
        plugin.getConfig().set("settings.teleport-delay-seconds", 1);
        String out = run("join Ali", "Ali /setwarp home", "move Ali 50 64 50", "Ali /pwarp git home", "wait 1.1");
        assertTrue(out.contains("home warpına 1 saniye sonra") && out.contains("(Ali hears ENTITY_ENDERMAN_TELEPORT)")
                && out.contains("(particle PORTAL)") && out.endsWith("home warpına ışınlandın."), out);
        // The warp was set at the join spot, x 0, so x back at 0 after moving to x 50 shows that
        // the teleport happened.
        assertEquals(0, server.getPlayer("Ali").getLocation().getX());
    }

    @Test
    void warpNeedsViewAndTeleportRightsAndItsWorld() throws Exception {
        start(true);
        // Ali sets Kule in nether, a world that exists only because of this move. Veli's
        // bypass.delay makes his teleports immediate.
        run("join Ali", "join Veli", "move Ali 1 2 3 nether", "Ali /setwarp Kule", "perm Veli pwarps.bypass.delay");
        // Without pwarps.view.kule the warp is hidden, so Veli is told it doesn't exist rather
        // than denied.
        assertTrue(run("Veli /warp kule").contains("kule adında bir warp yok."));
        // Viewing alone is not enough, and the permission key uses the lowercase name.
        assertTrue(run("perm Veli pwarps.view.kule", "Veli /warp kule").contains("Yetkin yok: pwarps.teleport.kule"));
        assertTrue(run("perm Veli pwarps.teleport.kule", "Veli /warp kule").contains("Kule warpına ışınlandın."));
        // With both per-warp checks turned off, Can needs neither permission.
        plugin.getConfig().set("permissions.per-warp-view", false);
        plugin.getConfig().set("permissions.per-warp-teleport", false);
        assertTrue(run("join Can", "perm Can pwarps.bypass.delay", "Can /pwarp go Kule").contains("Kule warpına ışınlandın."));
        // The restarted Server holds only world, so Kule still loads, but its nether world is
        // missing and toLocation gives null.
        server.stop();
        start(true);
        assertTrue(run("join Ali", "Ali /warp Kule").contains("nether dünyası bulunamadı."));
    }

    @Test
    void movingCancelsTheDelayAndTheCooldownHolds() throws Exception {
        start(true);
        plugin.getConfig().set("settings.teleport-delay-seconds", 1);
        // A sound name that Sound lacks is skipped: the later teleport still shows particles but
        // prints no hears line.
        plugin.getConfig().set("effects.sound", "NO_SUCH_SOUND");
        run("join Ali", "Ali /setwarp home", "move Ali 5 64 5");
        // Moving one block during the delay cancels the pending teleport before the ticks run out.
        assertTrue(run("Ali /warp home", "move Ali 6 64 5", "wait 1.1").endsWith("ışınlanma iptal edildi."));
        // bypass.delay makes the first /warp immediate, and the second, sent straight after, hits
        // the 10-second cooldown.
        String out = run("perm Ali pwarps.bypass.delay", "Ali /warp home", "Ali /warp home");
        assertTrue(out.contains("(particle PORTAL)") && !out.contains("hears") && out.endsWith("10 saniye bekle."), out);
    }

    @Test
    void listShowsTheVisibleWarpsByPage() throws Exception {
        start(true);
        // Two per page over Ali's three warps gives two pages, and Veli's ddd is not among the
        // warps Ali sees.
        plugin.getConfig().set("settings.list-page-size", 2);
        run("join Ali", "join Veli", "Ali /setwarp ccc", "Ali /setwarp Bbb", "Ali /setwarp aaa", "Veli /setwarp ddd");
        // Names sort without case, aaa then Bbb then ccc, and page one ends with a hint for page
        // 2.
        assertEquals("[Ali] [PWarps] Warplar (3) - sayfa 1/2:\n[Ali] [PWarps]  - aaa\n[Ali] [PWarps]  - Bbb\n"
                + "[Ali] [PWarps] Sonraki sayfa: /warps 2", run("Ali /warps"));
    }

    @Test
    void listPagesPastTheEndOrNotANumberAndEmpty() throws Exception {
        start(true);
        plugin.getConfig().set("settings.list-page-size", 1);
        run("join Ali", "join Veli", "Ali /setwarp aaa", "Ali /setwarp bbb");
        // A page past the end, 9 here, shows the last page.
        assertEquals("[Ali] [PWarps] Warplar (2) - sayfa 2/2:\n[Ali] [PWarps]  - bbb", run("Ali /pwarp list 9"));
        // A page that is not a number falls back to page 1.
        assertTrue(run("Ali /warps iki").contains("sayfa 1/2"));
        assertEquals("[Veli] [PWarps] Görebileceğin warp yok.", run("Veli /warps"));
    }

    @Test
    void deleteTakesOwnWarpsAndOthersWithDeleteAny() throws Exception {
        start(true);
        run("join Ali", "join Veli", "Ali /setwarp home", "Ali /setwarp Kule");
        // Without pwarps.delete.any, only the owner may delete a warp.
        assertTrue(run("Veli /delwarp home").contains("Bu warp senin değil."));
        assertTrue(run("Ali /pwarp sil home").contains("home warpı silindi."));
        assertTrue(run("perm Veli pwarps.delete.any", "Veli /delwarp kule").contains("Kule warpı silindi."));
        // No name: key is left, so each deletion was saved at once.
        assertFalse(file("warps.yml").contains("name:"));
    }

    @Test
    void infoShowsOwnerWorldAndRoundedCoordinates() throws Exception {
        start(true);
        run("join Ali", "move Ali 10.4 64.6 -3.7", "Ali /setwarp Kule");
        // The console holds every permission. Coordinates round to the nearest whole number: 10.4
        // to 10, 64.6 to 65 and -3.7 to -4.
        assertEquals("[console] [PWarps] Kule: sahibi Ali, dünya world, 10 65 -4", run("/pwarp info kule"));
        assertTrue(run("perm Ali pwarps.info false", "Ali /pwarp info Kule").contains("Yetkin yok: pwarps.info"));
    }

    @Test
    void helpTextsAndUnknownSubcommands() throws Exception {
        start(true);
        // uç is not a subcommand, so the last reply is the unknown-subcommand line.
        String out = run("join Ali", "Ali /pwarp help", "Ali /pwarp yetkiler", "Ali /pwarp papi", "Ali /pwarp uç");
        assertTrue(out.contains("/warp <isim> - warpa ışınlan") && out.contains("pwarps.bypass.delay")
                && out.contains("%pwarps_coords_<isim>%") && out.endsWith("Bilinmeyen alt komut. /pwarp help yaz."), out);
    }

    @Test
    void reloadReadsTheFilesAgain() throws Exception {
        start(true);
        run("join Ali", "Ali /setwarp home");
        // All three files are rewritten while the plugin runs, so only a reload can bring in the
        // limit 0, the new not-found wording and the empty warp list.
        Files.writeString(dir.resolve("PWarps/config.yml"), "settings:\n  max-warps-per-player: 0\n");
        Files.writeString(dir.resolve("PWarps/messages.yml"), file("messages.yml").replace("adında bir warp yok.", "yok!"));
        Files.writeString(dir.resolve("PWarps/warps.yml"), "warps: {}\n");
        assertTrue(run("Ali /pwarp reload").contains("Yetkin yok: pwarps.admin.reload"));
        String out = run("/pwarp reload", "Ali /warp home", "Ali /setwarp yeni");
        // home is gone with the emptied warps.yml, the new wording shows, and any new warp hits
        // the limit 0.
        assertTrue(out.contains("yeniden yüklendi.") && out.contains("home yok!") && out.endsWith("ulaştın: 0"), out);
    }

    @Test
    void tabCompletesSubcommandsAndWarpNames() throws Exception {
        start(true);
        run("join Ali", "Ali /setwarp Kule", "Ali /setwarp Maden", "Ali /setwarp kaya");
        // Subcommands starting with g are offered. Warp names starting with k or M are matched and
        // sorted without case. /warp with a trailing space passes an empty last argument through
        // split -1, so all names come back, and a page argument gets nothing.
        assertEquals("[go]\n[kaya, Kule]\n[kaya, Kule, Maden]\n[Maden]\n[]",
                run("tab Ali /pwarp g", "tab Ali /pwarp sil k", "tab Ali /warp ", "tab Ali /delwarp M", "tab Ali /pwarp list k"));
    }

    @Test
    void placeholdersAnswerForThePlayer() throws Exception {
        start(true);
        plugin.getConfig().set("placeholders.list-separator", " | ");
        run("join Ali", "join Veli", "move Ali 1.6 64 -2", "Ali /setwarp Kule", "Veli /setwarp Maden");
        // Ali stands at 1.6 64 -2, so coords reads 2, 64, -2. Ali owns and sees one warp while
        // total and list cover both, and the unknown placeholder stays as typed.
        assertEquals("2 Kule | Maden Kule 1 3 1 true Ali world 2, 64, -2 %pwarps_nope%", run("papi Ali %pwarps_total% %pwarps_list% "
                + "%pwarps_first% %pwarps_owned% %pwarps_limit% %pwarps_visible% %pwarps_exists_maden% %pwarps_owner_kule% "
                + "%pwarps_world_Kule% %pwarps_coords_Kule% %pwarps_nope%"));
        // An op has no limit, and a warp that doesn't exist reports false.
        assertEquals("sınırsız false", run("op Veli", "papi Veli %pwarps_limit% %pwarps_exists_yok%"));
    }

    @Test
    void savedWarpsLoadAsSavedAndBadOnesAreSkipped() throws Exception {
        String kule = "warps:\n  kule:\n    name: Kule\n    owner: 00000000-0000-0000-0000-000000000001\n    owner-name: Ali\n"
                + "    world: world\n    x: 1.5\n    y: 64.0\n    z: -2.25\n    yaw: 90.0\n    pitch: 10.0\n    created-at: 123\n";
        Files.createDirectories(dir.resolve("PWarps"));
        // bozuk has an owner that is not a UUID and lacks every other key.
        Files.writeString(dir.resolve("PWarps/warps.yml"), kule + "  bozuk:\n    owner: nope\n");
        start(true);
        assertTrue(server.output.contains("[WARNING] [PWarps] Geçersiz warp atlandı: bozuk"), server.output.toString());
        server.stop();
        // After stop the file equals the good entry exactly, so loading then saving keeps its
        // keys, order and numbers and drops the skipped entry.
        assertEquals(kule, file("warps.yml"));
    }
}
