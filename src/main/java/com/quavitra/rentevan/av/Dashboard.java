/*
 * Runs a two-pane dashboard: a menu list of nine image rows and a detail area, R.id.details, that
 * holds one feature fragment at a time. The drawable ids in list and the int constants share one
 * meaning, a row position. DashBoardFragment builds a RentevanAdapter over list, and the adapter's
 * view type for each row decides its role: a disabled heading, a row that starts another activity,
 * or a row that swaps the detail fragment. The static position and fragment fields carry state
 * between the activity and the fragment, and onDestroy clears them. The threat-status activity's
 * result chooses which grades fragment is shown.
 */
package com.quavitra.rentevan.av;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quavitra.rentevan.av.cloudantivirus.CurrentThreatStatus;
import com.quavitra.rentevan.av.cloudantivirus.ScanDevice;
import com.quavitra.rentevan.av.privacydashboard.AppGradesFragment;
import com.quavitra.rentevan.av.privacydashboard.MalAppsAppGradesFragment;
import com.quavitra.rentevan.av.privacydashboard.PrivacyLeaksFragment;
import com.quavitra.rentevan.av.schdulescan.SchdeuleScanTablet;

/**
 * Displays the menu list and the selected detail fragment.
 */
public class Dashboard extends Activity {

	/**
	 * Extra key holding the row position to open when the dashboard starts.
	 */
	public static final String INDEX = "index";

	/**
	 * Row images in display order; the index into this array is the row position that the
	 * constants below name.
	 */
	public static int[] list = null;

	/**
	 * Row positions into list, for example CURRENTTHREATSTATUS 3 selects the fourth drawable,
	 * btncurrentthreatstatus.
	 */
	public static final int CURRENTTHREATSTATUS = 3;
	public static final int SCANDEVICE = 1;
	public static final int APPGRADES = 6;
	public static final int SECURESURFING = 8;
	public static final int PRIVACYLEAKS = 5;
	public static final int MALAPPSPRIVACYDASHBOARD = 9;
	public static final int PRIVACYDASHBOARD=4;
	public static final int SCHDULESCAN = 2;
	public static final int SECURESURFINGHEADING = 7;
	public static final int CLOUDANTIVIRUS = 0;
	/**
	 * Not a row: request code used for the threat-status activity and matched in onActivityResult.
	 */
	public static final int REQUESTCURRENTTHREATSTATUS = 10;

	/**
	 * Row opened from the INDEX extra, or -1 for none; DashBoardFragment copies it into its
	 * adapter so that row shows as selected.
	 */
	static int position = -1;

	static {
		list  = new int[] {

				R.drawable.btncloud,
				R.drawable.btnscandevice,
				R.drawable.btnschdulescan,
				R.drawable.btncurrentthreatstatus,
				R.drawable.btnprivacydashboard,
				R.drawable.btnprivacyleaks,
				R.drawable.btnappgrades,
				R.drawable.btnsecuresufingheading,
				R.drawable.btnsecuresurfing
		};

	}


	/**
	 * Set by each DashBoardFragment as it is constructed; the activity clears it in onDestroy.
	 */
	static DashBoardFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rentevan_dashboard);

		// Only SCANDEVICE, PRIVACYLEAKS and APPGRADES are accepted here; any other value leaves
		// position unchanged and the detail area empty.
		if (getIntent().hasExtra(INDEX)) {
			int pos = getIntent().getExtras().getInt(INDEX);
			if ((pos == SCANDEVICE) || (pos == PRIVACYLEAKS)
					|| (pos == APPGRADES)) {
				position = pos;
				showfragment(position);
			}
		}

	}
	public void help(View v) {

			Intent intent = new Intent(this, RentevanInfo1.class);
			intent.putExtra("mode", 2);
			this.startActivity(intent);

	}

	/**
	 * Finishing after the start takes the dashboard off the back stack instead of returning to it.
	 */
	public void home(View v) {

			Intent i = new Intent(this, RentevanUI.class);
			startActivity(i);
			finish();
	}

	/**
	 * Back behaves like home(): it opens RentevanUI, finishes, and consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		// Gets the back key
		if (keyCode == KeyEvent.KEYCODE_BACK) {

				Intent i = new Intent(this, RentevanUI.class);
				startActivity(i);
				finish();
			// back key goes to the main screen
			return true;
		}
		return super.onKeyDown(keyCode, evt);
	}

	@Override
	protected void onDestroy() {
		// The static fields outlive the activity, so they are reset here to keep the next
		// dashboard from inheriting this selection or fragment.
		position = -1;
		fragment = null;

		super.onDestroy();
	}

	/**
	 * Replaces the detail area with a new fragment for the row. Unlike showDetails it also handles
	 * MALAPPSPRIVACYDASHBOARD, which in this file is reached only from onActivityResult. Any other
	 * value changes nothing.
	 */
	private void showfragment(int position) {
		FragmentManager fragmentManager;
		FragmentTransaction fragmentTransaction;
		switch (position) {

		case SCANDEVICE:
			fragmentManager = getFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			ScanDevice scanDevice = new ScanDevice();
			fragmentTransaction.replace(R.id.details, scanDevice);
			fragmentTransaction.commit();
			break;

		case PRIVACYLEAKS:
			fragmentManager = getFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			PrivacyLeaksFragment privacyleaks = new PrivacyLeaksFragment();
			fragmentTransaction.replace(R.id.details, privacyleaks);
			fragmentTransaction.commit();
			break;

		case APPGRADES:
			fragmentManager = getFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			AppGradesFragment appGrades = new AppGradesFragment();
			fragmentTransaction.replace(R.id.details, appGrades);
			fragmentTransaction.commit();

			break;

			case MALAPPSPRIVACYDASHBOARD:
				fragmentManager = getFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				MalAppsAppGradesFragment malapp = new MalAppsAppGradesFragment();
				fragmentTransaction.replace(R.id.details, malapp);
				fragmentTransaction.commit();

				break;

		default:

		}

	}

	/**
	 * Caches the row image and arrow views in the row view's tag, so recycled rows need no second
	 * findViewById.
	 */
	static class ViewHolder {
		ImageView image;
		ImageView arrow;
	}

	public static class DashBoardFragment extends ListFragment {
		int mCurCheckPosition = 0;
		RentevanAdapter adapter;

		public DashBoardFragment() {
			fragment = this;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The adapter is built once per fragment instance. It takes selectedpos from the
			// static position, so a row opened through the INDEX extra shows as selected.
			if (adapter == null) {
				adapter = new RentevanAdapter(getActivity(), list);
				adapter.selectedpos = position;
				setListAdapter(adapter);
			}
			getListView().setItemsCanFocus(false);
			getListView().setFocusable(false);
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (adapter != null) {
						// Dialog rows open another activity and leave the selection as it is.
						// Heading rows are disabled through isEnabled. Every other row becomes the
						// selected row and fills the detail area.
						int type = adapter.getItemViewType(position);
						if (type == RentevanAdapter.TYPE_SUB_MENU_DIALOG) {
							if (position == CURRENTTHREATSTATUS) {
								Intent intent = new Intent(getActivity(),  CurrentThreatStatus.class);
								// Started through the activity, not the fragment, so the result
								// arrives in Dashboard.onActivityResult.
								getActivity().startActivityForResult(intent, REQUESTCURRENTTHREATSTATUS);

							}
                            else if (position == SCHDULESCAN) {
                                Intent intent = new Intent(getActivity(),  SchdeuleScanTablet.class);
                                startActivity(intent);

                            } else if (position == SECURESURFING) {
								Intent intent = new Intent(
										getActivity(), SecureSurfing.class);
								startActivity(intent);
							}
						} else {
							// The view type depends on selectedpos, so the list is redrawn to move
							// the selected look to the clicked row.
							adapter.selectedpos = position;
							adapter.notifyDataSetChanged();
							showDetails(position);
						}
					}
				}
			});

		}

		/**
		 * Marks the row as checked and replaces the detail fragment. It handles only SCANDEVICE,
		 * PRIVACYLEAKS and APPGRADES; other indexes just record and check the row.
		 */
		void showDetails(int index) {
			mCurCheckPosition = index;
			getListView().setItemChecked(index, true);
			FragmentManager fragmentManager;
			FragmentTransaction fragmentTransaction;
			switch (mCurCheckPosition) {

			case SCANDEVICE:
				fragmentManager = getFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				ScanDevice scanDevice = new ScanDevice();
				fragmentTransaction.replace(R.id.details, scanDevice);
				fragmentTransaction.commit();
				break;

			case PRIVACYLEAKS:
				fragmentManager = getFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				PrivacyLeaksFragment privacyleaks = new PrivacyLeaksFragment();
				fragmentTransaction.replace(R.id.details, privacyleaks);
				fragmentTransaction.commit();
				break;

			case APPGRADES:
				fragmentManager = getFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				AppGradesFragment appGrades = new AppGradesFragment();
				fragmentTransaction.replace(R.id.details, appGrades);
				fragmentTransaction.commit();

				break;

			default:

			}
		}

	}

	/**
	 * Supplies one image row per entry of list and gives each row a view type from its position.
	 */
	static class RentevanAdapter extends BaseAdapter {
		int[] list;

		/**
		 * Position of the selected row, or -1 when no row is selected.
		 */
		public int selectedpos = -1;
		private static final int TYPE_MENU = 1;
		private static final int TYPE_SUB_MENU_SELECTED = 2;
		private static final int TYPE_SUB_MENU_DIALOG = 3;
		
		private static final int TYPE_SUB_MENU = 0;
		/**
		 * The type values 0 to 3 must stay below this count, because the list uses it to size its
		 * pools of recycled views.
		 */
		private static final int TYPE_MAX_COUNT = 4;

		private LayoutInflater mInflater = null;

		public RentevanAdapter(Context context, int[] list) {
			this.list = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Headings (CLOUDANTIVIRUS 0, PRIVACYDASHBOARD 4, SECURESURFINGHEADING 7) are
			// disabled; all other rows can be clicked.
			if (position != CLOUDANTIVIRUS & position != PRIVACYDASHBOARD & position != SECURESURFINGHEADING) {
				return true;
			}
			return false;
		}
		 @Override
	        public int getViewTypeCount() {
	            return TYPE_MAX_COUNT;
	        }

		@Override
		public int getItemViewType(int position) {

			// Headings are checked first, then dialog rows, then the selection. So if selectedpos
			// were 2 (SCHDULESCAN), row 2 would still return TYPE_SUB_MENU_DIALOG and never the
			// selected type.
			if (position == CLOUDANTIVIRUS || position == PRIVACYDASHBOARD || position == SECURESURFINGHEADING) {
				return TYPE_MENU;
			} else if (position == SCHDULESCAN || position == CURRENTTHREATSTATUS || position == SECURESURFING) {
				return TYPE_SUB_MENU_DIALOG;
			}  else if (position == selectedpos) {
				return TYPE_SUB_MENU_SELECTED;
			}
			return TYPE_SUB_MENU;

		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			int type = getItemViewType(position);
			View view = null;
			// A position past the end of list yields a null view.
			if (position < list.length) {

				// The list hands back only a recycled view of the same view type, so the holder in
				// its tag matches the layout chosen for that type.
				if (convertView == null) {
					if (mInflater != null) {
						holder = new ViewHolder();
						switch (type) {

						case TYPE_SUB_MENU:
							convertView = mInflater.inflate(
									R.layout.menusubitem, null);
							holder.image = (ImageView) convertView
									.findViewById(R.id.item1);
							holder.arrow = (ImageView) convertView
									.findViewById(R.id.indicator);
							convertView.setTag(holder);
							break;
						case TYPE_MENU:
							convertView = mInflater.inflate(R.layout.menuitem,
									null);
							holder.image = (ImageView) convertView
									.findViewById(R.id.item);
							holder.arrow = (ImageView) convertView
									.findViewById(R.id.indicator);
							convertView.setTag(holder);
							break;
						case TYPE_SUB_MENU_SELECTED:
							convertView = mInflater.inflate(
									R.layout.menusubitem, null);
							holder.image = (ImageView) convertView
									.findViewById(R.id.item1);
							holder.arrow = (ImageView) convertView
									.findViewById(R.id.indicator);
							convertView.setTag(holder);
							break;

						case TYPE_SUB_MENU_DIALOG:
							convertView = mInflater.inflate(
									R.layout.menusubitem, null);
							holder.image = (ImageView) convertView
									.findViewById(R.id.item1);
							holder.arrow = (ImageView) convertView
									.findViewById(R.id.indicator);
							convertView.setTag(holder);
							break;

						}
					} else {
						// Without an inflater no view can be built, so null is returned.
						return view;
					}
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Only the selected type changes the arrow's visibility; headings are additionally
				// made non-interactive.
				switch (type) {
				case TYPE_SUB_MENU_SELECTED:
					holder.arrow.setVisibility(View.VISIBLE);
					break;

				case TYPE_MENU:
					convertView.setEnabled(false);
					convertView.setClickable(false);
					convertView.setFocusable(false);
					convertView.setFocusableInTouchMode(false);
					break;
				default:


				}

				holder.image.setImageResource(list[position]);
				view = convertView;
			}
			return view;
		}


	}
	 /**
	  * A missing "current_threat_status" extra (-1) changes nothing. MALAPPSTHREAT_STATUS shows
	  * the mal-apps fragment, and every other value shows app grades.
	  */
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == RESULT_OK) {
				if (requestCode == REQUESTCURRENTTHREATSTATUS) {
					int value = data.getIntExtra("current_threat_status", -1);
					if (value != -1) {
						if(value == CurrentThreatStatus.MALAPPSTHREAT_STATUS) { //Mal app
							showfragment(MALAPPSPRIVACYDASHBOARD);
						} else {
							showfragment(APPGRADES); //NON mal app
						}
					}
				}
			}

		}

 }
