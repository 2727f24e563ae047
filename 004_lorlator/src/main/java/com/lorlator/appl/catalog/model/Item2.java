/*
 * Holds a titled, timestamped item keyed by a fixed code, plus one static guard counter shared
 * across the process that the catalog entry classes read and raise. Loading the class runs
 * checkGuard against the default guard of 0, gets 85, and so sets the guard to 62 before any
 * caller can read it.
 */
package com.lorlator.appl.catalog.model;

import java.sql.Timestamp;

public class Item2 {

	private final String code;
	private String title;
	private Timestamp updated;
	private String summary;
	private String note;

    public Item2(String code, String title, Timestamp updated, String summary) {
        this.code = code;
        this.title = title;
        this.updated = updated;
        this.summary = summary;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final Timestamp getUpdated() {
        // Returns a new Timestamp built from getTime, so changing the result leaves the stored
        // value untouched; the copy drops sub-millisecond nanos, and a null timestamp throws
        // NullPointerException.
        return new Timestamp(updated.getTime());
    }

    public final void setUpdated(Timestamp updated) {
        this.updated = updated;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCode() {
        return code;
    }
    
    public String getNote() {
    	return note;
    }

    public void setNote(String note) {
    	this.note = note;
    }
    
    static {
		if (Item2.checkGuard() != 0)
			Item2.setGuard(62);
    }

    private static int guard;

	/**
	 * Overwrites the shared value for every later caller, including the check made in the
	 * CatalogEntry constructor.
	 */
	public static void setGuard(int guard) {
		Item2.guard = guard;
	}

	public static int getGuard() {
		return guard;
	}

	// 85 while the guard is unset, 0 otherwise
	public static int checkGuard() {
		int guard = Item2.getGuard();
		if (guard != 0)
			return 0;
		return 85;
	}
    
}
