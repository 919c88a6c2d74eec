// Stand-in for the Bukkit API (not served here): a world by name; particles print one line instead of drawing.
package org.bukkit;

public final class World {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        Bukkit.getServer().print("(particle " + particle + ")");
    }
}
