// Stand-in for the Bukkit server's JavaPlugin: the members the plug-in calls, and init for the stand-in server.
package org.bukkit.plugin.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin
{
	private Server server;
	private File file;
	private File dataFolder;
	private Logger logger;
	private Map<String, PluginCommand> commands;
	private FileConfiguration config;

	public final void init(Server server, File file, File dataFolder, Map<String, PluginCommand> commands)
	{
		this.server = server;
		this.file = file;
		this.dataFolder = dataFolder;
		this.logger = Logger.getLogger(dataFolder.getName());
		this.commands = commands;
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public Server getServer()
	{
		return server;
	}

	public File getDataFolder()
	{
		return dataFolder;
	}

	public Logger getLogger()
	{
		return logger;
	}

	public PluginCommand getCommand(String name)
	{
		return commands.get(name);
	}

	public InputStream getResource(String name)
	{
		try (JarFile jar = new JarFile(file))
		{
			JarEntry entry = jar.getJarEntry(name);
			return entry == null ? null : new ByteArrayInputStream(jar.getInputStream(entry).readAllBytes());
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public void saveResource(String name, boolean replace)
	{
		InputStream in = getResource(name);
		if (in == null)
		{
			throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found in " + file);
		}
		File out = new File(dataFolder, name);
		try
		{
			// An existing file is skipped silently and missing folders are not made, while
			// Bukkit's saveResource creates the folders and logs a warning for an existing file.
			if (replace || !out.exists())
			{
				Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		catch (IOException e)
		{
			logger.severe("Could not save " + out + ": " + e);
		}
	}

	public void saveConfig()
	{
		File out = new File(dataFolder, "config.yml");
		try
		{
			// Loaded from disk without the jar's config.yml as defaults, unlike Bukkit's
			// getConfig, which sets them.
			if (config == null)
			{
				config = YamlConfiguration.loadConfiguration(out);
			}
			config.save(out);
		}
		catch (IOException e)
		{
			logger.severe("Could not save config to " + out + ": " + e);
		}
	}
}
