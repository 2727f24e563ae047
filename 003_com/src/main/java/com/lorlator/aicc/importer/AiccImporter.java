/*
 * Pairs a file set with its charset. build parses the course and wraps the result in a
 * CourseBuilder.
 */
package com.lorlator.aicc.importer;

import com.lorlator.appl.course.completion.ContentPathBuilder;

import java.nio.charset.Charset;

/**
 * Builds the course content from an AICC course.
 */
public final class AiccImporter {


	public final AiccFileSet source ;
	public final Charset charset ;
	public AiccImporter(AiccFileSet source, Charset charset) {
		super();
		this.source = source ;
		this.charset = charset;
	}

	public ContentPathBuilder build() throws ObjectiveException, FormatException {

		// The charset's canonical name goes along with the parsed course.
		return new CourseBuilder(source.load(charset), charset.name());

	}
}
