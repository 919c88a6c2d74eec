// Stand-in for the Bukkit API (not served here): a player on the stand-in server; what it is sent prints as "[NAME] text".
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachmentInfo;

public final class Player implements OfflinePlayer, CommandSender {

    private final Server server;
    private final String name;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();
    private Location location;
    private boolean op;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location destination) {
        location = destination;
        return true;
    }

    public boolean isOnline() {
        return server.getPlayer(name) == this;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean value = permissions.get(permission);
        if (value != null) {
            return value;
        }
        String byDefault = server.getPluginManager().getPermissionDefault(permission);
        if (byDefault == null) {
            return op;
        }
        return switch (byDefault) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /**
     * Only explicitly set permissions come back here; Bukkit also lists those granted by defaults.
     */
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return permissions.entrySet().stream()
                .map(entry -> new PermissionAttachmentInfo(entry.getKey(), entry.getValue()))
                .collect(Collectors.toSet());
    }

    /**
     * The location, volume and pitch are ignored, and only the sound name is printed.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("(" + name + " hears " + sound + ")");
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }
}
