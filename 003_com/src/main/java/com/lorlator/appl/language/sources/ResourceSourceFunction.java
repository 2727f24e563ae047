/*
 * Opens a classpath resource as an XML transform source; Class.getResourceAsStream resolves the
 * name relative to this class's package unless it starts with a slash.
 */
package com.lorlator.appl.language.sources;

import com.google.common.base.Function;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

class ResourceSourceFunction implements Function<String, Source> {

	final SourceOwner owner;
	
	ResourceSourceFunction(final SourceOwner owner) {
		this.owner = owner;
	}
	
	@Override
	public Source apply(String input) {
		return new StreamSource(getClass().getResourceAsStream(input));
	}
	
}
