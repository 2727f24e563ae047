/*
 * Exposes one cache path as network content. Writing it streams that path's bytes from the
 * CacheStore into the given stream, and its content type is always the default type from
 * ContentTypes2.
 */
package com.lorlator.cache;

import com.lorlator.net.Content;
import com.lorlator.net.ContentTypes2;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.internet.ContentType;

class CacheContentPart extends Content {
	final String path;
	final CacheStore cache;

	CacheContentPart(CacheStore cache, String path) {
		this.cache = cache;
		this.path = path;
	}

	@Override
	public final ContentType getContentType() {
		return ContentTypes2.defaultType();
	}

	@Override
	public final void writeTo(OutputStream os) throws IOException {
		cache.writeTo(path, os);
	}
}
