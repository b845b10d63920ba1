/*
 * Shows one rank image picked from a numeric privacy ranking, and turns the same ranking into a
 * letter-grade code. The constructor inflates the rank layout and keeps its image view. setRanking
 * and setRankingbars then repaint that view using the same 20-point bands, with icon and bar
 * drawables respectively. getApptype is static and needs no view.
 */
package com.quavitra.rentevan.av.privacydashboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavitra.rentevan.av.R;

public class PrivacyRankingProgressBar extends LinearLayout {
	/**
	 * Grade codes run from A = 1 for the highest band down to F = 5 for the lowest band (0 to 19);
	 * getApptype returns them.
	 */
	public static final int A = 1;
	public static final int B = 2;
	public static final int C = 3;
	public static final int D = 4;
	public static final int F = 5;
	private ImageView imageOne;
	/**
	 * Sentinel for "no rank yet": both setters leave the current image untouched for it, and
	 * getApptype returns -1.
	 */
	public static int DEFAULT_RANK = -2;

	public PrivacyRankingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		prepareLayout(context);
	}

	/**
	 * Inflates the layout and adds it to the parent view
	 * 
	 * @param context
	 */
	private void prepareLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.privacydashboard_privacylistitem_rank, null);
		addView(view);
		// getting imageview handle to change rank state
		imageOne = (ImageView) view.findViewById(R.id.imgOne);

	}

	/**
	 * Bands are inverted relative to the level number: 0 to 19 shows level4, 20 to 39 level3, 40
	 * to 59 level2 and 60 to 79 level1, so 65 shows level1.
	 */
	public void setRanking(int ranking) {
		/**
		 * Not updating if rank is -1 or the default rank
		 */
		if (ranking == DEFAULT_RANK || ranking == -1)
			return;
		if (ranking >= 0 && ranking <= 19)
			imageOne.setImageResource(R.drawable.level4);
		else if (ranking >= 20 && ranking <= 39)
			imageOne.setImageResource(R.drawable.level3);
		else if (ranking >= 40 && ranking <= 59)
			imageOne.setImageResource(R.drawable.level2);
		else if (ranking >= 60 && ranking <= 79)
			imageOne.setImageResource(R.drawable.level1);
		else if (ranking == DEFAULT_RANK)
			;
		else if (ranking >= 80 || ranking <= 100)
			imageOne.setImageResource(R.drawable.level0);
	}

	/**
	 * Same band rules as setRanking but with the bar drawables; for example, 30 shows level3bar.
	 */
	public void setRankingbars(int ranking) {
		/**
		 * Not updating if rank is -1 or the default rank
		 */
		if (ranking == DEFAULT_RANK || ranking == -1)
			return;
		if (ranking >= 0 && ranking <= 19)
			imageOne.setImageResource(R.drawable.level4bar);
		else if (ranking >= 20 && ranking <= 39)
			imageOne.setImageResource(R.drawable.level3bar);
		else if (ranking >= 40 && ranking <= 59)
			imageOne.setImageResource(R.drawable.level2bar);
		else if (ranking >= 60 && ranking <= 79)
			imageOne.setImageResource(R.drawable.level1bar);
		else if (ranking == DEFAULT_RANK)
			;
		else if (ranking >= 80 || ranking <= 100)
			imageOne.setImageResource(R.drawable.level0bar);
	}

	/**
	 * Maps 0 to 19 to F, 20 to 39 to D, 40 to 59 to C, 60 to 79 to B and 80 to 100 to A. For
	 * example, 45 gives C (3), 85 gives A (1), and DEFAULT_RANK, 150 or -5 keep the initial -1.
	 */
	public static int getApptype(int ranking) {
		int apptype = -1;
		if (ranking >= 0 && ranking <= 19)
			apptype = F;
		else if (ranking >= 20 && ranking <= 39)
			apptype = D;
		else if (ranking >= 40 && ranking <= 59)
			apptype = C;
		else if (ranking >= 60 && ranking <= 79)
			apptype = B;
		else if (ranking == DEFAULT_RANK)
			;
		else if (ranking >= 80 && ranking <= 100)
			apptype = A;

		return apptype;
	}
}
