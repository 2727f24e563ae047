/*
 * Mutable record of an account: its key, validity window, paging values, lifecycle timestamps and
 * an active flag. Start and end times are each kept twice, a regular value and a
 * scheduled-override value. A boolean on getStartTime, setStartTime, getEndTime and setEndTime
 * picks which one is read or written. setEndTimeOverride writes the override end time directly,
 * just as setEndTime(t, true) does. Timestamps start null, ints zero and active false; the key is
 * set only by the constructor.
 */
package com.lorlator.appl.user;

import java.sql.Timestamp;

public final class UserAccount
{
	/**
	 * The constructor always overwrites this initial value, so constructing with null leaves the
	 * key null.
	 */
	private String key = ""; //$NON-NLS-1$
	private Timestamp validFrom = null;
	private Timestamp validTo = null;
	/**
	 * Paging fields take any int, negatives included; nothing here checks them against each other.
	 */
	private int pageNumber;
	private int pageSize;
	private int rowCount;
	private int offset;
	private int limit;
	private Timestamp lastSyncTime = null;
	private Timestamp endTime = null;
	private Timestamp startTime = null;
	/**
	 * Override start and end values are independent of startTime and endTime; setting one never
	 * changes the other.
	 */
	private Timestamp schedOverrideEndTime = null;
	private Timestamp schedOverrideStartTime = null;
	private Timestamp archiveTime = null;
    private boolean active = false;
    private Timestamp expiryTime = null;
    private Timestamp renewalTime = null;
    private Timestamp deletionTime = null;
	

	/**
	 * For example, after setStartTime(t, true), getStartTime(false) still returns the regular
	 * start time, null if never set.
	 */
	public Timestamp getStartTime(boolean schedOverrideRecord) {
		if (schedOverrideRecord){
    		return schedOverrideStartTime;
    	}else{
    		return startTime;
    	}
	}

	public void setStartTime(Timestamp startTime,
			boolean schedOverrideRecord) {
    	if (schedOverrideRecord){
    		schedOverrideStartTime=startTime;
    	}else{
    		this.startTime=startTime;
    	}
	}

	public UserAccount(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }

    public final Timestamp getValidFrom() {
        return validFrom;
    }

    public final void setValidFrom(Timestamp validFrom) {
        this.validFrom = validFrom;
    }

    public final Timestamp getValidTo() {
        return validTo;
    }

    public final void setValidTo(Timestamp validTo) {
        this.validTo = validTo;
    }

    public final int getPageNumber() {
        return pageNumber;
    }

    public final void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public final int getPageSize() {
        return pageSize;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Returns the offset field set by setOffset; the rowCount field is read through
     * getRowCountValue instead.
     */
    public final int getRowCount() {
        return offset;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final int getLimit() {
        return limit;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * @return the endTime
     */
    public final Timestamp getEndTime(boolean schedOverrideRecord) {
    	if (schedOverrideRecord){
    		return schedOverrideEndTime; 
    	}else{
    		return endTime;
    	}
        
    }

    /**
     * @param schedOverrideEndTime the endTime to set
     */
    public final void setEndTime(Timestamp schedOverrideEndTime,
			boolean schedOverrideRecord) {
    	// When the flag is false the parameter value goes to endTime, despite the parameter's
    	// name.
    	if (schedOverrideRecord){
    		this.schedOverrideEndTime = schedOverrideEndTime;
    	}else{
    		this.endTime=schedOverrideEndTime;
    	}
    }
    
    public Timestamp getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(Timestamp expiryTime) {
		this.expiryTime = expiryTime;
	}
	
    /**
     * Reads the rowCount field written by setRowCount.
     */
    public final int getRowCountValue() {
		return rowCount;
	}

	/**
	 * @param rowCount the rowCount to set
	 */
	public final void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
	/**
	 * @return the archiveTime
	 */
	public final Timestamp getArchiveTime() {
		return archiveTime;
	}

	/**
	 * @param archiveTime the archiveTime to set
	 */
	public final void setArchiveTime(Timestamp archiveTime) {
		this.archiveTime = archiveTime;
	}

	/**
	 * @param endTimeOverride the override end time to set
	 */
	public void setEndTimeOverride(Timestamp endTimeOverride) {
		// Writes the same field as setEndTime(value, true), so getEndTime(true) returns this
		// value.
		this.schedOverrideEndTime = endTimeOverride;
	}


	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * @return the lastSyncTime
	 */
	public final Timestamp getLastSyncTime() {
		return lastSyncTime;
	}

	/**
	 * @param lastSyncTime the lastSyncTime to set
	 */
	public final void setLastSyncTime(Timestamp lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

    public Timestamp getRenewalTime() {
        return renewalTime;
    }

    public void setRenewalTime(Timestamp renewalTime) {
        this.renewalTime = renewalTime;
    }

	public Timestamp getDeletionTime() {
		return deletionTime;
	}

	public void setDeletionTime(Timestamp deletionTime) {
		this.deletionTime = deletionTime;
	}
}
