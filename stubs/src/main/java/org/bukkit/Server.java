// Stand-in for the Bukkit server's Server interface.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server
{
	PluginManager getPluginManager();

	Player getPlayer(String name);

	int broadcastMessage(String message);
}
