package com.lorlator.mekp.common.messages;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.Properties;

/**
 * A response whose body is sent as files: the HTTP headers to set, then the streams of its parts,
 * handed out one after another until none is left.
 */
public class FileBasedResponseMessage extends ResponseMessage {

	/**
	 * Both fields are transient, so format() leaves the headers and streams out of the JSON.
	 */
	private final transient Properties headers = new Properties();

	private final transient LinkedList<InputStream> streams = new LinkedList<InputStream>();

	/** Header values: String, Long (a date) or Integer. */
	public Properties getHeaders() {
		return headers;
	}

	public void addStream(InputStream stream) {
		streams.add(stream);
	}

	/** The next part stream not yet handed out, or null when none is left. */
	public InputStream getStream() {
		// poll removes the stream it returns. Each stream is handed out once, in the order it was
		// added.
		return streams.poll();
	}
}
