package com.lorlator.net;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletRequest;

/**
 * What an endpoint answers a request with: the handler of the content the request brings, read
 * from the request itself or from a URL, each arriving as a file to process.
 */
public interface ActionResult {

	Content loadFromUrl(URL url) throws IOException;

	Content loadFromRequest(ServletRequest request) throws IOException;

	/**
	 * Declares no IOException, so implementations handle or wrap read failures themselves.
	 */
	void processFile(File file);
}
