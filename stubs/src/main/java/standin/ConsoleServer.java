// Stand-in for the Bukkit server: loads the jars in plugins/ and turns the lines typed at its console into players' actions.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements Server, PluginManager
{
	private record Handler(EventPriority priority, Listener listener, Method method)
	{
	}

	private static final Set<String> ACTIONS = Set.of("cmd", "move", "break", "place", "interact", "quit");

	final Set<String> ops = new HashSet<>();
	private final Map<String, ConsolePlayer> players = new LinkedHashMap<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final List<Handler> handlers = new ArrayList<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final CommandSender console = message -> System.out.println("[console] " + message);
	private int port = 50000;

	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
		ConsoleServer server = new ConsoleServer();
		Bukkit.setServer(server);
		server.load(new File(args.length > 0 ? args[0] : ".", "plugins"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine())
		{
			try
			{
				server.dispatch(line.trim());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		for (JavaPlugin plugin : server.plugins)
		{
			plugin.onDisable();
		}
	}

	@SuppressWarnings("unchecked")
	private void load(File folder) throws Exception
	{
		folder.mkdirs();
		for (File jar : folder.listFiles((dir, name) -> name.endsWith(".jar")))
		{
			Map<String, Object> description;
			try (JarFile file = new JarFile(jar))
			{
				description = new Yaml().load(file.getInputStream(file.getJarEntry("plugin.yml")));
			}
			Map<String, PluginCommand> own = new HashMap<>();
			for (Object name : ((Map<Object, Object>) description.getOrDefault("commands", Map.of())).keySet())
			{
				own.put(name.toString(), new PluginCommand(name.toString()));
			}
			commands.putAll(own);
			ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
			JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.get("main").toString()).getDeclaredConstructor().newInstance();
			plugin.init(this, jar, new File(folder, description.get("name").toString()), own);
			plugins.add(plugin);
		}
		for (JavaPlugin plugin : plugins)
		{
			plugin.onEnable();
		}
	}

	private void dispatch(String line) throws Exception
	{
		String[] words = line.split(" ", 3);
		if (words[0].equals("join"))
		{
			ConsolePlayer player = new ConsolePlayer(this, words[1], new InetSocketAddress(InetAddress.getByName(words[2]), port++));
			players.put(words[1], player);
			callEvent(new PlayerJoinEvent(player));
		}
		else if (words[0].equals("list"))
		{
			for (ConsolePlayer player : players.values())
			{
				System.out.println(player.getName() + " op=" + player.isOp() + " at " + player.location);
			}
		}
		else if (!ACTIONS.contains(words[0]))
		{
			command(console, line);
		}
		else if (words.length < 2 || !players.containsKey(words[1]))
		{
			System.out.println("No such player online: " + line);
		}
		else
		{
			act(players.get(words[1]), words[0], words.length > 2 ? words[2] : "");
		}
	}

	private void act(ConsolePlayer player, String action, String rest)
	{
		if (action.equals("cmd"))
		{
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, rest);
			callEvent(event);
			if (!event.isCancelled())
			{
				command(player, event.getMessage().replaceFirst("^/", ""));
			}
		}
		else if (action.equals("move"))
		{
			String[] xyz = rest.split(" ");
			Location from = player.location;
			from = new Location(from.getX(), from.getY(), from.getZ(), from.getYaw(), from.getPitch());
			Location to = new Location(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]), from.getYaw(), from.getPitch());
			PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
			callEvent(event);
			if (!event.isCancelled())
			{
				player.teleport(event.getTo());
			}
		}
		else if (action.equals("quit"))
		{
			quit(player);
		}
		else
		{
			Event event = action.equals("break") ? new BlockBreakEvent(player) : action.equals("place") ? new BlockPlaceEvent(player) : new PlayerInteractEvent(player);
			callEvent(event);
			System.out.println(player.getName() + " " + action + (event.isCancelled() ? ": cancelled" : ": done"));
		}
	}

	private void command(CommandSender sender, String text)
	{
		String[] words = text.split(" ");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null)
		{
			sender.sendMessage("Unknown command: " + words[0]);
		}
		else
		{
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	void quit(ConsolePlayer player)
	{
		players.remove(player.getName());
		callEvent(new PlayerQuitEvent(player));
	}

	void callEvent(Event event)
	{
		for (Handler handler : handlers)
		{
			if (handler.method().getParameterTypes()[0].isInstance(event))
			{
				try
				{
					handler.method().invoke(handler.listener(), event);
				}
				catch (ReflectiveOperationException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void registerEvents(Listener listener, Plugin plugin)
	{
		// Only public methods are scanned and the plugin argument is ignored, while Bukkit also
		// takes the listener's own non-public handlers and refuses a plug-in that is not enabled.
		for (Method method : listener.getClass().getMethods())
		{
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null)
			{
				handlers.add(new Handler(annotation.priority(), listener, method));
			}
		}
		handlers.sort(Comparator.comparing(Handler::priority));
	}

	public PluginManager getPluginManager()
	{
		return this;
	}

	public Player getPlayer(String name)
	{
		// Matches the exact name only, unlike Bukkit's getPlayer, which also matches without case
		// and by name prefix.
		return players.get(name);
	}

	public int broadcastMessage(String message)
	{
		console.sendMessage(message);
		for (Player player : players.values())
		{
			player.sendMessage(message);
		}
		return players.size();
	}
}
