// Stand-in for the Bukkit API (not served here): what plugin.yml says; read whole, as permission names hold dots.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream in) {
        this.yaml = new Yaml().load(in);
    }

    /**
     * A missing key gives the text "null" here, whereas Bukkit refuses a plugin.yml without name,
     * version or main.
     */
    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    public Set<?> getCommands() {
        return ((Map<?, ?>) yaml.getOrDefault("commands", Map.of())).keySet();
    }

    public String getPermissionDefault(String permission) {
        Object entry = ((Map<?, ?>) yaml.getOrDefault("permissions", Map.of())).get(permission);
        return entry instanceof Map<?, ?> map && map.get("default") != null ? String.valueOf(map.get("default")) : null;
    }
}
