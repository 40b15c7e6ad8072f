// Stand-in for the Bukkit server's YamlConfiguration: YAML read and written through snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration
{
	public static YamlConfiguration loadConfiguration(File file)
	{
		YamlConfiguration config = new YamlConfiguration();
		try (Reader reader = Files.newBufferedReader(file.toPath()))
		{
			Object data = new Yaml().load(reader);
			if (data instanceof Map)
			{
				config.root = section((Map<?, ?>) data);
			}
		}
		catch (IOException | YAMLException e)
		{
			// A missing file is logged as severe here, while Bukkit stays silent for it.
			Logger.getLogger("Bukkit").severe("Cannot load " + file + ": " + e);
		}
		return config;
	}

	private static Map<String, Object> section(Map<?, ?> map)
	{
		Map<String, Object> section = new LinkedHashMap<>();
		for (Map.Entry<?, ?> entry : map.entrySet())
		{
			Object value = entry.getValue();
			section.put(String.valueOf(entry.getKey()), value instanceof Map ? section((Map<?, ?>) value) : value);
		}
		return section;
	}

	@Override
	protected String saveToString()
	{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return root.isEmpty() ? "" : new Yaml(options).dump(root);
	}
}
