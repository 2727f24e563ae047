package com.lorlator.net;

import com.lorlator.resource.InputContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads a resource into a response: from an address, a file, a stream or an input context.
 * Subclasses say how a stream and a context are read; an address or a file is opened and its
 * stream read.
 */
public abstract class AbstractLoader {

	protected abstract NetResponse readStream(InputStream stream) throws IOException;

	protected abstract NetResponse readContext(InputContext context) throws IOException;

	/**
	 * The stream is closed once readStream returns, so the response must hold what it needs, not
	 * the stream.
	 */
	public NetResponse load(URL url) throws IOException {
		try (InputStream stream = url.openStream()) {
			return readStream(stream);
		}
	}

	public void loadFile(File file) throws IOException {
		// FileNotFoundException if the file can't be opened.
		try (InputStream stream = new FileInputStream(file)) {
			readStream(stream);
		}
	}
}
