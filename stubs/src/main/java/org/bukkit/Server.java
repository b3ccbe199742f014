// Stand-in for Paper's Server: worlds, players, plugin loading, commands and the tick, plus the start's main.
package org.bukkit;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    public final List<String> consoleMessages = new ArrayList<>();
    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(final String message) {
            consoleMessages.add(message);
        }

        @Override
        public boolean hasPermission(final String name) {
            // True for every node here, even one whose default is false, which Paper's console
            // does not have.
            return true;
        }
    };
    private final List<World> worlds = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private int currentTick;

    public Server() {
        Bukkit.setServer(this);
    }

    public World createWorld() {
        World world = new World();
        worlds.add(world);
        return world;
    }

    public Player join(final String name, final Location location) {
        Player player = location.getWorld().addEntity(new Player(name), location, joined -> { });
        players.add(player);
        return player;
    }

    public List<World> getWorlds() {
        return List.copyOf(worlds);
    }

    public List<Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    public Player getPlayerExact(final String name) {
        return players.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Entity getEntity(final UUID id) {
        return worlds.stream().flatMap(world -> world.getEntitiesByClass(Entity.class).stream())
                .filter(entity -> entity.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public int getCurrentTick() {
        return currentTick;
    }

    /**
     * Only advances the counter and runs the scheduler tasks that are due; entities do not move
     * and nothing else updates.
     */
    public void tick() {
        currentTick++;
        scheduler.runDue(currentTick);
    }

    public String permissionDefault(final String name) {
        return permissionDefaults.getOrDefault(name, "op");
    }

    public PluginCommand getPluginCommand(final String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public boolean dispatchCommand(final CommandSender sender, final String line) {
        String[] words = line.strip().replaceFirst("^/", "").split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        // Returns the executor's own result and sends nothing for an unknown command. Paper counts
        // any command it finds as handled, tells the sender when a command is unknown, and checks
        // the command's permission first.
        return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @SuppressWarnings("unchecked")
    public JavaPlugin load(final Path file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toUri().toURL()}, getClass().getClassLoader());
        Map<String, Object> descriptor;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            descriptor = new Yaml().load(in);
        }
        String name = (String) descriptor.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) descriptor.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, file.toAbsolutePath().getParent().resolve(name).toFile(), loader);
        ((Map<String, Map<String, Object>>) descriptor.getOrDefault("commands", Map.of())).forEach((label, entry) -> {
            PluginCommand command = new PluginCommand(plugin);
            commands.put(label, command);
            for (Object alias : (List<Object>) entry.getOrDefault("aliases", List.of())) commands.put(alias.toString(), command);
        });
        ((Map<String, Map<String, Object>>) descriptor.getOrDefault("permissions", Map.of()))
                .forEach((node, entry) -> permissionDefaults.put(node, String.valueOf(entry.getOrDefault("default", "op"))));
        plugin.onEnable();
        return plugin;
    }

    public void disable(final JavaPlugin plugin) {
        plugin.onDisable();
        scheduler.cancelTasks(plugin);
        pluginManager.unregister(plugin);
        commands.values().removeIf(command -> command.getPlugin() == plugin);
    }

    // The start: a world with the players named after the plugin jar, then console lines from standard input, one tick each.
    public static void main(final String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server server = new Server();
        World world = server.createWorld();
        for (int i = 1; i < args.length; i++) server.join(args[i], new Location(world, i * 3, 64, 0));
        JavaPlugin plugin = server.load(Path.of(args[0]));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!line.isBlank() && !server.dispatchCommand(server.console, line)) out.println("Unknown command: " + line);
            server.tick();
            server.consoleMessages.forEach(out::println);
            server.consoleMessages.clear();
            for (Player player : server.players) {
                player.messages.forEach(message -> out.println("[" + player.getName() + "] " + message));
                player.messages.clear();
            }
        }
        server.disable(plugin);
    }
}
