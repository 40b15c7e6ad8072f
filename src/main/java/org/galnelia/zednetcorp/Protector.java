/*
 * Main plugin class. On enable it registers the command executor and the event listener, then
 * loads config.yml, messages.yml, ip.yml and players.yml from the data folder, copying bundled
 * defaults when a file is missing. It then migrates an old config through Adapt and pushes the IP,
 * name and single-password flags into Commands and Events_player. The four FileConfiguration
 * fields are public and shared. toSaveConfig writes and then reloads all four, replacing the
 * objects, so other classes must reach them through this instance each time instead of keeping a
 * reference.
 */
package org.galnelia.zednetcorp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Protector extends JavaPlugin
{
	public  FileConfiguration config = null;
	public  FileConfiguration messages = null;
	public  FileConfiguration ips = null;
	public  FileConfiguration players = null;
	
    File configFile;
    File msgFile;
    File ipsFile;
    File playersFile;
	
	/**
	 * The build number the stored config is brought up to; any config whose Version is lower is
	 * passed to Adapt.
	 */
	private Integer ver=451;

	private Boolean op=false;
	private Boolean names=false;
	private Boolean singlePass=false;
	private Boolean ipc=false;
	
	private String kickReason;

	/**
	 * Both are created with this instance before onEnable runs, so the flags their constructors
	 * read are still false. onEnable sets the real values at its end.
	 */
	private Commands cmds = new Commands(this);
	private Events_player evt=new Events_player(this);

	public void onEnable()
	{		
		if(!getDataFolder().exists())
		{
			getDataFolder().mkdir();
		}
		
		getLogger().info("Enabling command executor ...");

	    this.getCommand("to").setExecutor(cmds);
	    this.getCommand("login").setExecutor(cmds);
	    this.getCommand("op").setExecutor(cmds);
		
	    getLogger().info("Enabling the event manager ...");
	    getServer().getPluginManager().registerEvents(evt, this);
	    
	    configFile = new File(getDataFolder(), "config.yml");
	    if(!configFile.exists()){
	    	getLogger().info("Creating config.yml");
	    	// Passing true overwrites the file, but this only runs when the file is absent.
	    	saveResource("config.yml", true);
	    }
	    config = YamlConfiguration.loadConfiguration(configFile);
	    InputStream defConfigStream = this.getResource("config.yml");
	    if(defConfigStream == null) getLogger().severe("config.yml not found inside plugin! This will cause errors! Update!");
	    
	    
	    msgFile = new File(getDataFolder(), "messages.yml");
	    if(!msgFile.exists()){
	    	getLogger().info("Creating messages.yml");
	    	saveResource("messages.yml", true);
	    }
	    messages = YamlConfiguration.loadConfiguration(msgFile);
	    // Cached once at enable; toReloadConfig does not refresh it.
	    kickReason = messages.getString("onIpKick");
	    InputStream defMsgStream = this.getResource("messages.yml");
	    if(defMsgStream == null) getLogger().severe("messages.yml not found inside plugin! This will cause errors! Update!");
	    
	    ipsFile = new File(getDataFolder(), "ip.yml");
	    if(!ipsFile.exists()){
	    	getLogger().info("Creating ip.yml");
	    	saveResource("ip.yml", true);
	    }
	    ips = YamlConfiguration.loadConfiguration(ipsFile);
	    InputStream defIpStream = this.getResource("ip.yml");
	    if(defIpStream == null) getLogger().severe("ip.yml not found inside plugin! This will cause errors! Update!");
	    
	    playersFile = new File(getDataFolder(), "players.yml");
	    if(!playersFile.exists()){
	    	getLogger().info("Creating players.yml");
	    	saveResource("players.yml", true);
	    }
	    players = YamlConfiguration.loadConfiguration(playersFile);
	    InputStream defPlayersStream = this.getResource("players.yml");
	    if(defPlayersStream == null) getLogger().severe("players.yml not found inside plugin! This will cause errors! Update!");
	    
	    // A current config sets op true, while an older one goes through Adapt.
	    if(config.get("Version")!=null)//trying to avoid errors if there is no version
	    {
	    	if(config.getInt("Version")<ver)//if the version of configurations is not updated it will be updated ....
	    		new Adapt(config.getInt("Version") , ver , this);
	    	else op=true;
	    }else
	    {
	    	// A config with no Version is stamped 452 and still handed to Adapt. Since 452 is not
	    	// below 439, no flags are reset, and Adapt rewrites Version to 451.
	    	config.set("Version",452);
			saveConfig();
			new Adapt(config.getInt("Version") , ver , this);
	    }
	    
	    // Read after migration, so any values Adapt changed are in place before they are copied
	    // into the executor and listener.
	    setIpc(config.getBoolean("ipControl.forceIPcheck"));
	    
	    setNames(config.getBoolean("restrictions.names"));
	    setSinglePass(config.getBoolean("passwordControl.forceSinglePasswordCheck"));
	    
	    cmds.setSinglePwd(getSinglePass());
	    evt.setNames(getNames());
	    evt.setSinglePwd(getSinglePass());

		getLogger().info("PLUGIN ENABLED !");
	}

	public String getIp(String player)
	{
		// Looks under 'players.<name>.ip', a different path from the '<name>.*' keys the other
		// classes use.
		return players.getString("players."+player+".ip");
	}
	
	public boolean isOp(String player)
	{
		// A player with no entry reads as false.
		return players.getBoolean(player+".op");
	}
	
	public String getReason()
	{
		return kickReason;
	}

	public void onDisable()
	{
		getLogger().info("SAVING CONFIGURATION ...");
		this.toSaveConfig();
		getLogger().info("disabled .");
	}
	
	/**
	 * Saves all four files and then always reloads them. If a save fails, the reload still runs,
	 * so any change not yet written is replaced by what is on disk.
	 */
	public void toSaveConfig(){
		try
	    {
	    	saveConfig();
	        config.save(configFile);
	        messages.save(msgFile);
	        ips.save(ipsFile);
	        players.save(playersFile);
	    }catch(IOException e)
	    {
	        getLogger().info("OH NO ! I'VE FAILED TO SAVE CONFIGURATION !");
	    }
		this.toReloadConfig();
	}
	
	public void toReloadConfig(){
		config = YamlConfiguration.loadConfiguration(configFile);
	    messages = YamlConfiguration.loadConfiguration(msgFile);
	    ips = YamlConfiguration.loadConfiguration(ipsFile);
	    players = YamlConfiguration.loadConfiguration(playersFile);
	}
	
	public Boolean getOp()
	{
		return op;
	}

	public void setOp(Boolean op)
	{
		this.op = op;
	}

	public Boolean getIpc()
	{
		return ipc;
	}

	public void setIpc(Boolean ipc)
	{
		this.ipc = ipc;
	}

	public Boolean getNames()
	{
		return names;
	}

	public void setNames(Boolean names)
	{
		this.names = names;
	}

	public Boolean getSinglePass()
	{
		return singlePass;
	}

	public void setSinglePass(Boolean singlePass)
	{
		this.singlePass = singlePass;
	}
}
