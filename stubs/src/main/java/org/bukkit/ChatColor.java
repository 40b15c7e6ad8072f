// Stand-in for the Bukkit server's ChatColor.
package org.bukkit;

public enum ChatColor
{
	/**
	 * Only RED exists here; Bukkit's ChatColor has every colour and format code.
	 */
	RED;

	@Override
	public String toString()
	{
		return "\u00a7c";
	}
}
