// Stand-in for the Bukkit server's Plugin.
package org.bukkit.plugin;

public interface Plugin
{
}
