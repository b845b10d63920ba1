/*
 * Lists privacy events read from ApplicationStatusDB, with each event's name, description and
 * count of affected apps. onCreate loads the events once and hands them to an inner BaseAdapter.
 * The adapter reuses row views through a tag-stored holder. Tapping a row whose count is above
 * zero starts PrivacyLeaksDetails with the event id and description as extras.
 */
package com.quavitra.rentevan.av.privacydashboard;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentevan.baseproject.customtypes.Events;
import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.quavitra.rentevan.av.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PrivacyLeaks extends ListActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private AppInfoAdapter mAppInfoAdapter;
	/**
	 * Extra keys used in onItemClick: ID carries the event id as a long, DES the description
	 * string.
	 */
	public static final String ID = "id";
	public static final String DES = "des";
	/**
	 * Set in onCreate before the adapter is attached; getView inflates rows with it.
	 */
	private LayoutInflater mInflater;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.privacydashboard_privacyadvisor);
		TextView txtTitleIn = (TextView) findViewById(R.id.advisorytext);
		txtTitleIn.setText(getString(R.string.privacy_advisory_text));
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ApplicationStatusDB mAppDB = ApplicationStatusDB.getAppdb(PrivacyLeaks.this);
		// Read once here, so events written to the database later show only when the activity is
		// recreated.
		List<Events> list = mAppDB.getEvents();
		mAppInfoAdapter = new AppInfoAdapter(list);
		// ListActivity expects its ListView to have the id android.R.id.list.
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setOnItemClickListener(this);
		lv.setSaveEnabled(true);
		// Rows and the list are kept unfocusable so that taps reach onItemClick.
		lv.setItemsCanFocus(false);
		lv.setFocusable(false);
		mListView = lv;
		mListView.setAdapter(mAppInfoAdapter);
		
	}

	
	class AppInfoAdapter extends BaseAdapter 
	{
		/**
		 * List of events
		 */
		public List<Events> mApplist;
		
		public AppInfoAdapter(List<Events> list)
		{
			mApplist = list;
		}	

		public List<Events> getBaseAppList() {
			return mApplist;
		}
		/**
		 * Sorts the list by event id
		 */
		public void sort()
		{
			// notifyDataSetChanged makes the list redraw in the new order.
			if(mApplist != null){
				sortList(mApplist);
				notifyDataSetChanged();
			}
		}
		public void sortList(List<Events> list)
		{
			// Sorts ascending by id(): ids 7 and 3 compare as positive, so 3 comes first. A pair
			// with a null element gets -1.
			Collections.sort(list,new Comparator<Events>() {
				
				@Override
				public int compare(Events object1, Events object2) {
					//Sort list on id in ascending order
					int result = -1;
					if(object1 != null && object2 != null){
						Long id1 = new Long(object1.id());	
						Long id2 = new Long(object2.id());
						result =  id1.compareTo(id2);
					}
					
					return result;
				}
			});
		}

		@Override
		public int getCount() {
			return mApplist.size();
		}

		@Override
		public Events getItem(int position) {
			// Returns null for an empty or null list; any other position is passed straight to
			// List.get.
			return (mApplist != null && mApplist.size() != 0) ? mApplist.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A position past the end yields no row view.
			if(position>=mApplist.size())
				return null;
			View localView = null;
			Events eventInfo = mApplist.get(position);
			if(eventInfo!=null){

				AppViewHolder appViewHolder = null;

				// A new row is inflated and its holder stored in the tag; a recycled row gets its
				// holder back from the tag, avoiding repeated findViewById calls.
				if (convertView == null) 
				{

					localView = mInflater.inflate(R.layout.privacy_advisor_listitem, null);
					appViewHolder = new AppViewHolder();
					appViewHolder.eventName = (TextView) localView.findViewById(R.id.event_names);
					appViewHolder.eventDes = (TextView) localView.findViewById(R.id.event_description);
					appViewHolder.appCount = (TextView) localView.findViewById(R.id.app_count);
					localView.setTag(appViewHolder); 
				} 
				else 
				{
					localView = convertView;
					appViewHolder = (AppViewHolder) localView.getTag();

				}
				appViewHolder.eventName.setText(eventInfo.geteventName());
				appViewHolder.eventDes.setText(eventInfo.geteventdes());
				// The count is turned into a String because setText(int) would treat the number as
				// a resource id.
				appViewHolder.appCount.setText(Integer.valueOf(eventInfo.getCount()).toString());		
			}
			return localView;
		}

	}
	
	static class AppViewHolder 
	{
		TextView eventName;
		TextView eventDes;
		TextView appCount;
	}
	


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Events event = mAppInfoAdapter.getItem(position);
		
		// Events with no affected apps do nothing when tapped.
		if (event.getCount() > 0) {

			Intent intent = new Intent(this, PrivacyLeaksDetails.class);

			intent.putExtra(ID, event.id());
			intent.putExtra(DES, event.geteventdes());
			startActivity(intent);			
		}
		
	}
}
