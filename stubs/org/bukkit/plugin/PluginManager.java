// Stand-in for the Bukkit API (not served here): the plugins present on the stand-in server.
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public void addPlugin(Plugin plugin) {
        // A second plugin with the same name replaces the first here; Bukkit skips the duplicate.
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public String getPermissionDefault(String permission) {
        for (Plugin plugin : plugins.values()) {
            String byDefault = plugin instanceof JavaPlugin javaPlugin ? javaPlugin.getDescription().getPermissionDefault(permission) : null;
            if (byDefault != null) {
                return byDefault;
            }
        }
        return null;
    }
}
