package com.rentevan.baseproject.util.httputil.httpparser;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Class <code>BodyTag</code> is a data object for the body of a web page.
 * 
 */

@Root(name = "body")
public class BodyTag {

	/**
	 * Inline lists collect repeated sibling elements directly under body; missing ones leave the
	 * list null.
	 */
	@ElementList(inline = true, required = false)
	private List<BTag> b;

	@ElementList(inline = true, required = false)
	private List<BrTag> br;

	public List<InputTag> getInputTagList() {
		return input;
	}

	public List<BTag> getbtag() {
		return b;
	}

	public List<BrTag> getbrtag() {
		return br;
	}

	/**
	 * Required unlike b and br, so a body with no input element fails the whole read.
	 */
	@ElementList(inline = true)
	private List<InputTag> input;
}
