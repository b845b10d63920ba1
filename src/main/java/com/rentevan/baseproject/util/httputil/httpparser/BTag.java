package com.rentevan.baseproject.util.httputil.httpparser;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps a "b" element; its optional child "b" text is exposed through getbtag.
 */
@Root(name = "b")
public class BTag {

	
	public String getbtag() {
		return b;
	}

	@Element(required = false)
	private String b;
}
