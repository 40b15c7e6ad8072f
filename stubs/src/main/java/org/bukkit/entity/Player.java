// Stand-in for the Bukkit server's Player.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender
{
	String getName();

	boolean isOp();

	void setOp(boolean value);

	boolean teleport(Location location);

	boolean isOnline();

	Server getServer();

	InetSocketAddress getAddress();

	void kickPlayer(String message);
}
