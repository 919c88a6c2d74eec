/*
 * Holds all warps in memory, keyed by lowercased name, and mirrors them to warps.yml in the
 * plugin's data folder. reload reads the file into the map, and each create or successful delete
 * rewrites the whole warps section. Every lookup goes through normalize, so names match
 * case-insensitively. The same map answers visibility and teleport permission checks and
 * per-player warp counts, while limits come from permissions and config.
 */
package me.alsalor.pwarps.manager;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import me.alsalor.pwarps.PWarpsPlugin;
import me.alsalor.pwarps.model.Warp;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public final class WarpManager {

    /**
     * Names must be 3 to 24 ASCII letters, digits, underscores or hyphens, so my_warp passes while
     * ab, or a name with a space, fails.
     */
    private static final Pattern VALID_NAME = Pattern.compile("[A-Za-z0-9_\\-]{3,24}");

    private final PWarpsPlugin plugin;
    /**
     * Keys are normalize(name), so Spawn and spawn are one warp, and LinkedHashMap keeps insertion
     * order for allWarps.
     */
    private final Map<String, Warp> warps = new LinkedHashMap<>();
    private File file;
    private FileConfiguration config;

    public WarpManager(PWarpsPlugin plugin) {
        this.plugin = plugin;
        // Warps are loaded during construction, so the manager is usable once built.
        reload();
    }

    public void reload() {
        file = new File(plugin.getDataFolder(), "warps.yml");
        if (!file.exists()) {
            // When the file is absent, copies the bundled default warps.yml without overwriting
            // anything, so there is a file to load.
            plugin.saveResource("warps.yml", false);
        }
        config = YamlConfiguration.loadConfiguration(file);
        loadWarps();
    }

    public boolean isValidName(String name) {
        return VALID_NAME.matcher(name).matches();
    }

    public boolean exists(String name) {
        return warps.containsKey(normalize(name));
    }

    public Optional<Warp> getWarp(String name) {
        return Optional.ofNullable(warps.get(normalize(name)));
    }

    public Collection<Warp> allWarps() {
        // Returns the map's live values view, unsorted and in insertion order.
        return warps.values();
    }

    public List<Warp> visibleWarps(Player player) {
        return warps.values().stream()
                .filter(warp -> canView(player, warp))
                .sorted(Comparator.comparing(Warp::name, String.CASE_INSENSITIVE_ORDER))
                .collect(Collectors.toList());
    }

    public boolean canView(Player player, Warp warp) {
        // With per-warp view off, only pwarps.list decides. Otherwise any broad view permission,
        // the warp's own pwarps.view.<name> node, or ownership grants visibility.
        if (!plugin.getConfig().getBoolean("permissions.per-warp-view", true)) {
            return player.hasPermission("pwarps.list");
        }
        return player.hasPermission("pwarps.admin")
                || player.hasPermission("pwarps.view")
                || player.hasPermission("pwarps.view.*")
                || player.hasPermission("pwarps.view." + normalize(warp.name()))
                || player.getUniqueId().equals(warp.owner());
    }

    public boolean canTeleport(Player player, Warp warp) {
        // pwarps.warp is required before any other check, even for owners and admins.
        if (!player.hasPermission("pwarps.warp")) {
            return false;
        }
        if (!plugin.getConfig().getBoolean("permissions.per-warp-teleport", true)) {
            return true;
        }
        return player.hasPermission("pwarps.admin")
                || player.hasPermission("pwarps.teleport")
                || player.hasPermission("pwarps.teleport.*")
                || player.hasPermission("pwarps.teleport." + normalize(warp.name()))
                || player.getUniqueId().equals(warp.owner());
    }

    public int ownedCount(UUID uuid) {
        int total = 0;
        for (Warp warp : warps.values()) {
            if (warp.owner().equals(uuid)) {
                total++;
            }
        }
        return total;
    }

    public int limitFor(Player player) {
        // Either bypass node yields Integer.MAX_VALUE, which the placeholder shows as unlimited.
        if (player.hasPermission("pwarps.bypass.limit") || player.hasPermission("pwarps.limit.unlimited")) {
            return Integer.MAX_VALUE;
        }

        int defaultLimit = plugin.getConfig().getInt("settings.max-warps-per-player", 3);
        int highest = defaultLimit;

        // Takes the largest number among granted pwarps.limit.N nodes, never below the config
        // default. With a default of 3 and both pwarps.limit.5 and pwarps.limit.vip granted, the
        // result is 5, and the non-numeric node is skipped.
        for (PermissionAttachmentInfo info : player.getEffectivePermissions()) {
            String permission = info.getPermission().toLowerCase(Locale.ROOT);
            // Nodes set to false are ignored, so a negated limit permission does not raise the
            // limit.
            if (!info.getValue() || !permission.startsWith("pwarps.limit.")) {
                continue;
            }

            String rawNumber = permission.substring("pwarps.limit.".length());
            try {
                highest = Math.max(highest, Integer.parseInt(rawNumber));
            } catch (NumberFormatException ignored) {
            }
        }
        return highest;
    }

    public Warp createWarp(Player player, String name) {
        Location location = player.getLocation();
        Warp warp = new Warp(name, player.getUniqueId(), player.getName(), location, System.currentTimeMillis());
        // An existing warp with the same normalized name is replaced, and the file is saved right
        // away.
        warps.put(normalize(name), warp);
        saveWarps();
        return warp;
    }

    public boolean deleteWarp(String name) {
        Warp removed = warps.remove(normalize(name));
        if (removed == null) {
            return false;
        }
        saveWarps();
        return true;
    }

    public List<String> names() {
        return warps.values().stream()
                .map(Warp::name)
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .collect(Collectors.toList());
    }

    public void saveWarps() {
        // Clearing the section first keeps deleted warps from surviving in the file, since only
        // current entries are written back.
        config.set("warps", null);
        for (Warp warp : warps.values()) {
            // Section keys are normalized names, while .name keeps the original casing for
            // display.
            String path = "warps." + normalize(warp.name());
            config.set(path + ".name", warp.name());
            config.set(path + ".owner", warp.owner().toString());
            config.set(path + ".owner-name", warp.ownerName());
            config.set(path + ".world", warp.worldName());
            config.set(path + ".x", warp.x());
            config.set(path + ".y", warp.y());
            config.set(path + ".z", warp.z());
            config.set(path + ".yaw", warp.yaw());
            config.set(path + ".pitch", warp.pitch());
            config.set(path + ".created-at", warp.createdAt());
        }
        try {
            config.save(file);
        } catch (IOException exception) {
            // A failed save is only logged, and the in-memory map keeps the change.
            plugin.getLogger().severe("warps.yml kaydedilemedi: " + exception.getMessage());
        }
    }

    private void loadWarps() {
        // The map is cleared first so a reload drops warps that are no longer in the file.
        warps.clear();
        ConfigurationSection section = config.getConfigurationSection("warps");
        if (section == null) {
            return;
        }

        for (String key : section.getKeys(false)) {
            String path = "warps." + key;
            try {
                // Falls back to the section key when .name is missing.
                String name = config.getString(path + ".name", key);
                // A missing or malformed owner makes UUID.fromString throw, which the catch below
                // turns into skipping just this entry.
                UUID owner = UUID.fromString(config.getString(path + ".owner"));
                String ownerName = config.getString(path + ".owner-name", "Bilinmiyor");
                String world = config.getString(path + ".world");
                double x = config.getDouble(path + ".x");
                double y = config.getDouble(path + ".y");
                double z = config.getDouble(path + ".z");
                float yaw = (float) config.getDouble(path + ".yaw");
                float pitch = (float) config.getDouble(path + ".pitch");
                // Entries without created-at get the load time.
                long createdAt = config.getLong(path + ".created-at", System.currentTimeMillis());
                // If two keys have names that normalize alike, only the later one is kept.
                warps.put(normalize(name), new Warp(name, owner, ownerName, world, x, y, z, yaw, pitch, createdAt));
            } catch (RuntimeException exception) {
                plugin.getLogger().warning("Geçersiz warp atlandı: " + key);
            }
        }
    }

    public static String normalize(String name) {
        // Locale.ROOT keeps lowercasing independent of the server's default locale, so keys match
        // on every system.
        return name.toLowerCase(Locale.ROOT);
    }
}
