/*
 * Serves PlaceholderAPI placeholders under the pwarps identifier by answering each request from
 * the shared WarpManager. MessageManager supplies the unlimited label, and the plugin config
 * supplies list separators and fallbacks. Fixed keys such as total, list, owned, limit, visible
 * and first report counts or names. Prefixed keys such as owner_ or coords_ look up a single warp
 * by the text after the prefix.
 */
package me.alsalor.pwarps.hook;

import java.util.Comparator;
import java.util.stream.Collectors;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.alsalor.pwarps.PWarpsPlugin;
import me.alsalor.pwarps.manager.MessageManager;
import me.alsalor.pwarps.manager.WarpManager;
import me.alsalor.pwarps.model.Warp;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class PWarpsExpansion extends PlaceholderExpansion {

    private final PWarpsPlugin plugin;
    private final WarpManager warpManager;
    private final MessageManager messages;

    public PWarpsExpansion(PWarpsPlugin plugin, WarpManager warpManager, MessageManager messages) {
        this.plugin = plugin;
        this.warpManager = warpManager;
        this.messages = messages;
    }

    @Override
    public String getIdentifier() {
        return "pwarps";
    }

    @Override
    public String getAuthor() {
        return "exampleauthor";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Only the fixed keys and prefixes are matched on this lowercased copy. The warp name
        // after a prefix is cut from the original params, and the manager normalizes it anyway, so
        // owner_Spawn and owner_spawn resolve the same warp.
        String key = params.toLowerCase();

        if (key.equals("total")) {
            return String.valueOf(warpManager.allWarps().size());
        }
        if (key.equals("list")) {
            String separator = plugin.getConfig().getString("placeholders.list-separator", ", ");
            return warpManager.allWarps().stream()
                    .map(Warp::name)
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .collect(Collectors.joining(separator));
        }
        if (key.equals("owned")) {
            if (player == null) {
                return "0";
            }
            return String.valueOf(warpManager.ownedCount(player.getUniqueId()));
        }
        if (key.equals("limit")) {
            // Permission-based limits need an online Player, so offline players get the configured
            // default (3 if unset) and never the unlimited label.
            if (player instanceof Player onlinePlayer) {
                int limit = warpManager.limitFor(onlinePlayer);
                // limitFor signals unlimited with Integer.MAX_VALUE, which is shown as the
                // unlimited message text instead of the raw number.
                return limit == Integer.MAX_VALUE ? messages.plain("unlimited", "unlimited") : String.valueOf(limit);
            }
            return String.valueOf(plugin.getConfig().getInt("settings.max-warps-per-player", 3));
        }
        if (key.equals("visible")) {
            if (player instanceof Player onlinePlayer) {
                return String.valueOf(warpManager.visibleWarps(onlinePlayer).size());
            }
            return "0";
        }
        if (key.equals("first")) {
            // Yields an empty string when no warps exist.
            return warpManager.allWarps().stream()
                    .min(Comparator.comparing(Warp::name, String.CASE_INSENSITIVE_ORDER))
                    .map(Warp::name)
                    .orElse("");
        }

        if (key.startsWith("exists_")) {
            return String.valueOf(warpManager.exists(params.substring("exists_".length())));
        }
        if (key.startsWith("owner_")) {
            return warpManager.getWarp(params.substring("owner_".length())).map(Warp::ownerName).orElse("");
        }
        if (key.startsWith("world_")) {
            return warpManager.getWarp(params.substring("world_".length())).map(Warp::worldName).orElse("");
        }
        if (key.startsWith("coords_")) {
            // Each coordinate is rounded to the nearest whole number, so 10.6, 64.0, -3.5 becomes
            // 11, 64, -3.
            return warpManager.getWarp(params.substring("coords_".length()))
                    .map(warp -> Math.round(warp.x()) + ", " + Math.round(warp.y()) + ", " + Math.round(warp.z()))
                    .orElse("");
        }

        // Null tells PlaceholderAPI the placeholder is not handled here, so the raw text is left
        // in place.
        return null;
    }
}
