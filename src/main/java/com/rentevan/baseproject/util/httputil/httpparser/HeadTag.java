package com.rentevan.baseproject.util.httputil.httpparser;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Holds the optional page title; getTitle returns the title text.
 */
@Root
public class HeadTag {

	@Element(name = "title", required = false)
	private String title;

	public String getTitle() {
		return title;
	}
}
