package com.lorlator.xml;

import com.lorlator.net.NetResponse;

import java.io.IOException;

import org.w3c.dom.Document;

/**
 * Turns a parsed XML document into the response a loader gives back.
 */
public interface DocumentMapper {

	/**
	 * Declared with IOException so mappers can report failures as I/O errors.
	 */
	NetResponse map(Document document) throws IOException;
}
