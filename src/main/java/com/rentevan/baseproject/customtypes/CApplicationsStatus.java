/*
 * Mutable record for one application's scan entry, holding its package, status, date, title, icon,
 * malware text, link, summary, a string map and an int rank. Each field has a matching setter and
 * getter, and these store and return references as given with no checks. AppUtil.sortAppList
 * orders lists of these records by title, so the title must be set before sorting.
 */
package com.rentevan.baseproject.customtypes;

import android.graphics.drawable.Drawable;

import java.util.Map;

public class CApplicationsStatus {
	private String mPackage;
	private String mStatus;
	private String mDate;
	private String mTitle;
	private Drawable mIcon;
	private String mMalware;
	private String mAdv_link;
	private String mSummary;
	private Map<String, String> list;
	/**
	 * Stays -2 until setRank is called, so -2 means no rank was assigned.
	 */
	private int mRank=-2;
	
	
	/**
	 * Spelled setPackge, but it pairs with getPackage below.
	 */
	public  void setPackge(String value)
	{
		mPackage=value;
	}
	
	public  void setStatus(String value)
	{
		mStatus=value;
	}
	
	public  void setDate(String value)
	{
		mDate=value;
	}
	
	public  void setTitle(String value)
	{
		mTitle=value;
	}
	
	public  void setIcon(Drawable value)
	{
		mIcon=value;
	}
	public void setMalware(String value)
	{
		mMalware=value;
	}
	public void setAdvLink(String value)
	{
		mAdv_link=value;
	}
	public void setSummary(String value)
	{
		mSummary=value;
	}
	public void setRank(int value)
	{
		mRank=value;
	}
	
	public String getPackage()
	{
		return mPackage;
	}
	
	public String getStatus()
	{
		return mStatus;
	}
	public String getDate()
	{
		return mDate;
	}
	public String getTitle()
	{
		return mTitle;
	}
	public Drawable getIcon()
	{
		return mIcon;
	}
	public String getMalware()
	{
		return mMalware;
	}
	public String getAdvLink()
	{
		return mAdv_link;
	}
	public String getSummary()
	{
		return mSummary;
	}
	public int getRank()
	{
		return mRank;
	}
	/**
	 * Stores the caller's map reference itself, so later changes the caller makes to that map show
	 * through getlist.
	 */
	public void setlist(Map<String, String> value)
	{
		this.list=value;
	}
	public Map<String, String> getlist()
	{
		return this.list;
	}
}
