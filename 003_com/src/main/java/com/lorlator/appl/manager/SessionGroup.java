/*
 * Gathers enrollment record groups under a titled, coded group, split into SessionWindows keyed by
 * course start time. addEntry files each entry into the window for its start, creating that window
 * on first use, and getLatestWindow picks one window by its start key.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Maps;

import java.sql.Timestamp;
import java.util.Map;

public class SessionGroup {

	/**
	 * Key used when addEntry receives a null course start; getLatestWindow tests keys against it.
	 */
	private static final Timestamp EPOCH = new Timestamp(0L);
	private String title;
	private String code;
	private Map<Timestamp, SessionWindow> windows;
	
	public SessionGroup(final String title, final String code) {
		this.title = title;
		this.code = code;
		this.windows = Maps.newHashMap(); 
		
	}

	public String getTitle() {
		return title;
	}
	
	public String getCode(){
		return code;
	}

	public void addEntry(final EnrollmentRecordGroup entryGroup,
			final Timestamp eventStart, final Timestamp eventEnd,
			final Timestamp courseStart) {
		
		Timestamp actualStart = courseStart;
		if (actualStart == null) {
			actualStart = SessionGroup.EPOCH;
		}
		
		// The first entry for a start creates the window with its event start and end; later
		// entries for the same start join that window, and their event times are not used.
		SessionWindow temp = this.windows.get(actualStart);
		
		if (temp == null) {
			temp = new SessionWindow(eventStart, eventEnd);
			this.windows.put(actualStart, temp);
		}
		
		temp.addItem(entryGroup);
	}

	/**
	 * Returns null when no entry was ever added.
	 */
	public SessionWindow getLatestWindow() {
		
		final boolean isDebugged= LearnerContext.isDebugDisabled();
		
		SessionWindow latest = null;
		Timestamp latestTime = null;
		
		for (Map.Entry<Timestamp, SessionWindow> e : this.windows.entrySet()) {
			if (e.getKey().equals(SessionGroup.EPOCH)) {
				latest = e.getValue();
				if(!isDebugged) break;
			}
			
			if ((latestTime == null) || (latestTime.before(e.getKey()))) {
				latest = e.getValue();
				latestTime = e.getKey();
			}
			
			if(isDebugged) break;
		}
		
		return latest;
	}

}
