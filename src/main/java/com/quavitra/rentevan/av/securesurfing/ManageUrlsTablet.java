/*
 * A ListActivity version of the URL whitelist manager. It lists WhiteList.userWhiteListCache with
 * checkboxes and removes checked URLs from the cache and the adapter when remvoe is called. The
 * removed URLs are only written through WhiteList.removeAll in onStop. The isRemoved flag links
 * the two steps.
 */
package com.quavitra.rentevan.av.securesurfing;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rentevan.baseproject.util.Logs;
import com.quavitra.rentevan.av.R;

import java.util.ArrayList;
import java.util.List;

public class ManageUrlsTablet extends ListActivity {
    /**
     * Collects every URL removed during this activity's life, for the batch call in onStop.
     */
    private List<String> removedUrls = new ArrayList<String>();
    private ListView list;
    private ArrayAdapter<String> adapter;
    Button remove;
    TextView empty;
    /**
     * Becomes true after the first removal and is reset when onStop persists the batch.
     */
    private boolean isRemoved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.manage_urls);
	// The standard list and empty ids are looked up directly, and the empty label's visibility is
	// managed by hand below.
	list = (ListView) findViewById(android.R.id.list);
	remove = (Button) findViewById(R.id.remove);
	empty = (TextView) findViewById(android.R.id.empty);
	adapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_list_item_multiple_choice,
		WhiteList.userWhiteListCache);
	if (adapter.getCount() == 0) {
	    empty.setVisibility(View.VISIBLE);
	} else {
	    empty.setVisibility(View.GONE);
	}
	list.setAdapter(adapter);
	// Multiple choice mode is what lets getCheckedItemPositions mark several rows at once.
	list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    protected void onResume() {
	super.onResume();
	// The remove button is enabled only while the adapter holds at least one URL.
	if (adapter.isEmpty()) {
	    remove.setEnabled(false);
	} else {
	    remove.setEnabled(true);
	}
    }

    /**
     * Iterates from the highest position down, so each adapter.remove cannot shift the rows not
     * yet visited. Each removed row is unchecked. An exception logs and stops the loop without
     * undoing earlier removals.
     */
    public void remvoe(View v) {
	SparseBooleanArray sp = list.getCheckedItemPositions();
	int count = list.getCount();
	for (int i = count - 1; i >= 0; i--) {
	    try {
		if (sp.get(i)) {
		    String url = adapter.getItem(i);
		    Logs.i("Selected item is " + url);
		    isRemoved = true;
		    WhiteList.removeFromCache(url);
		    adapter.remove(url);
		    removedUrls.add(url);
		    list.setItemChecked(i, false);
		}
	    } catch (Exception e) {
		Logs.e(e);
		break;
	    }
	}
	// The list, the button state and the empty label are refreshed only if something was actually
	// removed.
	if (isRemoved) {
	    adapter.notifyDataSetChanged();
	    if (adapter.isEmpty()) {
		remove.setEnabled(false);
	    } else {
		remove.setEnabled(true);
	    }
	    if (adapter.getCount() == 0) {
		empty.setVisibility(View.VISIBLE);
	    } else {
		empty.setVisibility(View.GONE);
	    }
	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	// Touch events are reported as unhandled.
	return false;
    }

    public boolean isEmpty() {
	return adapter.getCount() == 0;
    }

    @Override
    protected void onStop() {
	super.onStop();
	if (isRemoved) {
	    isRemoved = false;
	    // Writes the collected removals through WhiteList once per stop, while the flag is set.
	    WhiteList.removeAll(getApplicationContext(), removedUrls);
	}
    }

}
