/*
 * Holds one event record made of a long id, a name, a description and an int count. Name and
 * description are set by eventName and eventdes and read by geteventName and geteventdes, while
 * id() reads the value set by setid.
 */
package com.rentevan.baseproject.customtypes;

public class Events {
	private long id;
	private String event_name;
	private String event_des;
	private int count;
	
	public void setid(long value)
	{
		this.id=value;
	}
	
	public void eventName(String value)
	{
		this.event_name=value;
	}
	
	public void eventdes(String value)
	{
		this.event_des=value;
	}
	public String geteventName()
	{
		return this.event_name;
	}
	public String geteventdes()
	{
		return this.event_des;
	}
	
	public long id()
	{
		return id;
	}
	public void setCount(int value)
	{
		count=value;
	}
	public int getCount()
	{
		return count;
	}
}
