package com.lorlator.util;

import java.util.ArrayList;
import java.util.List;

/** The attachments of a page: the name and address of each file. */
public class AttachmentList {

	/**
	 * names and urls stay in step: index i of one belongs to index i of the other. add is their
	 * only writer.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<String> urls = new ArrayList<String>();

	public void add(final String name, final String url) {
		names.add(name);
		urls.add(url);
	}

	public int size() {
		return names.size();
	}

	public String getName(final int index) {
		return names.get(index);
	}

	public String getUrl(final int index) {
		return urls.get(index);
	}
}
