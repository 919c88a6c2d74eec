// Stand-in for a Minecraft server (none can be had here): loads the plugin that plugin.yml names; its console is in README.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Server {

    public final List<String> output = new ArrayList<>();
    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private JavaPlugin plugin;

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        pluginsFolder.mkdirs();
        world("world");
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "target/server/plugins"));
        server.getPluginManager().addPlugin(() -> "PlaceholderAPI");
        server.getPluginManager().addPlugin(() -> "LuckPerms");
        server.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            try {
                server.run(line);
            } catch (RuntimeException exception) {
                server.print("Error: " + exception);
            }
        }
        server.stop();
    }

    public JavaPlugin load() throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        for (Object name : description.getCommands()) {
            commands.put(name.toString(), new PluginCommand(name.toString()));
        }
        pluginManager.addPlugin(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    public void run(String line) throws InterruptedException {
        String verb = line.split(" ")[0];
        String rest = line.substring(Math.min(line.length(), verb.length() + 1));
        String[] words = rest.split(" ");
        switch (verb) {
            case "join" -> players.put(rest, new Player(this, rest, new Location(getWorld("world"), 0, 64, 0, 0, 0)));
            case "move" -> getPlayer(words[0]).teleport(new Location(words.length > 4 ? world(words[4]) : getPlayer(words[0]).getWorld(),
                    Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), 0, 0));
            case "op" -> getPlayer(rest).setOp(true);
            case "perm" -> getPlayer(words[0]).setPermission(words[1], words.length < 3 || !words[2].equals("false"));
            case "tab" -> dispatch(getPlayer(words[0]), rest.substring(words[0].length() + 2), true);
            case "papi" -> print(PlaceholderAPI.setPlaceholders(getPlayer(words[0]), rest.substring(words[0].length() + 1)));
            case "wait" -> {
                for (long tick = Math.round(Double.parseDouble(rest) * 20); tick > 0; tick--) {
                    Thread.sleep(50);
                    scheduler.tick();
                }
            }
            default -> {
                if (line.startsWith("/")) {
                    dispatch(console, line.substring(1), false);
                } else if (rest.startsWith("/")) {
                    dispatch(getPlayer(verb), rest.substring(1), false);
                } else {
                    print("Unknown line: " + line);
                }
            }
        }
    }

    private void dispatch(CommandSender sender, String line, boolean tab) {
        String[] words = line.split(" ", tab ? -1 : 0);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
        } else if (tab) {
            print(command.tabComplete(sender, words[0], args).toString());
        } else {
            command.execute(sender, words[0], args);
        }
    }

    public void print(String line) {
        System.out.println(line);
        output.add(line);
    }

    private World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    /**
     * Unlike Bukkit, whose getPlayer gives null for a name that is not online, this stub throws.
     */
    public Player getPlayer(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " has not joined");
        }
        return player;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
