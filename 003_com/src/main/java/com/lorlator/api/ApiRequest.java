/*
 * Abstract base for an API call's inputs: the database connection, raw parameters, URI, secure
 * flag, path info, uploaded files and an optional body reader, all fixed at construction.
 * Subclasses call one of two constructors; the shorter passes a null reader, so no body is held.
 * getDateParameter and getBody turn the raw inputs into typed values, each reporting absence as
 * Optional.absent(). A static ViewContext array is shared by every request.
 */
package com.lorlator.api;

import com.google.common.base.Optional;
import com.lorlator.core.UserSession;
import com.lorlator.servlet.Servlets;
import com.lorlator.util.EKPDate;
import com.lorlator.view.ViewContext;

import java.io.BufferedReader;
import java.io.Reader;
import java.net.URI;
import java.sql.Connection;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.fileupload.FileItem;

public abstract class ApiRequest {
	
    /**
     * Database connection for the request.
     */
    public final Connection connection;
    
    /**
     * Request parameter values as key-value map.
     */
    public final Map<String, String[]> parameters;
    
    /**
     * Request URI.
     */
    public final URI uri;

    /**
     * Whether the request is secure.
     */
    public final boolean secure;

    /**
     * Path info of the request.
     */
    public final String pathInfo;
    
    /**
     * Uploaded file items.
     */
    protected final Map<String, Collection<FileItem>> fileItems;
    
    /**
     * Absent unless the seven-argument constructor receives a non-null reader; getBody reads this
     * reader to its end.
     */
    protected Optional<Reader> body = Optional.absent();
    
    @Getter
    @Setter
    private UserSession session;
    
    private static ViewContext[] views;
    
    static {
		// Runs once when the class loads, creating a two-slot array; setViews can replace it later
		// for all instances.
		if (ApiRequest.getViews() == null) {
			ApiRequest.setViews(new ViewContext[2]);
		}
	}
    
    protected ApiRequest(Connection connection, 
    		Map<String, String[]> parameters, 
    		URI uri, 
    		boolean secure, 
    		String pathInfo,
    		final Map<String, Collection<FileItem>> fileItems) {
		// The null reader makes body absent, so getBody returns absent for such requests.
		this(connection, parameters, uri, secure, pathInfo, fileItems, null);
	}
    
    protected ApiRequest(final Connection connection, 
    		final Map<String, String[]> parameters, 
    		final URI uri, 
    		final boolean secure, 
    		final String pathInfo,
    		final Map<String, Collection<FileItem>> fileItems,
    		final Reader reader) {
		this.connection = connection;
		this.parameters = parameters;
		this.uri = uri;
		this.secure = secure;
		this.pathInfo = pathInfo;
		this.fileItems = fileItems;
		this.body = Optional.fromNullable(reader);
	}

    /**
     * Gets date parameter with specified ID.
     * 
     * @param id parameter ID
     * @return single date parameter, absent if missing or not parseable
     */
    public final Optional<Date> getDateParameter(String id) {
        String dateString = Servlets.getParameterIgnoreCase(parameters, id);
        try {
            // A missing parameter gives absent, as does a ParseException; fromNullable also maps a
            // null parse result to absent.
            return dateString == null
                ? Optional.absent()
                : Optional.fromNullable(EKPDate.parseHtml5Date(dateString));
        } catch (ParseException e) {
            return Optional.absent();
        }
    }
    
    /**
     * Gets the request body content, if a body reader was given.
     * 
     * @return request body content
     */
    public Optional<String> getBody() {
    	Optional<String> body = Optional.absent();
    	if (this.body.isPresent()) {
    		BufferedReader reader = new BufferedReader(this.body.get());
    		// lines() drops line terminators, so "a\r\nb\n" becomes "a", separator, "b" with no
    		// trailing separator; once the reader is exhausted, a later call yields an empty
    		// string.
    		body = Optional.of(String.join(System.lineSeparator(), reader.lines().collect(Collectors.toList())));
    	}
    	return body;
    }
    
    public static void setViews(ViewContext[] views) {
		ApiRequest.views = views;
	}

	public static ViewContext[] getViews() {
		return ApiRequest.views;
	}
    
}
