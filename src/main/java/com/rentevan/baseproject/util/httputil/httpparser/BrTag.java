/*
 * Maps a "br" element; getbrtag returns its optional child "br" text.
 */
package com.rentevan.baseproject.util.httputil.httpparser;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "br")
public class BrTag {

	public String getbrtag() {
		return br;
	}

	@Element(required = false)
	private String br;
}
