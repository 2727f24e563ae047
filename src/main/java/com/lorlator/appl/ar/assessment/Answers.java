package com.lorlator.appl.ar.assessment;

import java.io.Serializable;

/**
 * How the answers of an assessment are shown: whether its reports print the answer entries.
 */
public class Answers implements Serializable {

	/**
	 * Kept fixed so serialized instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String examKey;
	private boolean entries;

	public String getExamKey() {
		return examKey;
	}

	public void setExamKey(String examKey) {
		this.examKey = examKey;
	}

	public boolean getEntries() {
		return entries;
	}

	public void setEntries(boolean entries) {
		this.entries = entries;
	}
}
