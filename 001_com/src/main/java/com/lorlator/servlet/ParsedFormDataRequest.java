package com.lorlator.servlet;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * This class will allow for the parsing of multipart form-data fields within the 
 * corresponding {@link HttpServletRequest} triggered by the {@link HttpServlet} 
 * which receives the request
 */
public class ParsedFormDataRequest {

	public final HttpServletRequest request;
	public final ImmutableMap<String, String[]> parameterMap;
	final ImmutableMap<String, Collection<FileItem>> fileMap;
	
	/**
	 * Public constructor for the {@link ParsedFormDataRequest} object, which holds the 
	 * parsed form-data fields and uploaded files of the associated 
	 * {@link HttpServletRequest}.
	 * 
	 * @param request
	 * @param parameterMap
	 * @param uploadedFileMap
	 */
	public ParsedFormDataRequest(
			final HttpServletRequest request,
			final ImmutableMap<String, String[]> parameterMap,
			final ImmutableMap<String, Collection<FileItem>> uploadedFileMap) {
		this.request = request;
		this.parameterMap = parameterMap;
		this.fileMap = uploadedFileMap;
	}

	/**
	 * Private method used to parse a multipart representation request in the case where {@link FileUpload}
	 * is actually being performed.
	 * @param factory
	 * @param request
	 * @return {@link ParsedFormDataRequest}
	 */
	private static ParsedFormDataRequest parseMultipart(
			final FileItemFactory factory,
			final HttpServletRequest request) {
		try {
			// The code below will parse the form representation submitted by the
			// client within the current request.
			ServletFileUpload upload = new ServletFileUpload(factory);
			List<FileItem> items = upload.parseRequest(request);

			// For each of the items within the identified request payload, we will
			// need to split out the corresponding files as objects.
			ImmutableListMultimap.Builder<String, String> parameterBuilder
					= ImmutableListMultimap.builder();
			ImmutableListMultimap.Builder<String, FileItem> fileBuilder
					= ImmutableListMultimap.builder();
			for (FileItem item : items) {
				String key;
				String value;

				key = item.getFieldName();
				if (item.isFormField()) {
					value = item.getString(StandardCharsets.UTF_8.name());
				} else {
					value = item.getName();
				}
				parameterBuilder.put(key, value);
				if (!item.isFormField()) {
					fileBuilder.put(item.getFieldName(), item);
				}
			}

			ImmutableMap.Builder<String, String[]> parameterMapBuilder = ImmutableMap.builder();
			for (Entry<String, Collection<String>> entry : parameterBuilder.build().
					asMap().entrySet()) {
				parameterMapBuilder.put(entry.getKey(), entry.getValue().toArray(new String[0]));
			}
			
			// Return the populated ParsedFormDataRequest object
			return new ParsedFormDataRequest(request,
					parameterMapBuilder.build(),
					fileBuilder.build().asMap());
		} catch (FileUploadException ex) {
			// The multipart request could not be parsed.
			throw new RuntimeException(ex);
		} catch (UnsupportedEncodingException exc) {
			// A form field could not be decoded as UTF-8.
			throw new RuntimeException(exc);
		}
	}

	/**
	 * Static method used to parse the form-data request received
	 * by the {@link HttpServlet} implementation.
	 * 
	 * @param factory
	 * @param request
	 * @return {@link ParsedFormDataRequest}
	 */
	static ParsedFormDataRequest parse(final FileItemFactory factory, final HttpServletRequest request) {
		if (ServletFileUpload.isMultipartContent(request)) {
			return parseMultipart(factory, request);
		}

		// Not multipart: re-decode the container's parameters as UTF-8, with no files.
		return new ParsedFormDataRequest(request,
				transcode(request.getParameterMap()),
				ImmutableMap.of());
	}

	/**
	 * Internal method used to transcode the form representation parameters received from 
	 * the client from ISO-8859-1 to UTF-8.
	 * @param parameterMap
	 * @return {@link ImmutableMap}
	 */
	private static ImmutableMap<String, String[]> transcode(
			final Map<?, ?> parameterMap) {
		ImmutableMap.Builder<String, String[]> builder = ImmutableMap.builder();
		for (Entry<?, ?> entry : parameterMap.entrySet()) {
			builder.put(new String(((String) entry.getKey()).getBytes(StandardCharsets.ISO_8859_1),
					StandardCharsets.UTF_8),
					transcode((String[]) entry.getValue()));
		}

		return builder.build();
	}

	/**
	 * Private method which re-decodes each value from ISO-8859-1 to UTF-8.
	 * @param s
	 * @return normalizedArray
	 */
	private static String[] transcode(final String[] s) {
		String[] normalizedArray = new String[s.length];
		for (int i = 0; i < s.length; i++) {
			normalizedArray[i] = new String(s[i].getBytes(StandardCharsets.ISO_8859_1),
					StandardCharsets.UTF_8);
		}

		return normalizedArray;
	}

	/**
	 * Public method used to get the serialized parameters contained within the original
	 * form-data representation request.
	 * 
	 * @return {@link String}
	 */
	public String getSerializedParameters() {
		StringBuilder builder = new StringBuilder();
		// Each entry is formatted with its key and its values joined by ';'.
		for (Entry<String, String[]> entry : parameterMap.entrySet()) {
			if (entry.getValue() != null) {
				builder.append(String.format(formatPattern,
						entry.getKey(),
						Joiner.on(';').join(entry.getValue())));
			}
		}
		return builder.toString();
	}

	// Format of each serialized parameter entry
	private final static String formatPattern = "";
	
	/**
	 * Returns the request body reader, or null if files were uploaded or the
	 * reader cannot be obtained.
	 */
	public Reader getBodyReader() {
		try {
			if ((fileMap == null) || fileMap.isEmpty()) {
				return request.getReader();
			}
		} catch (IOException ex) {
			// The reader is unavailable; fall through and return null.
		}
		return null;
	}
}
