/*
 * Migrates the plugin's stored config to the current build; constructing it runs the update at
 * once against the plugin's loaded config and messages. Builds at or below 400 are only logged.
 * Builds below 439 also get op and three restriction flags reset. Version is then rewritten and
 * both files saved.
 */
package org.galnelia.zednetcorp;

import java.io.IOException;

import org.bukkit.ChatColor;

public class Adapt
{
	Protector plugin;
	
	public Adapt(int oldVer,Integer newVer,Protector p)
	{
		plugin=p;
		setVer(oldVer,newVer);
	}
	
	private void setVer(int oldVer,Integer newVer)
	{
		if(oldVer<=400)
		{
			plugin.getLogger().info("It's impossible to automatic update ," +
					" please perform a manual update or ask the developer");
		}else
		{
			plugin.getLogger().info("Updating configs ...");
			
			if(oldVer<439)
			{
				plugin.setOp(true);
				plugin.config.set("restrictions.names",false);
				plugin.config.set("forcePassword", false);
				plugin.config.set("forceIPcheck", false);
			}
			
			plugin.config.set("Version",newVer);
			plugin.saveConfig();
			try
			{
				plugin.config.save(plugin.configFile);
				plugin.messages.save(plugin.msgFile);
			} catch (IOException e)
			{
				plugin.getLogger().info(ChatColor.RED + "****** FATAL ERROR WHILE UPDATING *******");
			}
			plugin.getLogger().info("Configs updated to build "+plugin.config.getString("Version"));
		}
	}
}
