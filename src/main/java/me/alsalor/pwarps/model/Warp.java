/*
 * Holds a warp as plain values, with the world kept by name and the coordinates unpacked, so it
 * can be saved and rebuilt. toLocation gives null when that world isn't loaded.
 */
package me.alsalor.pwarps.model;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public record Warp(String name, UUID owner, String ownerName, String worldName,
                   double x, double y, double z, float yaw, float pitch, long createdAt) {

    public Warp(String name, UUID owner, String ownerName, Location location, long createdAt) {
        this(name, owner, ownerName, location.getWorld().getName(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch(), createdAt);
    }

    public Location toLocation() {
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            return null;
        }
        return new Location(world, x, y, z, yaw, pitch);
    }
}
