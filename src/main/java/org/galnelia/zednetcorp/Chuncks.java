/*
 * Two parallel lookups over the same twelve Bukkit material names: translator turns a name into a
 * readable 'THIS ...' label, and objects tells whether a name is in the set. Matching is exact and
 * case-sensitive, so 'chest' is not found, and a null argument throws.
 */
package org.galnelia.zednetcorp;

public class Chuncks
{
	public String translator(String toTranslate)
	{
		// A name outside the list fails every test and comes back as an empty string.
		String translated="";
		if(toTranslate.equals("WORKBENCH"))translated="THIS WORKBENCH";
		if(toTranslate.equals("FURNACE"))translated="THIS FURNACE";
		if(toTranslate.equals("CHEST"))translated="THIS CHEST";
		if(toTranslate.equals("FENCE_GATE"))translated="THIS FENCE GATE";
		if(toTranslate.equals("ENDER_CHEST"))translated="THIS ENDER CHEST";
		if(toTranslate.equals("JUKEBOX"))translated="THIS JUKEBOX";
		if(toTranslate.equals("LEVER"))translated="THIS LEVER";
		if(toTranslate.equals("BUTTON"))translated="THIS BUTTON";
		if(toTranslate.equals("TRAP_DOOR"))translated="THIS TRAP DOOR";
		if(toTranslate.equals("IRON_DOOR_BLOCK"))translated="THIS IRON DOOR";
		if(toTranslate.equals("WOODEN_DOOR"))translated="THIS WOODEN DOOR";
		if(toTranslate.equals("BED_BLOCK"))translated="THIS BED";
		return translated;
	}

	/**
	 * Must list exactly the names translator handles, so that any name passing this test also has
	 * a label.
	 */
	public boolean objects(String obj)
	{
		if(obj.equals("WORKBENCH"))return true;
		if(obj.equals("FURNACE"))return true;
		if(obj.equals("CHEST"))return true;
		if(obj.equals("FENCE_GATE"))return true;
		if(obj.equals("ENDER_CHEST"))return true;
		if(obj.equals("JUKEBOX"))return true;
		if(obj.equals("LEVER"))return true;
		if(obj.equals("BUTTON"))return true;
		if(obj.equals("TRAP_DOOR"))return true;
		if(obj.equals("IRON_DOOR_BLOCK"))return true;
		if(obj.equals("WOODEN_DOOR"))return true;
		if(obj.equals("BED_BLOCK"))return true;
		return false;
	}
}
