// Stand-in for a player connected to the Bukkit server, driven from the stand-in server's console.
package standin;

import java.net.InetSocketAddress;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerKickEvent;

public class ConsolePlayer implements Player
{
	private final ConsoleServer server;
	private final String name;
	private final InetSocketAddress address;
	Location location = new Location(0, 64, 0, 0, 0);

	ConsolePlayer(ConsoleServer server, String name, InetSocketAddress address)
	{
		this.server = server;
		this.name = name;
		this.address = address;
	}

	public String getName()
	{
		return name;
	}

	public boolean isOp()
	{
		return server.ops.contains(name);
	}

	public void setOp(boolean value)
	{
		if (value)
		{
			server.ops.add(name);
		}
		else
		{
			server.ops.remove(name);
		}
	}

	public void sendMessage(String message)
	{
		System.out.println("[" + name + "] " + message);
	}

	public boolean teleport(Location location)
	{
		this.location = location;
		return true;
	}

	public boolean isOnline()
	{
		return server.getPlayer(name) == this;
	}

	public Server getServer()
	{
		return server;
	}

	public InetSocketAddress getAddress()
	{
		return address;
	}

	public void kickPlayer(String message)
	{
		if (isOnline())
		{
			PlayerKickEvent event = new PlayerKickEvent(this, message);
			server.callEvent(event);
			// The kick goes ahead even if a handler cancelled the event, unlike on a Bukkit
			// server.
			sendMessage("Kicked: " + event.getReason());
			server.quit(this);
		}
	}
}
