package com.lorlator.core;

import java.io.File;
import java.io.IOException;

/**
 * Where an uploaded file comes from; the handler takes the file it creates and deletes it after use.
 */
interface FileSource {

	/** Writes the content to a new local file and returns it. */
	File createFile() throws IOException;
}
