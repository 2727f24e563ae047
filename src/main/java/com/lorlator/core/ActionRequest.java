package com.lorlator.core;

import com.lorlator.api.action.ActionCategory;
import com.lorlator.net.ActionResult;
import com.lorlator.net.Content;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javax.servlet.ServletRequest;

/**
 * A request made to one of the action endpoints: the action group it belongs to, the request's
 * parameters, the user named by the rest of its path and the value of the endpoint's own parameter.
 * The content it brings is taken in as an uploaded file.
 */
class ActionRequest implements ActionResult {

	final ActionCategory category;
	final Map<String, String> parameters;
	final String userName;
	final String value;
	private final ActionPageFactory owner;

	ActionRequest(ActionPageFactory owner, ActionCategory category, Map<String, String> parameters, String userName,
			String value) {
		this.category = category;
		this.parameters = parameters;
		this.userName = userName;
		this.value = value;
		this.owner = owner;
	}

	@Override
	public Content loadFromUrl(URL url) throws IOException {
		// Each call makes a new UploadedFileHandler from the owner alone; category, parameters,
		// user and value are not passed on to it.
		return new UploadedFileHandler(owner).loadFromUrl(url);
	}

	@Override
	public Content loadFromRequest(ServletRequest request) throws IOException {
		return new UploadedFileHandler(owner).loadFromRequest(request);
	}

	@Override
	public void processFile(File file) {
		new UploadedFileHandler(owner).processFile(file);
	}
}
