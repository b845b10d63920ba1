/*
 * Holds the value of a title attribute read by Simple XML, returned by getValue.
 */
package com.rentevan.baseproject.util.httputil.httpparser;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element
public class TitleTag {
	@Attribute(name = "title")
	private String title;

	public String getValue() {
		return title;
	}
}
