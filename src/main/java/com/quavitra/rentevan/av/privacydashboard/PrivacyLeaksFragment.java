/*
 * Fragment version of the privacy-events list: it builds the same event list and adapter from
 * ApplicationStatusDB each time its view is created. A tap on an event with a positive app count
 * puts a PrivacyLeaksDetailsFragment into the R.id.details container, passing the event id and
 * description as Bundle arguments. The hosting layout must contain that container.
 */
package com.quavitra.rentevan.av.privacydashboard;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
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

public class PrivacyLeaksFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private AppInfoAdapter mAppInfoAdapter;
	public static final String ID = "id";
	public static final String DES = "des";
	private LayoutInflater mInflater;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A null container means the fragment is not placed in a layout, so no views or database
		// reads happen.
		if (container == null) {
            // No containing frame, so there is no view hierarchy to create.
            return null;
        }
		
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.privacydashboard_privacyleaks_fragment,
				container, false);
		
		TextView  txtTitleIn  = (TextView ) view.findViewById(R.id.advisorytext);
		txtTitleIn.setText(getString(R.string.privacy_advisory_text));
		// Kept in a field so the adapter's getView can inflate rows after this method returns.
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ApplicationStatusDB mAppDB = ApplicationStatusDB.getAppdb(getActivity());
		// Read again on every onCreateView, so recreating the view picks up new events.
		List<Events> list = mAppDB.getEvents();
		mAppInfoAdapter = new AppInfoAdapter(list);
		ListView lv = (ListView) view.findViewById(android.R.id.list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Events event = mAppInfoAdapter.getItem(position);
				
				// Zero-count events open nothing; others replace the details pane.
				if (event.getCount() > 0) {
					FragmentManager fragmentManager = getFragmentManager();
			        FragmentTransaction fragmentTransaction = fragmentManager
			                .beginTransaction();
			        PrivacyLeaksDetailsFragment privacyleaksfragment = new PrivacyLeaksDetailsFragment();
			        Bundle args = new Bundle();
					// The id goes in with putLong and the description with putString, under the
					// same keys as the activity's extras.
					args.putLong(ID, event.id());
					args.putString(DES, event.geteventdes());
					privacyleaksfragment.setArguments(args);
			        // replace removes whatever fragment is in R.id.details; the transaction is not
			        // added to the back stack, so Back does not restore the previous detail.
			        fragmentTransaction.replace(R.id.details, privacyleaksfragment);
			        // commit schedules the transaction; the details pane changes on a later
			        // main-thread pass, not immediately.
			        fragmentTransaction.commit(); 
				}
				
			}

			
		});
		lv.setSaveEnabled(true);
		lv.setItemsCanFocus(false);
		lv.setFocusable(false);
		mListView = lv;
		mListView.setAdapter(mAppInfoAdapter);
		
        
        return view;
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
			if(mApplist != null){
				sortList(mApplist);
				notifyDataSetChanged();
			}
		}
		/**
		 * Ascending by id(): for ids 12 and 5 the comparator returns positive, putting 5 first; a
		 * null element yields -1.
		 */
		public void sortList(List<Events> list)
		{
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
			// Null when the list is empty or null; out-of-range positions reach List.get
			// unchecked.
			return (mApplist != null && mApplist.size() != 0) ? mApplist.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A position at or past the list size gets a null view.
			if(position>=mApplist.size())
				return null;
			View localView = null;
			Events eventInfo = mApplist.get(position);
			if(eventInfo!=null){

				AppViewHolder appViewHolder = null;

				// The holder saved in the tag lets recycled rows skip findViewById.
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
				// Converted to a String because setText(int) would look the number up as a string
				// resource.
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
	
	/**
	 * Same logic as the anonymous listener in onCreateView: a positive count swaps a new details
	 * fragment into R.id.details.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Events event = mAppInfoAdapter.getItem(position);
		
		if (event.getCount() > 0) {
			
			FragmentManager fragmentManager = getFragmentManager();
	        FragmentTransaction fragmentTransaction = fragmentManager
	                .beginTransaction();
	        PrivacyLeaksDetailsFragment privacyleaksfragment = new PrivacyLeaksDetailsFragment();
	        Bundle args = new Bundle();
			args.putLong(ID, event.id());
			args.putString(DES, event.geteventdes());
			privacyleaksfragment.setArguments(args);
	        fragmentTransaction.replace(R.id.details, privacyleaksfragment);
	        fragmentTransaction.commit();
		}
		
	}

}
