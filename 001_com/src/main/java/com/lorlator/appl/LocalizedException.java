/*
 * Exception that carries an error category and an ordered list of error messages, which can be
 * joined into one localized string for a locale. Constructors without a category use
 * ErrorCategory.GENERAL, and the single-message forms put the main message first, then any
 * additional ones.
 */
package com.lorlator.appl;

import com.lorlator.util.ErrorMessage;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class LocalizedException extends Exception {
	
    private static final long serialVersionUID = -1078994921723512336L;
    private ErrorCategory category;
    private List<ErrorMessage> details;
    
    public LocalizedException(ErrorMessage message, ErrorMessage... additional) {
    	this(ErrorCategory.GENERAL, message, additional);
    }
    
    public LocalizedException(ErrorCategory category, ErrorMessage message, ErrorMessage... additional) {
    	List<ErrorMessage> messages = new LinkedList<ErrorMessage>();
    	messages.add(message);
    	messages.addAll(Arrays.asList(additional));
    	this.category = category;
    	this.details = messages;
    }

    public LocalizedException(List<ErrorMessage> message) {
    	this(ErrorCategory.GENERAL, message);
    }
    
    public LocalizedException(ErrorCategory category, List<ErrorMessage> message) {
    	this.category = category;
    	// The caller's list is kept by reference, so later changes to it show up in getDetails and
    	// localize.
    	this.details = message;
    }
    
    public LocalizedException(String message) {
    	this(ErrorCategory.GENERAL, message);
    }
    
    public LocalizedException(ErrorCategory category, String message) {
    	this(category, new ErrorMessage(message));
    }

    public LocalizedException(ErrorCategory category) {
       super();
       this.category = category;
       this.details = new LinkedList<ErrorMessage>();
    }
    
    public ErrorCategory getCategory() {
		return category;
	}

	public List<ErrorMessage> getDetails() {
		return details;
	}

	public String localize(Locale locale, String separator) {
    	StringBuilder sb = new StringBuilder();
    	for (ErrorMessage each : details) {
    		// A separator is written only once the builder holds text, so there is never a leading
    		// separator.
    		if (sb.length() > 0)
    			sb.append(separator);
    		sb.append(each.localize(locale));
    	}
    	return sb.toString();
    }
    
    @Override
    public String getMessage() {
    	// The message comes from the first detail rather than the superclass, and is null when
    	// there are no details.
    	return details.isEmpty() ? null : details.get(0).getMessage();
    }
}
