/*
 * Handles the /pwarp, /warp, /warps, /setwarp and /delwarp commands and their tab completion.
 * onCommand picks a handler from the command's registered name, and /pwarp further dispatches on
 * its first argument, stripping it with dropFirst so each handler sees its own arguments from
 * index 0. Handlers check the sender type and permissions, look warps up through WarpManager,
 * report every outcome through MessageManager keys, and hand teleporting to TeleportManager. Every
 * handler returns true, so Bukkit never prints the plugin.yml usage line.
 */
package me.alsalor.pwarps.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.alsalor.pwarps.PWarpsPlugin;
import me.alsalor.pwarps.manager.MessageManager;
import me.alsalor.pwarps.manager.TeleportManager;
import me.alsalor.pwarps.manager.WarpManager;
import me.alsalor.pwarps.model.Warp;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class PWarpsCommand implements CommandExecutor, TabCompleter {

    private final PWarpsPlugin plugin;
    private final WarpManager warpManager;
    private final TeleportManager teleportManager;
    private final MessageManager messages;

    public PWarpsCommand(PWarpsPlugin plugin, WarpManager warpManager, TeleportManager teleportManager, MessageManager messages) {
        this.plugin = plugin;
        this.warpManager = warpManager;
        this.teleportManager = teleportManager;
        this.messages = messages;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Dispatch uses the command's registered name, not the typed label, so any alias resolves
        // to its command. A name not matched here falls through to the /pwarp handler.
        String base = command.getName().toLowerCase(Locale.ROOT);
        if (base.equals("setwarp")) return handleSet(sender, args);
        if (base.equals("delwarp")) return handleDelete(sender, args);
        if (base.equals("warp")) return handleWarp(sender, args);
        if (base.equals("warps")) return handleList(sender, args);
        return handleMain(sender, args);
    }

    private boolean handleMain(CommandSender sender, String[] args) {
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            messages.send(sender, "help");
            return true;
        }

        // Subcommands are matched case-insensitively, and the results of the delegated handlers
        // are ignored since this method returns true itself.
        String sub = args[0].toLowerCase(Locale.ROOT);
        if (sub.equals("reload")) {
            if (!has(sender, "pwarps.admin.reload")) return true;
            plugin.reloadEverything();
            messages.send(sender, "reload");
        } else if (sub.equals("permissions") || sub.equals("perms") || sub.equals("yetkiler")) {
            messages.send(sender, "permissions-help");
        } else if (sub.equals("placeholders") || sub.equals("papi")) {
            messages.send(sender, "placeholders-help");
        } else if (sub.equals("list")) {
            handleList(sender, dropFirst(args));
        } else if (sub.equals("set")) {
            handleSet(sender, dropFirst(args));
        } else if (sub.equals("delete") || sub.equals("del") || sub.equals("remove") || sub.equals("sil")) {
            handleDelete(sender, dropFirst(args));
        } else if (sub.equals("info")) {
            handleInfo(sender, dropFirst(args));
        } else if (sub.equals("go") || sub.equals("warp") || sub.equals("git")) {
            handleWarp(sender, dropFirst(args));
        } else {
            messages.send(sender, "unknown-command");
        }
        return true;
    }

    private boolean handleSet(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "only-player");
            return true;
        }
        if (!has(player, "pwarps.set")) return true;
        if (args.length < 1) {
            messages.send(player, "usage-set");
            return true;
        }
        String name = args[0];
        // The checks run in this order: name validity, name clash, then the owner's quota, so a
        // taken name is reported even when the player is at the limit.
        if (!warpManager.isValidName(name)) {
            messages.send(player, "invalid-name");
            return true;
        }
        if (warpManager.exists(name)) {
            messages.send(player, "warp-exists", map("warp", name));
            return true;
        }
        // When limitFor returns Integer.MAX_VALUE, the limit-reached reply shows the text of the
        // 'unlimited' message rather than the number.
        int limit = warpManager.limitFor(player);
        if (warpManager.ownedCount(player.getUniqueId()) >= limit) {
            messages.send(player, "limit-reached", map("limit", limit == Integer.MAX_VALUE ? messages.plain("unlimited", "unlimited") : String.valueOf(limit)));
            return true;
        }
        Warp warp = warpManager.createWarp(player, name);
        messages.send(player, "warp-created", map("warp", warp.name()));
        return true;
    }

    private boolean handleDelete(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "only-player");
            return true;
        }
        if (args.length < 1) {
            messages.send(player, "usage-delete");
            return true;
        }
        // The name stored on the found warp, not the raw argument, is used below for deletion and
        // for the reply.
        Warp warp = warpManager.getWarp(args[0]).orElse(null);
        if (warp == null) {
            messages.send(player, "warp-not-found", map("warp", args[0]));
            return true;
        }
        // Owners need pwarps.delete.own, or pwarps.admin through has. Anyone else needs
        // pwarps.delete.any or pwarps.admin, and is only told not-owner, without the permission
        // name.
        boolean own = warp.owner().equals(player.getUniqueId());
        if (own) {
            if (!has(player, "pwarps.delete.own")) return true;
        } else {
            if (!player.hasPermission("pwarps.delete.any") && !player.hasPermission("pwarps.admin")) {
                messages.send(player, "not-owner");
                return true;
            }
        }
        warpManager.deleteWarp(warp.name());
        messages.send(player, "warp-deleted", map("warp", warp.name()));
        return true;
    }

    private boolean handleWarp(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "only-player");
            return true;
        }
        if (!has(player, "pwarps.warp")) return true;
        if (args.length < 1) {
            messages.send(player, "usage-warp");
            return true;
        }
        Warp warp = warpManager.getWarp(args[0]).orElse(null);
        // A warp the player may not view gets the same not-found reply as a missing one, so the
        // reply doesn't tell the two apart.
        if (warp == null || !warpManager.canView(player, warp)) {
            messages.send(player, "warp-not-found", map("warp", args[0]));
            return true;
        }
        teleportManager.teleport(player, warp);
        return true;
    }

    private boolean handleList(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "only-player");
            return true;
        }
        if (!has(player, "pwarps.list")) return true;

        List<Warp> warps = warpManager.visibleWarps(player);
        if (warps.isEmpty()) {
            messages.send(player, "list-empty");
            return true;
        }

        // The page size falls back to 8 and is floored at 1, which prevents division by zero.
        // Example: 17 warps with size 8 give ceil(17/8.0) = 3 pages; argument 5 is clamped to page
        // 3, with start 16 and end min(24, 17) = 17, so one line is shown and no footer.
        int pageSize = Math.max(1, plugin.getConfig().getInt("settings.list-page-size", 8));
        int totalPages = Math.max(1, (int) Math.ceil(warps.size() / (double) pageSize));
        int page = parsePage(args.length > 0 ? args[0] : "1", totalPages);
        int start = (page - 1) * pageSize;
        int end = Math.min(start + pageSize, warps.size());

        messages.send(player, "list-header", map("sayfa", String.valueOf(page), "toplam_sayfa", String.valueOf(totalPages), "toplam", String.valueOf(warps.size())));
        for (Warp warp : warps.subList(start, end)) {
            messages.send(player, "list-line", map("warp", warp.name()));
        }
        if (page < totalPages) {
            messages.send(player, "list-footer", map("sonraki_sayfa", String.valueOf(page + 1)));
        }
        return true;
    }

    /**
     * There is no player check here, so the console can use it. Coordinates are rounded with
     * Math.round, so 10.5 shows as 11 and -10.5 as -10.
     */
    private boolean handleInfo(CommandSender sender, String[] args) {
        if (!has(sender, "pwarps.info")) return true;
        if (args.length < 1) {
            messages.send(sender, "usage-warp");
            return true;
        }
        Warp warp = warpManager.getWarp(args[0]).orElse(null);
        if (warp == null) {
            messages.send(sender, "warp-not-found", map("warp", args[0]));
            return true;
        }
        messages.send(sender, "info", map(
                "warp", warp.name(),
                "owner", warp.ownerName(),
                "world", warp.worldName(),
                "x", String.valueOf(Math.round(warp.x())),
                "y", String.valueOf(Math.round(warp.y())),
                "z", String.valueOf(Math.round(warp.z()))
        ));
        return true;
    }

    /**
     * Returns true when the sender has the given node or pwarps.admin. Otherwise it sends
     * no-permission naming the node and returns false, so callers only need to return.
     */
    private boolean has(CommandSender sender, String permission) {
        if (sender.hasPermission(permission) || sender.hasPermission("pwarps.admin")) return true;
        messages.send(sender, "no-permission", map("permission", permission));
        return false;
    }

    /**
     * Out-of-range numbers are clamped into 1..maxPages: 0 or -3 give 1, and 99 with 3 pages gives
     * 3. Non-numeric text such as 'abc' gives page 1.
     */
    private int parsePage(String raw, int maxPages) {
        try {
            return Math.max(1, Math.min(maxPages, Integer.parseInt(raw)));
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }

    /**
     * Removes the subcommand word, so {"set", "home"} becomes {"home"}. One or zero arguments
     * yield an empty array, which the handlers' length checks treat as a missing argument.
     */
    private String[] dropFirst(String[] args) {
        if (args.length <= 1) return new String[0];
        String[] out = new String[args.length - 1];
        System.arraycopy(args, 1, out, 0, out.length);
        return out;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Completes /pwarp subcommands at the first argument, and warp names at the second when
        // the first is a warp-taking subcommand or alias. /warp and /delwarp complete warp names
        // at their first argument. Everything else gets an empty list.
        String base = command.getName().toLowerCase(Locale.ROOT);
        if (base.equals("pwarp")) {
            if (args.length == 1) {
                return filter(list("help", "list", "go", "set", "delete", "info", "permissions", "placeholders", "reload"), args[0]);
            }
            // The first argument is lowercased, so 'GO' still offers names. The alias list here is
            // wider than the suggestions offered at the first position.
            if (args.length == 2 && list("go", "warp", "git", "delete", "del", "remove", "sil", "info").contains(args[0].toLowerCase(Locale.ROOT))) {
                return filter(warpManager.names(), args[1]);
            }
            return Collections.emptyList();
        }
        if ((base.equals("warp") || base.equals("delwarp")) && args.length == 1) {
            return filter(warpManager.names(), args[0]);
        }
        return Collections.emptyList();
    }

    /**
     * Case-insensitive prefix match that keeps each value's own case. An empty typed prefix
     * matches every value.
     */
    private List<String> filter(List<String> values, String raw) {
        String prefix = raw.toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).startsWith(prefix)) result.add(value);
        }
        return result;
    }

    private Map<String, String> map(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Builds a fresh mutable HashMap on each call, and a later pair overwrites an earlier one with
     * the same key.
     */
    private Map<String, String> map(String key1, String value1, String key2, String value2, String key3, String value3) {
        Map<String, String> map = new HashMap<>();
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        return map;
    }

    /**
     * Reuses the three-pair overload and adds the remaining pairs, for the six info placeholders.
     */
    private Map<String, String> map(String key1, String value1, String key2, String value2, String key3, String value3, String key4, String value4, String key5, String value5, String key6, String value6) {
        Map<String, String> map = map(key1, value1, key2, value2, key3, value3);
        map.put(key4, value4);
        map.put(key5, value5);
        map.put(key6, value6);
        return map;
    }

    /**
     * Returns a mutable ArrayList, unlike List.of, although the callers here only read it.
     */
    private List<String> list(String... values) {
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, values);
        return list;
    }
}
