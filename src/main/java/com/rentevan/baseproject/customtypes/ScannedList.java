/*
 * Pairs a list of strings with a flag that setIsallapps sets and isapps reads. The list reference
 * is stored as given.
 */
package com.rentevan.baseproject.customtypes;

import java.util.List;

public class ScannedList {
	private List<String> list;
	
	
	private boolean isapps;
	public void setlist(List<String> value)
	{
		this.list=value;
	}
	public void setIsallapps(boolean isall)
	{
		this.isapps=isall;
	}
	public boolean isapps()
	{
		return this.isapps;
	}
	public List<String> getlist()
	{
		return this.list;
	}

}
