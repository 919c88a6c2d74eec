/*
 * Teleports a player to a warp after checks in a fixed order: per-warp permission, a resolvable
 * destination, the per-player cooldown, then an optional delay. A delayed teleport is a scheduled
 * Bukkit task kept in pending, so a new request replaces the old one. When it runs, the task gives
 * up if the player went offline or moved. Cooldowns live in memory as the millisecond time a
 * player may teleport again, and they are written only when a teleport actually completes.
 */
package me.alsalor.pwarps.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.alsalor.pwarps.PWarpsPlugin;
import me.alsalor.pwarps.model.Warp;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class TeleportManager {

    private final PWarpsPlugin plugin;
    private final WarpManager warpManager;
    private final MessageManager messages;
    /**
     * Maps a player UUID to the epoch millisecond at which their cooldown ends.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private final Map<UUID, BukkitTask> pending = new HashMap<>();

    public TeleportManager(PWarpsPlugin plugin, WarpManager warpManager, MessageManager messages) {
        this.plugin = plugin;
        this.warpManager = warpManager;
        this.messages = messages;
    }

    public void teleport(Player player, Warp warp) {
        if (!warpManager.canTeleport(player, warp)) {
            messages.send(player, "no-permission", map("permission", "pwarps.teleport." + WarpManager.normalize(warp.name())));
            return;
        }

        Location destination = warp.toLocation();
        // A null location is reported as a missing world before any cooldown or delay is applied.
        if (destination == null) {
            messages.send(player, "world-missing", map("world", warp.worldName()));
            return;
        }

        long now = System.currentTimeMillis();
        int cooldownSeconds = plugin.getConfig().getInt("settings.teleport-cooldown-seconds", 10);
        if (!player.hasPermission("pwarps.bypass.cooldown")) {
            long readyAt = cooldowns.getOrDefault(player.getUniqueId(), 0L);
            if (readyAt > now) {
                // Rounds the remaining milliseconds up to whole seconds, at least 1: with 1500 ms
                // left, (1500 + 999) / 1000 = 2.
                long remaining = Math.max(1L, (readyAt - now + 999L) / 1000L);
                messages.send(player, "teleport-cooldown", map("saniye", String.valueOf(remaining)));
                return;
            }
        }

        int delay = player.hasPermission("pwarps.bypass.delay")
                ? 0 : plugin.getConfig().getInt("settings.teleport-delay-seconds", 3);

        if (delay <= 0) {
            completeTeleport(player, warp, destination, cooldownSeconds);
            return;
        }

        // Silently cancels any earlier delayed teleport so only one is pending per player.
        cancelPending(player, false);
        // The position at request time is the reference for the movement check when the task runs.
        Location start = player.getLocation();
        messages.send(player, "teleport-start", map("warp", warp.name(), "saniye", String.valueOf(delay)));

        BukkitTask task = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The task removes its own entry first, so pending holds only tasks that have not run
            // yet.
            pending.remove(player.getUniqueId());
            if (!player.isOnline()) {
                return;
            }
            // With the setting on, moving more than 0.2 blocks or changing world during the delay
            // cancels the teleport without starting a cooldown.
            if (plugin.getConfig().getBoolean("settings.cancel-teleport-on-move", true) && moved(start, player.getLocation())) {
                messages.send(player, "teleport-cancelled");
                return;
            }
            completeTeleport(player, warp, destination, cooldownSeconds);
        }, delay * 20L);

        pending.put(player.getUniqueId(), task);
    }

    private void completeTeleport(Player player, Warp warp, Location destination, int cooldownSeconds) {
        player.teleport(destination);
        if (!player.hasPermission("pwarps.bypass.cooldown")) {
            // The cooldown starts at completion, so a cancelled delayed teleport leaves the player
            // free to retry at once.
            cooldowns.put(player.getUniqueId(), System.currentTimeMillis() + cooldownSeconds * 1000L);
        }
        if (plugin.getConfig().getBoolean("effects.enabled", true)) {
            playEffects(player);
        }
        messages.send(player, "teleport-success", map("warp", warp.name()));
    }

    private void playEffects(Player player) {
        String soundName = plugin.getConfig().getString("effects.sound", "ENTITY_ENDERMAN_TELEPORT");
        String particleName = plugin.getConfig().getString("effects.particle", "PORTAL");

        // A configured name that is not a valid enum constant makes valueOf throw. The exception
        // is swallowed, so a bad setting only skips that effect and the success message still goes
        // out.
        try {
            player.playSound(player.getLocation(), Sound.valueOf(soundName), 0.8F, 1.2F);
        } catch (IllegalArgumentException ignored) {
        }

        try {
            player.getWorld().spawnParticle(Particle.valueOf(particleName), player.getLocation().add(0, 1.0, 0), 24, 0.4, 0.7, 0.4, 0.02);
        } catch (IllegalArgumentException ignored) {
        }
    }

    private boolean moved(Location first, Location second) {
        if (!first.getWorld().equals(second.getWorld())) {
            return true;
        }
        // Compares the squared distance against 0.04, which equals a 0.2-block radius and avoids a
        // square root.
        return first.distanceSquared(second) > 0.04D;
    }

    private void cancelPending(Player player, boolean notify) {
        BukkitTask task = pending.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
            if (notify) {
                messages.send(player, "teleport-cancelled");
            }
        }
    }

    private Map<String, String> map(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private Map<String, String> map(String key1, String value1, String key2, String value2) {
        Map<String, String> map = new HashMap<>();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }
}
