// Stand-in for the Bukkit server's EventPriority: handlers are called from LOWEST to MONITOR.
package org.bukkit.event;

public enum EventPriority
{
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
