/*
 * Gathers the entries for one course into a report whose header fields are fixed when it is built.
 * Callers add entries through addEntry, and each entry keeps a reference back to this report.
 */
package com.lorlator.query;

import com.lorlator.appl.Course;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.transcript.TranscriptEntry3;

import java.util.ArrayList;
import java.util.List;

public class Report {

	private final Course source;
	private final String author;
	private final String title;
	private final String path;
	private final String label;
	/**
	 * Created empty in the constructor and handed out directly by getEntries, so callers see
	 * entries as they are added and can change the list.
	 */
	private final List<ReportEntry> entries;
	private final boolean flagged;
	private final TranscriptEntry3 context;
	
	
	
	
	public Course getSource() {
		return source;
	}

	public String getAuthor() {
		return author;
	}

	public String getTitle() {
		return title;
	}
	
	public String getPath() {
		return path;
	}
	
	public List<ReportEntry> getEntries() {
		return entries;
	}
	
	

	public TranscriptEntry3 getContext() {
		return context;
	}

	public Report(Course source, Organization2 author, String title, String path, boolean flagged, String label, TranscriptEntry3 context) {
		super();
		this.source = source;
		// Only the organization's name is kept. A null organization gives a null author.
		this.author = author != null ? author.getName() : null;
		this.title = title;
		this.path = path;
		this.entries = new ArrayList<ReportEntry>();
		this.flagged = flagged;
		this.label = label;
		this.context = context;
		
	}
	
	public void addEntry(String phaseKey, String tx_id, String txContext, String file_contents) {

		// Passes this so the entry can reach its report. The last argument is always null on this
		// path.
		this.entries.add(new ReportEntry(this, phaseKey, tx_id, txContext, file_contents, null));

	}
	
	public boolean hasEntries() {
		if (this.entries.isEmpty()) {
			return false;
		}
		
		return true;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public String getLabel() {
		return label;
	}

	
}
