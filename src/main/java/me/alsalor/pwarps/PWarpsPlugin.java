/*
 * Starts the plugin. It writes the default config plus messages.yml and warps.yml to the data
 * folder when they are absent, builds the message, warp and teleport managers, and binds one
 * shared command object to five commands. When PlaceholderAPI is loaded, it registers a
 * placeholder expansion. On shutdown it saves warps, and reloadEverything refreshes the config and
 * the managers on demand.
 */
package me.alsalor.pwarps;

import me.alsalor.pwarps.command.PWarpsCommand;
import me.alsalor.pwarps.hook.PWarpsExpansion;
import me.alsalor.pwarps.manager.MessageManager;
import me.alsalor.pwarps.manager.TeleportManager;
import me.alsalor.pwarps.manager.WarpManager;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class PWarpsPlugin extends JavaPlugin {

    private MessageManager messageManager;
    private WarpManager warpManager;
    private TeleportManager teleportManager;

    @Override
    public void onEnable() {
        // The false flag leaves any file the server owner has already edited untouched. The files
        // are written before the managers are built, so they are on disk when those constructors
        // run.
        saveDefaultConfig();
        saveResource("messages.yml", false);
        saveResource("warps.yml", false);

        messageManager = new MessageManager(this);
        warpManager = new WarpManager(this);
        teleportManager = new TeleportManager(this, warpManager, messageManager);

        PWarpsCommand command = new PWarpsCommand(this, warpManager, teleportManager, messageManager);
        registerCommand("pwarp", command);
        registerCommand("warp", command);
        registerCommand("warps", command);
        registerCommand("setwarp", command);
        registerCommand("delwarp", command);

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PWarpsExpansion(this, warpManager, messageManager).register();
            getLogger().info("PlaceholderAPI support enabled.");
        }

        if (Bukkit.getPluginManager().getPlugin("LuckPerms") != null) {
            getLogger().info("LuckPerms found. Permissions are ready through Bukkit permissions.");
        }
    }

    @Override
    public void onDisable() {
        // Guards the case where warpManager was never assigned, so shutdown does not throw a
        // NullPointerException.
        if (warpManager != null) {
            warpManager.saveWarps();
        }
    }

    public void reloadEverything() {
        reloadConfig();
        messageManager.reload();
        warpManager.reload();
    }

    /**
     * A command absent from plugin.yml only logs a warning, and the remaining commands are still
     * registered.
     */
    private void registerCommand(String name, PWarpsCommand command) {
        PluginCommand pluginCommand = getCommand(name);
        if (pluginCommand == null) {
            getLogger().warning(name + " command is missing from plugin.yml.");
            return;
        }
        pluginCommand.setExecutor(command);
        pluginCommand.setTabCompleter(command);
    }
}
