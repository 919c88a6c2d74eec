// Stand-in for the Bukkit API (not served here): a plugin known by name.
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
