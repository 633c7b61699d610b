// Stand-in for the game server (and the Bukkit API's Server), which no registry here serves: it
// loads a plug-in through its plugin.yml and turns console lines into players, commands, events
// and ticks. Run: java -jar bukkit-stub-1.0.jar <plugin jar>, in the server folder.
package org.bukkit;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File folder;
    private final ClassLoader loader;
    private final PrintStream out;
    private final World world = new World("world");
    private final Location spawn = new Location(world, 0, 64, 0, 0, 0);
    /** Everyone who joined in this run, so that a player who comes back keeps mode and place. */
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    /** Every name that has ever joined, kept in the server folder across restarts. */
    private final Set<String> names = new LinkedHashSet<>();
    private final File namesFile;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private PluginManager pluginManager;
    private BukkitScheduler scheduler;
    private JavaPlugin plugin;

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

    public Server(File folder, ClassLoader loader, PrintStream out) throws Exception {
        this.folder = folder;
        this.loader = loader;
        this.out = out;
        this.namesFile = new File(folder, "usercache.txt");
        if (namesFile.exists()) names.addAll(Files.readAllLines(namesFile.toPath()));
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader());
        new Server(new File("."), loader, new PrintStream(System.out, true, UTF_8))
                .run(new BufferedReader(new InputStreamReader(System.in, UTF_8)));
    }

    /** Enables the plug-in, runs console lines until "stop" or the end of input, then disables it. */
    public void run(BufferedReader in) throws Exception {
        enable();
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            try {
                handle(line.trim().split(" ", 3));
            } catch (Exception e) {
                e.printStackTrace(out);
            }
        }
        plugin.onDisable();
    }

    private void enable() throws Exception {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        pluginManager = new PluginManager();
        scheduler = new BukkitScheduler();
        commands.clear();
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put(name.toString(), new PluginCommand());
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, (String) description.get("name"));
        // onLoad is never called here; a real server calls it before onEnable.
        plugin.onEnable();
    }

    private void handle(String[] words) throws Exception {
        if (words[0].startsWith("/")) {
            command(console, String.join(" ", words).substring(1));
            return;
        }
        switch (words[0]) {
            case "join" -> join(words[1]);
            // Quitting fires no PlayerQuitEvent here, unlike a real server; the Player object is
            // kept for a later join.
            case "quit" -> online.remove(words[1]);
            case "tick" -> {
                // Scheduled tasks advance only on tick lines, not on their own about 20 times a
                // second as on a real server.
                for (int i = Integer.parseInt(words[1]); i > 0; i--) scheduler.tick();
            }
            case "players" -> online.values().forEach(p -> print(p.getName() + " | " + p.getDisplayName() + " | "
                    + p.getPlayerListName() + " | " + p.getGameMode() + " | " + p.getLocation()));
            case "reload" -> {
                // Reload reuses the same class loader, so the plug-in's classes and their static
                // fields carry over, unlike a real reload, which loads the jar afresh.
                plugin.onDisable();
                enable();
            }
            default -> player(words);
        }
    }

    /** The lines that name an online player. */
    private void player(String[] words) throws Exception {
        Player player = words.length > 1 ? online.get(words[1]) : null;
        if (player == null) {
            print(words.length > 1 ? "No player online: " + words[1] : "Unknown command");
            return;
        }
        switch (words[0]) {
            case "op" -> player.setOp(true);
            case "tp" -> {
                double[] xyz = Arrays.stream(words[2].split(" ")).mapToDouble(Double::parseDouble).toArray();
                player.teleport(new Location(world, xyz[0], xyz[1], xyz[2], 0, 0));
            }
            case "bed" -> player.setBedSpawnLocation(player.getLocation());
            case "chat" -> chat(player, words[2]);
            case "die" -> pluginManager.callEvent(new PlayerDeathEvent(player));
            case "respawn" -> {
                Location bed = player.getBedSpawnLocation();
                PlayerRespawnEvent event = new PlayerRespawnEvent(player, bed != null ? bed : spawn);
                pluginManager.callEvent(event);
                player.teleport(event.getRespawnLocation());
            }
            default -> print("Unknown command");
        }
    }

    private void join(String name) throws Exception {
        Player player = players.computeIfAbsent(name, n -> new Player(this, n, spawn));
        online.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        if (names.add(name)) Files.write(namesFile.toPath(), names);
    }

    private void chat(Player player, String text) throws Exception {
        if (text.startsWith("/")) {
            command(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player);
        // The chat event is fired on the console thread, not asynchronously as a real server does.
        pluginManager.callEvent(event);
        if (!event.isCancelled()) print("[chat] " + String.format(event.getFormat(), player.getDisplayName(), text));
    }

    private void command(CommandSender sender, String text) {
        String[] words = text.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
            return;
        }
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void print(String line) {
        out.println(line);
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
    }

    public boolean hasPlayedBefore(String name) {
        return names.contains(name);
    }

    public File getFolder() {
        return folder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public World getWorld(String name) {
        // Only the world named world exists here, while a real server by default also loads its
        // nether and end.
        return world.getName().equals(name) ? world : null;
    }

    public Collection<Player> getOnlinePlayers() {
        return online.values();
    }

    public Player getPlayerExact(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID uuid) {
        return online.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public OfflinePlayer[] getOfflinePlayers() {
        return names.stream().map(name -> new OfflinePlayer(offlineUuid(name), name)).toArray(OfflinePlayer[]::new);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        String name = names.stream().filter(n -> offlineUuid(n).equals(uuid)).findFirst().orElse(null);
        return new OfflinePlayer(uuid, name);
    }
}
