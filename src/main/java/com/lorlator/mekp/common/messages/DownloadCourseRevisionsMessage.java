package com.lorlator.mekp.common.messages;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * The request body that asks the host for course revisions: the MEKP ids of the revisions.
 */
public class DownloadCourseRevisionsMessage extends BaseMessage {

	private List<String> revisionIds = new ArrayList<String>();

	/** Reads the body as the client sends it (JSON); an unreadable body asks for no revision. */
	public DownloadCourseRevisionsMessage(String data) {
		// Null or empty input makes Gson return null, which the check below handles.
		try {
			// Gson fills a separate instance and only its list is taken, so a missing list leaves
			// this message asking for no revision.
			DownloadCourseRevisionsMessage sent = new Gson().fromJson(data, DownloadCourseRevisionsMessage.class);
			if (sent != null && sent.revisionIds != null) {
				revisionIds = sent.revisionIds;
			}
		} catch (JsonParseException e) {
			// nothing asked
		}
	}

	public List<String> getRevisionIds() {
		return revisionIds;
	}
}
