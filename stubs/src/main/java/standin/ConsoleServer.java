// Stand-in for the Minecraft server (a host program, not rebuilt here): a console server that loads the plugin from
// its plugin.yml, passes it events and commands, runs its tasks as ticks pass, and lets the person at the console
// act as players. Start: mvn -q compile exec:java (-Dexec.args=novault for a server without Vault). Lines:
//   join NAME | quit NAME | op NAME | NAME /command args | NAME click SLOT | NAME shiftclick SLOT
//   NAME hold MATERIAL [SLOT] | NAME look | console command args | tick N | balance NAME | stop
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements Server, PluginManager, ServicesManager, BukkitScheduler, ConsoleCommandSender {
    private final File folder;
    private final PrintStream out;
    private final VaultEconomy vault;
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final Map<String, ConsolePlayer> players = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private long ticks;
    private JavaPlugin plugin;

    /** A server in that folder (the plugin's data goes to plugins/NAME/ in it), with Vault or without. */
    public ConsoleServer(File folder, boolean withVault, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.vault = withVault ? new VaultEconomy() : null;
        if (withVault) {
            plugins.put("Vault", vault);
        }
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new File("server"), !Arrays.asList(args).contains("novault"), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.run(line);
        }
        server.stop();
    }

    /** Reads plugin.yml, creates its main class and enables the plugin. */
    @SuppressWarnings("unchecked")
    public void start() throws ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        } catch (IOException e) {
            throw new IllegalStateException("no plugin.yml", e);
        }
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((command, entry) ->
                commands.put(command, new PluginCommand(command, entry == null ? null : (String) entry.get("usage"))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugins.put(name, plugin);
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print(name, record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin.init(new File(folder, "plugins/" + name), logger);
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
        print("server", "stopped");
    }

    void print(String who, String text) {
        out.println("[" + who + "] " + ChatColor.stripColor(text));
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "":
                    return;
                case "join":
                    // Joining fires no PlayerJoinEvent, and quitting below fires no
                    // PlayerQuitEvent, unlike a real server, whose plugins get both.
                    ConsolePlayer joined = players.computeIfAbsent(words[1], name -> new ConsolePlayer(this, name));
                    joined.online = true;
                    print("server", joined.getName() + " joined, " + joined.getUniqueId());
                    return;
                case "quit":
                    ConsolePlayer left = player(words[1]);
                    left.closeInventory();
                    left.online = false;
                    print("server", left.getName() + " left");
                    return;
                case "op":
                    player(words[1]).op = true;
                    print("server", words[1] + " is an op");
                    return;
                case "tick":
                    for (long n = Long.parseLong(words[1]); n > 0; n--) {
                        tick();
                    }
                    return;
                case "balance":
                    print("server", vault == null ? "no economy: started without Vault"
                            : "balance of " + words[1] + ": " + vault.getBalance(player(words[1])));
                    return;
                case "console":
                    dispatchCommand(this, line.trim().substring("console".length()).trim());
                    return;
                default:
                    act(player(words[0]), words, line.trim().substring(words[0].length()).trim());
            }
        } catch (RuntimeException e) {
            print("server", "error: " + (e.getCause() != null ? e.getCause() : e));
        }
    }

    private ConsolePlayer player(String name) {
        ConsolePlayer player = players.get(name);
        if (player == null || !player.online) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void act(ConsolePlayer player, String[] words, String rest) {
        if (rest.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, rest);
            callEvent(event);
            if (!event.isCancelled()) {
                // A real server dispatches the event's message, which handlers may change; this
                // stub dispatches the line as typed.
                dispatchCommand(player, rest.substring(1));
            }
        } else if (words[1].equals("click") || words[1].equals("shiftclick")) {
            // Slots past the open menu's are the player's own, in order.
            Menu menu = (Menu) player.getOpenInventory();
            int rawSlot = Integer.parseInt(words[2]);
            boolean own = rawSlot >= menu.size();
            // Only the event fires: unlike a real server, no item moves, whether or not a handler
            // cancels it.
            callEvent(new InventoryClickEvent(menu, player, own ? player.getInventory() : menu, own ? rawSlot - menu.size() : rawSlot,
                    rawSlot, words[1].equals("shiftclick")));
        } else if (words[1].equals("hold")) {
            Material material = Material.getMaterial(words[2].toUpperCase());
            if (material == null) {
                throw new IllegalArgumentException("no material " + words[2]);
            }
            player.getInventory().setItem(words.length > 3 ? Integer.parseInt(words[3]) : 0, new ItemStack(material));
            player.print("holds " + material);
        } else if (words[1].equals("look")) {
            player.print(((Menu) player.getOpenInventory()).look());
        } else {
            throw new IllegalArgumentException("unknown line: " + String.join(" ", words));
        }
    }

    /** Calls each registered @EventHandler method that takes this kind of event. */
    private void callEvent(Object event) {
        // Handlers run in registration order, whatever their EventPriority or ignoreCancelled, and
        // a handler's exception ends the line here; Bukkit sorts handlers by priority, skips
        // ignoreCancelled ones once the event is cancelled, and logs a handler's exception
        // instead.
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private void tick() {
        ticks++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.next <= ticks) {
                task.next += task.period;
                task.runnable.run();
            }
        }
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            // No vanilla commands here: the line is printed as received.
            print("server", sender.getName() + " issued command: " + commandLine);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        // Only Vault's Economy is ever found here; Bukkit's services manager returns whatever
        // provider a plugin registered for the class.
        return service == Economy.class && vault != null ? new RegisteredServiceProvider<>((T) vault) : null;
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        Task scheduled = new Task(task, ticks + delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.online && p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The holder is ignored; in Bukkit the inventory keeps it, and its getHolder returns it.
        return new Menu(size, title, null);
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    public void sendMessage(String message) {
        print("console", message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long next;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }
}
