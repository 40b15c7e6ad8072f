/*
 * Runs the plugin's three commands, /to, /login and /op, against the players and messages YAML
 * held by Protector. Each player's state lives under keys such as '<name>.loggedin', '<name>.to'
 * and '<name>.op'. /login sets loggedin, which Events_player checks before allowing actions. The
 * single-password flag starts false and is pushed in by Protector.onEnable once config is loaded;
 * until then /login is refused.
 */
package org.galnelia.zednetcorp;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor
{

	private Protector plugin;
	private Boolean singlePwd=false;
	
	public Commands(Protector plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String label, String args[])
	{
		// Each handled branch returns true, so Bukkit does not print the command's usage; only an
		// unknown command returns false.
		if (cmd.getName().equalsIgnoreCase("to"))
		{
			if(sender instanceof Player)
			{
				if(args.length>=2)
				{
					Player s = (Player) sender;
					String user = s.getName();
					if(plugin.players.get(user) !=null)
					{
						// In single-password mode the sender must also be logged in; otherwise
						// being registered is enough. If '<name>.to' is false, nothing is sent and
						// no reply is given.
						if((getSinglePwd() && plugin.players.getBoolean(user+".loggedin")) || !getSinglePwd())
						{
							if(plugin.players.getBoolean(user+".to"))
							{
								Player target=s.getServer().getPlayer(args[0]);
								if(target != null && target.isOnline())
								{
									// Joins args[1..] with single spaces: '/to Bob hi there' sent
									// by Alice delivers 'Alice wrote : hi there' to Bob.
									int k=1;
									String mex=user+" wrote : ";
									mex=mex+args[k];
									for(k++;k<args.length;k++)
									{
										mex=mex+" ";
										mex=mex+args[k];
									}
									target.sendMessage(mex);						
									return true;
								}
								s.sendMessage(plugin.messages.getString("onNotOnlineMpUser"));
							}
						}
					}
					else
					{
						s.sendMessage(plugin.messages.getString("onNotPermittedCommand"));
					}
				}else
				{
					Player s = (Player) sender;
					s.sendMessage("Error : the correct usage is '/to <player> <message>' !");

				}
			}
			else
			{
				sender.sendMessage(plugin.messages.getString("onNotPlayerAsSender"));
			}
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("login"))
		{
			if(sender instanceof Player)
			{
				Player s = (Player) sender;

				if(getSinglePwd())
				{
				    if(args.length==1){

				    	String user = s.getName();

				    	if(plugin.players.get(user) !=null || plugin.players.get(user+".password") =="no_password_set_yet")
				    		{
				    		if(!plugin.players.getBoolean(user+".loggedin"))
				    		{

				    			String pass = args[0];
								// The one shared password comes from 'restrictions.singlePassword'
								// in config.yml; a wrong guess kicks the player instead of
								// allowing a retry.
								String pwd = plugin.config.getString("restrictions.singlePassword");
								if(pwd.equals(pass))
								{
									plugin.players.set(user+".loggedin", true);
									// toSaveConfig writes every file and then reloads them, so the
									// loggedin flag reaches disk.
									plugin.toSaveConfig();
									s.sendMessage("Welcome back to the server "+user);
									// Op rights stripped at join are given back here from the
									// stored '<name>.op' flag.
									if(plugin.isOp(user))s.setOp(true);

								}else
								{
									s.kickPlayer(plugin.messages.getString("onFailedLogin"));
								}
				    		}else s.sendMessage(plugin.messages.getString("onLoggedIn"));
				    	}else{
				    		s.sendMessage(plugin.messages.getString("onNoRegLogin"));
				    	}
				    }else{
				    	s.sendMessage(plugin.messages.getString("onNotCorrectLoginUsage"));
				    }
				}else{
				    s.sendMessage(plugin.messages.getString("onNotPermittedCommand"));
				}
			}else sender.sendMessage(plugin.messages.getString("onNotPlayerAsSender"));
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("op"))
		{
			if(args.length==2)
			{
				String dest=args[0];
				if(plugin.getServer().getPlayer(dest)!=null){
					if(plugin.players.get(dest) !=null)
					{
						// The target must be online and registered. The flag is set in players.yml
						// in memory and on the live player, and it reaches disk at the next
						// toSaveConfig.
						if(args[1].equals("true") || args[1].equals("false") || args[1].equals("1") || args[1].equals("0"))
						{
							Boolean op=false;
							if(args[1].equals("true") || args[1].equals("1"))
							{
								op=true;
							}
							plugin.players.set(dest+".op", op);
							plugin.getServer().getPlayer(dest).setOp(op);
						}else
						{
							sender.sendMessage(plugin.messages.getString("onNotCorrectSetOpUsage"));
						}
					   }else sender.sendMessage(plugin.messages.getString("onNotRegisterdSearched"));
					}else sender.sendMessage(plugin.messages.getString("onNotRegisterdSearched"));
			}else
			{
				sender.sendMessage(plugin.messages.getString("onNotCorrectSetOpUsage"));
			}
			return true;
		}
		return false;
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
