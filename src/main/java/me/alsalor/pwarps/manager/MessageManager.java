/*
 * Loads messages.yml from the plugin's data folder and sends its entries to a command sender. Each
 * line gets the prefix entry in front and has {name} placeholders filled in. The constructor loads
 * the file once, and reload replaces the configuration that send and plain read.
 */
package me.alsalor.pwarps.manager;

import java.io.File;
import java.util.List;
import java.util.Map;

import me.alsalor.pwarps.PWarpsPlugin;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class MessageManager {

    private final PWarpsPlugin plugin;
    private FileConfiguration messages;

    public MessageManager(PWarpsPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"));
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, Map.of());
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        Object value = messages.get(key);
        // A list value sends one line per element. Any other value is sent as one line of text,
        // and a missing key sends the key itself.
        List<?> lines = value instanceof List<?> list ? list : List.of(plain(key, key));
        String prefix = plain("prefix", "");
        for (Object line : lines) {
            String text = String.valueOf(line);
            for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
                text = text.replace("{" + placeholder.getKey() + "}", placeholder.getValue());
            }
            sender.sendMessage(prefix + text);
        }
    }

    public String plain(String key, String fallback) {
        return messages.getString(key, fallback);
    }
}
