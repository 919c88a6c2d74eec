// Stand-in for the Bukkit API (not served here): the particle names that config.yml uses.
package org.bukkit;

public enum Particle {
    PORTAL
}
