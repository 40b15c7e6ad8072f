// Stand-in for the Bukkit server's BlockPlaceEvent: a block that a player acts on.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class BlockPlaceEvent extends PlayerEvent
{
	public BlockPlaceEvent(Player player)
	{
		super(player);
	}
}
