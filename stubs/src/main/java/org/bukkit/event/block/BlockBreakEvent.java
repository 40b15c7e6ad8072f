// Stand-in for the Bukkit server's BlockBreakEvent: a block that a player acts on.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class BlockBreakEvent extends PlayerEvent
{
	public BlockBreakEvent(Player player)
	{
		super(player);
	}
}
