/*
 * Root of a parsed page for Simple XML: a required body and an optional head.
 */
package com.rentevan.baseproject.util.httputil.httpparser;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "html")
public class HtmlTag {


	 
	/**
	 * A document without body fails the read.
	 */
	@Element
	private BodyTag body;

	 
	@Element(required = false)
	private HeadTag  head;
 

	public BodyTag getBody() {
		return body;
	}

	public HeadTag getHead() {
		return head;
	}
}
