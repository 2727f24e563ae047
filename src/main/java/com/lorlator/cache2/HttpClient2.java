package com.lorlator.cache2;

import com.lorlator.appl.esignature.ESignature;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.DataFormat;
import com.lorlator.dataload.loaders.DataLoadRequest;
import com.lorlator.net.Content;
import com.lorlator.net.ContentTypes2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.internet.ContentType;

/**
 * The client of the report and data-load engine: it runs a data load request with the loader that
 * the request's definition creates, signed with the signature given, and answers the data of the
 * request's source in the request's format.
 */
public class HttpClient2 {

	private final ContextManager context;

	/** The id of the user the loads of this client are signed by. */
	public final String config;

	public HttpClient2(ContextManager context, String config) {
		this.context = context;
		this.config = config;
	}

	/**
	 * Runs the request and answers its body.
	 */
	public RenderResult execute(DataLoadRequest request, ESignature signature) {
		request.createLoader(context, request.getLabel(), signature);
		// The body keeps the request and reads its format and source only when written, not now.
		return new RenderResult(new SourceContent(request));
	}

	/**
	 * Runs the request for its load alone.
	 */
	public void load(DataLoadRequest request, ESignature signature) {
		// The same run as execute; the body it answers is dropped.
		execute(request, signature);
	}

	/**
	 * Runs the request handed in.
	 */
	public void submit(DataLoadRequest request, ESignature signature) {
		// The same run as execute; the body it answers is dropped.
		execute(request, signature);
	}

	/**
	 * The data of a request's source, typed by the request's format; nothing for the null format.
	 */
	private static final class SourceContent extends Content {

		private final DataLoadRequest request;

		SourceContent(DataLoadRequest request) {
			this.request = request;
		}

		@Override
		public ContentType getContentType() {
			// Every format but XML, NULL included, is typed as plain text.
			return request.getFormat() == DataFormat.XML ? ContentTypes2.xml() : ContentTypes2.plainText();
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			// A NULL format, a missing source or a missing stream writes nothing and leaves the
			// output empty.
			if (request.getFormat() == DataFormat.NULL || request.source == null || request.source.stream == null) {
				return;
			}
			InputStream in = request.source.stream;
			byte[] buffer = new byte[8192];
			// Copies until the end of the stream. The stream is not closed here, so a second write
			// continues where the first stopped.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}
	}
}
