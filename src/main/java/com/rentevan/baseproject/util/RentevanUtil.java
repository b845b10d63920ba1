/*
 * Builds HTML strings for the terms-of-use, about, help and spam-defense texts by wrapping
 * localized string resources in fixed tags. Every builder fetches text through context.getString
 * and appends fragments in a set order, so the displayed order is the order of the append calls.
 * Resource text is inserted as is, so any markup it contains becomes part of the output. The help
 * builder takes a flag that removes two topics from both its index and its body.
 */
package com.rentevan.baseproject.util;

import android.content.Context;

import com.rentevan.baseproject.R;

public class RentevanUtil {

	/**
	 * Same as getString further down with the arguments swapped; both only read one resource.
	 */
	public static String getstring(int resid, Context context) {
		return context.getString(resid);
	}

	/**
	 * Wraps one resource as an h7 span followed by a line break; the terms and help builders use
	 * it for body lines.
	 */
	public static String getHtmlString(Context context, int str) {
		return ("<h7 >" + "<span >" + getstring(str, context) + "</span>"
				+ "</h7>" + "<br/>");
	}

	/**
	 * Emits an underlined h6 title ending in a colon, then terms_of_use_h1 through h20 in numeric
	 * order, each as one getHtmlString line.
	 */
	public static String termsofuse(Context context) {
		String msg = "";
		msg += "<h6 >" + "<u>" + "<span >"
				+ getstring(R.string.terms_of_use_title, context)
				+ ":</span>" + "</u>" + "</h6>";
		msg += getHtmlString(context, R.string.terms_of_use_h1);
		msg += getHtmlString(context, R.string.terms_of_use_h2);
		msg += getHtmlString(context, R.string.terms_of_use_h3);
		msg += getHtmlString(context, R.string.terms_of_use_h4);
		msg += getHtmlString(context, R.string.terms_of_use_h5);
		msg += getHtmlString(context, R.string.terms_of_use_h6);
		msg += getHtmlString(context, R.string.terms_of_use_h7);
		msg += getHtmlString(context, R.string.terms_of_use_h8);
		msg += getHtmlString(context, R.string.terms_of_use_h9);
		msg += getHtmlString(context, R.string.terms_of_use_h10);
		msg += getHtmlString(context, R.string.terms_of_use_h11);
		msg += getHtmlString(context, R.string.terms_of_use_h12);
		msg += getHtmlString(context, R.string.terms_of_use_h13);
		msg += getHtmlString(context, R.string.terms_of_use_h14);
		msg += getHtmlString(context, R.string.terms_of_use_h15);
		msg += getHtmlString(context, R.string.terms_of_use_h16);
		msg += getHtmlString(context, R.string.terms_of_use_h17);
		msg += getHtmlString(context, R.string.terms_of_use_h18);
		msg += getHtmlString(context, R.string.terms_of_use_h19);
		msg += getHtmlString(context, R.string.terms_of_use_h20);
		return msg;
	}

	/**
	 * Order: a bold underlined msg7 heading, msg1, then msg12 to msg14 each followed by a blank
	 * line, a bold msg5 heading over msg6 and msg8 to msg11 one per line with a blank line after
	 * msg11, and msg2 last with no trailing break.
	 */
	public static String generateabout(Context context) {
		String about = "";

		about += "<b>" + "<u>" + getstring(R.string.about_dialog_msg7, context)
				+ "</u>" + "</b>" + "<br />";

		about += getstring(R.string.about_dialog_msg1, context) + "<br /><br />";
		
		about += getstring(R.string.about_dialog_msg12, context) + "<br />" + "<br />";
		about += getstring(R.string.about_dialog_msg13, context) + "<br />" + "<br />";
		about += getstring(R.string.about_dialog_msg14, context) + "<br />" + "<br />";


		
		about += "<b>" + getstring(R.string.about_dialog_msg5, context)
				+ "</b>" + "<br />";
		
		about += getstring(R.string.about_dialog_msg6, context) + "<br />";
		about += getstring(R.string.about_dialog_msg8, context) + "<br />";
		about += getstring(R.string.about_dialog_msg9, context) + "<br />";
		about += getstring(R.string.about_dialog_msg10, context) + "<br />";
		about += getstring(R.string.about_dialog_msg11, context) + "<br />"+ "<br />";

		about += getstring(R.string.about_dialog_msg2, context);
		return about;
	}

	/**
	 * Lays out a help title, an intro line, an index of topic names, one section per topic, and a
	 * closing line. With typeTab true the index and body hold topics f1 to f5; with false they
	 * also hold f6 and f7.
	 */
	public static String gethelp(Context context,boolean typeTab) {
		// A StringBuilder gathers the many fragments here, unlike the += concatenation the other
		// builders use.
		StringBuilder build = new StringBuilder();
		build.append("<u>" + "<h6 >" + "<span >"
				+ getstring(R.string.help_title, context) + ":</span>"
				+ "</h6>" + "</u>");
		build.append(getHtmlString(context, R.string.help_h));
		build.append("<p >" + "<b>" + "<u>" + "<span>"
				+ getstring(R.string.help_f, context) + ":</span>"
				+ "</u>" + "</b>" + "</p>");
		// Index entries: each topic name in its own bold underlined paragraph, prefixed with a
		// dash and without the colon that the section headings carry.
		build.append("<p >" + "<b>"
				+ "<u>"
				+ "<span>"
				+ "-"
				+ getstring(R.string.help_f1, context)
				+ "</span>"
				+ "</u>" + "</b>" + "</p>");
		build.append("<p >" + "<b>"
				+ "<u>"
				+ "<span>"
				+ "-"
				+ getstring(R.string.help_f2, context)
				+ "</span>"
				+ "</u>" + "</b>" + "</p>");
		build.append("<p >" + "<b>"
				+ "<u>"
				+ "<span>"
				+ "-"
				+ getstring(R.string.help_f3, context)
				+ "</span>"
				+ "</u>" + "</b>" + "</p>");
		build.append("<p >" + "<b>"
				+ "<u>"
				+ "<span>"
				+ "-"
				+ getstring(R.string.help_f4, context)
				+ "</span>"
				+ "</u>" + "</b>" + "</p>");
		build.append("<p >" + "<b>"
				+ "<u>"
				+ "<span>"
				+ "-"
				+ getstring(R.string.help_f5, context)
				+ "</span>"
				+ "</u>" + "</b>" + "</p>");
		// The first of two typeTab checks; the second, after section f5, must stay in step so the
		// index and body list the same topics.
		if(!typeTab){
		build.append("<p >" + "<b>"
				+ "<u>"
				+ "<span>"
				+ "-"
				+ getstring(R.string.help_f6, context)
				+ "</span>"
				+ "</u>" + "</b>" + "</p>");
		
		build.append("<p >" + "<b>"
				+ "<u>"
				+ "<span>"
				+ "-"
				+ getstring(R.string.help_f7, context)
				+ "</span>"
				+ "</u>" + "</b>" + "</p>");
		}
		
		// Body starts here: each section heading repeats an index name with a trailing colon,
		// followed by bullet lines.
		build.append("<p >"
						+ "<b>"
						+ "<u>"
						+ "<span>"
						+ getstring(R.string.help_f1, context)
						+ ":</span>" + "</u>" + "</b>" + "</p>");
		// Bullet line: the same h7 span and break as getHtmlString, with a leading middle dot.
		build.append("<h7 >" + "<span>" + "·"
				+ getstring(R.string.help_h11, context) + "</span>"
				+ "</h7>" + "<br/>");
		build.append("<h7 >" + "<span>" + "·"
				+ getstring(R.string.help_h12, context) + "</span>"
				+ "</h7>" + "<br/>");

		build.append("<p >" + "<b>" + "<u>" + "<span>"
				+ getstring(R.string.help_f2, context) + ":</span>" + "</u>"
				+ "</b>" + "</p>");
		build.append("<h7 >" + "<span>" + "·"
				+ getstring(R.string.help_h21, context) + "</span>"
				+ "</h7>" + "<br/>");
		build.append("<h7 >" + "<span>" + "·"
				+ getstring(R.string.help_h22, context) + "</span>"
				+ "</h7>" + "<br/>");
		build.append("<h7 >" + "<span>" + "·"
				+ getstring(R.string.help_h23, context) + "</span>"
				+ "</h7>" + "<br/>");

		build.append("<p >" + "<b>" + "<u>" + "<span>"
				+ getstring(R.string.help_f3, context) + ":</span>" + "</u>"
				+ "</b>" + "</p>");
		build.append("<h7 >" + "<span>" + "·"
				+ getstring(R.string.help_h31, context) + "</span>"
				+ "</h7>" + "<br/>");
		build.append("<h7 >" + "<span>" + "·"
				+ getstring(R.string.help_h32, context) + "</span>"
				+ "</h7>" + "<br/>");
		build.append("<h7 >" + "<span>" + "·"
				+ getstring(R.string.help_h33, context) + "</span>"
				+ "</h7>" + "<br/>");
		build.append("<h7 >" + "<span>" + "·"
				+ getstring(R.string.help_h34, context) + "</span>"
				+ "</h7>" + "<br/>");
		build.append("<h7 >" + "<span>" + "·"
				+ getstring(R.string.help_h35, context) + "</span>"
				+ "</h7>" + "<br/>");
		// Rank lines pair fixed, untranslated labels with resources: A with h36, B with h37, C
		// with h38, D with h39 and F with h30.
		build.append("<h7 >" + "<span >"
				+ "·"
				+ "<b>Rank A</b> - "
				+ getstring(R.string.help_h36, context) + "</span>"
				+ "</h7>" + "<br/>");
		build.append("<h7 >" + "<span >"
				+ "·"
				+ "<b>Rank B</b> - "
				+ getstring(R.string.help_h37, context) + "</span>"
				+ "</h7>" + "<br/>");
		build.append("<h7 >" + "<span >"
				+ "·"
				+ "<b>Rank C</b> - "
				+ getstring(R.string.help_h38, context) + "</span>"
				+ "</h7>" + "<br/>");
		build.append("<h7 >" + "<span >"
				+ "·"
				+ "<b>Rank D</b> - "
				+ getstring(R.string.help_h39, context) + "</span>"
				+ "</h7>" + "<br/>");
		build.append("<h7 >" + "<span >"
				+ "·"
				+ "<b>Rank F</b> - "
				+ getstring(R.string.help_h30, context) + "</span>"
				+ "</h7>" + "<br/>");

		build.append("<p >" + "<b>" + "<u>" + "<span>"
				+ getstring(R.string.help_f4, context) + ":</span>" + "</u>"
				+ "</b>" + "</p>");
		build.append("<h7 >" + "<span>" + "·"
				+ getstring(R.string.help_h41, context) + "</span>"
				+ "</h7>" + "<br/>");
		build.append("<h7 >" + "<span>" + "·"
				+ getstring(R.string.help_h42, context) + "</span>"
				+ "</h7>" + "<br/>");
		build.append("<h7 >" + "<span>" + "·"
				+ getstring(R.string.help_h43, context) + "</span>"
				+ "</h7>" + "<br/>");

		
		build.append("<p >" + "<b>" + "<u>" + "<span>"
				+ getstring(R.string.help_f5, context) + ":</span>" + "</u>"
				+ "</b>" + "</p>");
		// Section f5 holds a single bullet.
		build.append("<h7 >" + "<span>" + "·"
				+ getstring(R.string.help_h51, context) + "</span>"
				+ "</h7>" + "<br/>");
		
		if(!typeTab){
		
			// Sections f6 and f7 appear only when typeTab is false, matching the index entries
			// added above.
			build.append("<p >" + "<b>" + "<u>" + "<span>"
					+ getstring(R.string.help_f6, context) + ":</span>" + "</u>"
					+ "</b>" + "</p>");
			build.append("<h7 >" + "<span>" + "·"
					+ getstring(R.string.help_h61, context) + "</span>"
					+ "</h7>" + "<br/>");
			build.append("<h7 >" + "<span>" + "·"
					+ getstring(R.string.help_h62, context) + "</span>"
					+ "</h7>" + "<br/>");
			
			build.append("<p >" + "<b>" + "<u>" + "<span>"
					+ getstring(R.string.help_f7, context) + ":</span>" + "</u>"
					+ "</b>" + "</p>");
			build.append("<h7 >" + "<span>" + "·"
					+ getstring(R.string.help_h71, context) + "</span>"
					+ "</h7>" + "<br/>");
		}
		
		
		// The closing text follows one line break and is not wrapped in any tag.
		build.append("<br/>" + getstring(R.string.help_h7, context));
		return build.toString();
	}

	/**
	 * Reads one string resource; the spam-defense builder uses this form.
	 */
	public static String getString(Context context, int id) {
		return context.getString(id);
	}

	/**
	 * Builds h7 and h6 blocks alternating from msg1 to msg5, then four dash-prefixed lines that
	 * each pair a bold term with its explanation.
	 */
	public static String getspamdefensemsg(Context context) {
		String message = "";
		message += "<h7 >" + "<span >"
				+ getString(context, R.string.spamdefense_msg1)
				+ "</span>" + "</h7>" + "<br/>";
		message += "<h6 >" + "<span >"
				+ getString(context, R.string.spamdefense_msg2) + "</span>"
				+ "</h6>";
		message += "<h7 >" + "<span >"
				+ getString(context, R.string.spamdefense_msg3) + "</span>"
				+ "</h7>" + "<br/>";
		message += "<h6 >" + "<span >"
				+ getString(context, R.string.spamdefense_msg4) + "</span>"
				+ "</h6>";
		message += "<h7 >" + "<span >"
				+ getString(context, R.string.spamdefense_msg5) + "</span>"
				+ "</h7>" + "<br/>";

		// Pairs: msg6 with msg7, msg8 with msg9, msg10 with msg11, msg12 with msg13; the term is
		// bold and the explanation follows after " -".
		message += "<h7 >" + "<span >" + "-" + "<b>"
				+ getString(context, R.string.spamdefense_msg6) + "</b>" + " -"
				+ getString(context, R.string.spamdefense_msg7) + "</span>"
				+ "</h7>" + "<br/>";

		message += "<h7 >" + "<span >" + "-" + "<b>"
				+ getString(context, R.string.spamdefense_msg8) + "</b>" + " -"
				+ getString(context, R.string.spamdefense_msg9) + "</span>"
				+ "</h7>" + "<br/>";
		message += "<h7 >" + "<span >" + "-" + "<b>"
				+ getString(context, R.string.spamdefense_msg10) + "</b>"
				+ " -" + getString(context, R.string.spamdefense_msg11)
				+ "</span>" + "</h7>" + "<br/>";

		message += "<h7 >" + "<span >" + "-" + "<b>"
				+ getString(context, R.string.spamdefense_msg12) + "</b>"
				+ " -" + getString(context, R.string.spamdefense_msg13)
				+ "</span>" + "</h7>" + "<br/>";

		return message;

	}
}
