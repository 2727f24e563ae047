/*
 * Rejects an upload before its controller reads it, by comparing the declared Content-Length with
 * the context's maximum upload size.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MaxUploadSizeExceededException;

/**
 * Refuses a multipart (upload) request larger than the application's maximum upload size.
 */
@Component
public class MultipartRequestInterceptor extends AbstractInterceptor {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		// Non-multipart requests skip the check, and an undeclared length reads as -1 and passes,
		// while 5 MB against a 2 MB limit throws.
		if (ServletFileUpload.isMultipartContent(request)
				&& request.getContentLengthLong() > contextManager.getMaxUploadSize()) {
			throw new MaxUploadSizeExceededException(contextManager.getMaxUploadSize());
		}
		return true;
	}
}
