/*
 * Enforces join checks and the single-password lock through Bukkit event handlers. On join a new
 * player is registered, then every player is marked logged out, checked by IP prefix, stripped of
 * op and checked by name. With single-password mode off, the player is logged in at once and their
 * stored op restored; otherwise they stay locked until /login. While a player is locked, the
 * command, move, break, place and interact handlers cancel or undo their actions. ipCheck leaves
 * its result in the errore, pip and ip fields, and error reads them right after, so the two must
 * run back to back.
 */
package org.galnelia.zednetcorp;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Events_player implements Listener
{
	private Protector plugin;
	private Boolean names=false;
	
	/**
	 * Set by ipCheck: 1 means the address did not match, 2 means there is no usable stored
	 * address. pip holds the player's actual address and ip the expected one.
	 */
	private int errore=0;
	private String pip=null;
	private String ip=null;
	
	private Boolean singlePwd=false;

	public Events_player(Protector plugin)
	{
		this.plugin = plugin;
		setNames(plugin.getNames());
		setSinglePwd(plugin.getSinglePass());
	}

	/**
	 * type picks the console alert: 1 prints both addresses, 2 prints the refusal line, and any
	 * other value prints only the border lines. onPlayerJoin passes ip as jip (expected) and pip
	 * as uip (actual).
	 */
	private void error(Player player,String jip,String uip,int type)
	{
		player.kickPlayer(plugin.getReason());

		System.out.println("********************************");

		if(type==1)
		{
			System.out.println("ALERT: "+player.getName()+" logged in with ip: "+uip);
			System.out.println("But ip: "+jip+" was expected.");
		}else if(type==2)
		{
			System.out.println("ALERT: "+player.getName()+" tried to log in, but is not allowed.");
		}

		System.out.println("********************************");
	}
	
	private Boolean nameCheck(String name)
	{
		// Reads the config key on each call instead of the names field. The pattern allows
		// letters, digits, hyphen and underscore, and an empty name also matches.
		if(plugin.config.getBoolean("restrictions.names"))
		{
			String pattern="[a-zA-Z0-9-_]*";
			if(name.matches(pattern))
				return true;
		      else
		    	return false;
	    }else return true;
	}

	private Boolean ipCheck(Player player)
	{
		// With IP control off, every player passes. Otherwise the expected address is read from
		// 'players.<name>.ip' in players.yml.
		if(plugin.getIpc())
		{
			pip=player.getAddress().getAddress().getHostAddress();
			ip=plugin.getIp(player.getName());
	
			if(ip!=null)
			{
				if(ip.equalsIgnoreCase("None"))
				{errore=2;return false;}
				else
				{
	
					if(pip.startsWith(ip))
						return true;
					else
					{errore=1;return false;}
	
				}
			}else
			{errore=2;return false;}
		}else return true;
	}
	
	/**
	 * Returns true whenever single-password mode is on, whether or not the player is logged in,
	 * which tells onPlayerJoin not to log the player in automatically. Returning false means no
	 * password is needed.
	 */
	private Boolean passwordCheck(Player s){
		if(getSinglePwd()){
			String user=s.getName();
			if(!plugin.players.getBoolean(user+".loggedin"))
			{						
				s.sendMessage("Welcome "+user+" ! Login with /login <password>");
				return true;
			}
			else
			{
				s.sendMessage(plugin.messages.getString("onLoggedIn"));
				return true;
			}
		}else return false;
	}
	
	/**
	 * Runs only for a name with no entry yet. The defaults allow /to messages and grant no op. If
	 * the host name cannot be resolved, lastKnownIp is left unset.
	 */
	private void initializePlayers(Player s){
		String name=s.getName();
		plugin.players.set(name+".loggedin", false);
		plugin.players.set(name+".to",true);
		plugin.players.set(name+".op",false);
		String host=s.getAddress().getHostName();
		try
		{
			InetAddress inetAdd = InetAddress.getByName(host); //resolve the host name to an address
			plugin.players.set(name+".lastKnownIp",inetAdd.getHostAddress());
		}catch(UnknownHostException e)
		{
		}
	}
	
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent command)
	{
		Player player=command.getPlayer();
		String user=player.getName();
		// Blocks any command not starting with '/login' until the player is logged in. HIGHEST
		// priority means this runs after lower-priority handlers.
		if(getSinglePwd() && !plugin.players.getBoolean(user+".loggedin")){
			if(!command.getMessage().startsWith("/login")){
				command.setCancelled(true);
				player.sendMessage("You're allowed only to use /login command !");
			}
		}
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent evt)
	{
		Player s = evt.getPlayer();
		
		s.sendMessage(plugin.messages.getString("onWelcome"));
		if(plugin.players.get(s.getName())==null)
			initializePlayers(s);
		// Every join starts logged out, even for a player saved as logged in, so a login never
		// carries over between sessions.
		plugin.players.set(s.getName()+".loggedin", false);
		
		if(ipCheck(s))
		{
			// Op is always removed first. It is restored from '<name>.op' only once the player
			// counts as logged in, either here or in /login.
			if(s.isOp())
			{
				s.setOp(false);
			}
			
			String user=s.getName();
			
			if(nameCheck(user))
			{
				if(!passwordCheck(s)){
					plugin.players.set(user+".loggedin", true);// Make logged the player.
					plugin.toSaveConfig();
					if(plugin.isOp(user)){
						s.setOp(true);	
					}
				}
			}else 
			{
				s.kickPlayer("Your name contains unallowed characters , please use only a-z , A-Z , 0-9");
			}
		}else
		{
			error(s,ip,pip,errore);	
		}
	}
	
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent evt)
	{
		if(getSinglePwd()){
			Player s = evt.getPlayer();
			String user=s.getName();
			if(!plugin.players.getBoolean(user+".loggedin"))
			{
				// Resets the destination to the starting location so a locked player cannot move
				// away.
				evt.setTo(evt.getFrom());
				if (evt.getFrom().getX() != evt.getTo().getX()
						|| evt.getFrom().getY() != evt.getTo().getY()
						|| evt.getFrom().getZ() != evt.getTo().getZ())
				{
					Location loc = evt.getFrom();
					loc.setPitch(evt.getTo().getPitch());
					loc.setYaw(evt.getTo().getYaw());
					evt.getPlayer().teleport(loc);
				}
			}
		}
	}
	
	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent evt)
	{
		Player s=evt.getPlayer();

		String user=s.getName();
		
		// In single-password mode a registered player is logged out, de-opped and saved on quit;
		// an unregistered player is only de-opped.
		if(getSinglePwd()){
			if(plugin.players.get(user)!=null){
				plugin.players.set(user+".loggedin", false);// Makes the user logged off
				s.setOp(false);
				plugin.toSaveConfig();
			}else s.setOp(false);
		}
			
		Bukkit.getServer().broadcastMessage(user+" disconnected !");
	}

	@EventHandler
	public void onPlayerKicked(PlayerKickEvent evt)
	{
		Player player = evt.getPlayer();

		Bukkit.getServer().broadcastMessage(player.getName()+" has been kicked : "+evt.getReason()+" !");
	}

	/**
	 * Shares one rule with onPlayerInteract and onBlockPlace: in single-password mode a registered
	 * but logged-out player's action is cancelled, while an unregistered player only gets a prompt
	 * and the action goes ahead.
	 */
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onBlockBreak(BlockBreakEvent event)
	{
		if(getSinglePwd()){
			Player s=event.getPlayer();
			String user=s.getName();
			if(plugin.players.get(user)!=null){
				if(!plugin.players.getBoolean(user+".loggedin")){
					event.setCancelled(true);
					s.sendMessage("YOU ARE NOT PERMITTED TO DESTROY");
				}
			}else{
				s.sendMessage("Please register in order to interact with the server !");
			}
		}
	}
	
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onPlayerInteract(PlayerInteractEvent event)
	{
		if(getSinglePwd()){
			Player s=event.getPlayer();
			String user=s.getName();
			if(plugin.players.get(user)!=null){
				// Any exception from the lookup or the cancel is caught and ignored, leaving the
				// event unchanged.
				try{
					if(!plugin.players.getBoolean(user+".loggedin")){
						event.setCancelled(true);
						s.sendMessage("YOU ARE NOT PERMITTED TO INTERACT WITH OBJECTS");
					}
				}catch(Exception e){
				}
			}else{
				s.sendMessage("Please register in order to interact with the server !");
			}
		}
	}
	
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onBlockPlace(BlockPlaceEvent event)
	{
		if(getSinglePwd()){
			Player s=event.getPlayer();
			String user=s.getName();
			if(plugin.players.get(user)!=null){
				if(!plugin.players.getBoolean(user+".loggedin")){
					event.setCancelled(true);
					s.sendMessage("YOU ARE NOT PERMITTED TO BUILD");
				}
			}else{
				s.sendMessage("Please register in order to interact with the server !");
			}
		}
	}
	
	public Boolean getNames()
	{
		return names;
	}
	public void setNames(Boolean names)
	{
		this.names = names;
	}
	public Boolean getSinglePwd()
	{
		return singlePwd;
	}
	public void setSinglePwd(Boolean singlePwd)
	{
		this.singlePwd = singlePwd;
	}
}
