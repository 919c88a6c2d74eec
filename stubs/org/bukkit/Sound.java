// Stand-in for the Bukkit API (not served here): the sound names that config.yml uses.
package org.bukkit;

public enum Sound {
    ENTITY_ENDERMAN_TELEPORT
}
