package com.rentevan.baseproject.util.httputil.httpparser;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Maps an "input" element; the result field it carries is read from its "value" attribute.
 */
@Root(name = "input")
public class InputTag {
	/**
	 * The Simple XML reader fills this from the attribute, so no setter is needed.
	 */
	@Attribute(name = "value")
	private String value;

	public String getValue() {
		return value;
	}
}
