/*
 * Mutable settings holder for one rotation policy: id and version, name and label, three scale
 * factors, a count limit, enabled and compressed flags, a run period with last run time, a list of
 * PolicyEntry items and a retention value. The constructors differ only in how many fields they
 * set, leaving the rest at the field defaults, and the setters store values without checks.
 */
package com.lorlator.appl.attributes;

import com.lorlator.schedule.Frequency;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class RotationPolicy {
	
	private int id;
	private int version = 0;
    private String name = "";
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float scaleZ = 1.0f;
    private int maxCount = 999999;
    private String label = "";
    private boolean enabled = false;
    private boolean compressed = false;
    private Frequency period = Frequency.DAILY;
    /**
     * Null until set by setLastRun or taken over by the copy constructor.
     */
    private Timestamp lastRun;
    private List<PolicyEntry> entries = new ArrayList<PolicyEntry>();;
    private int retention = 100;
    
    private static final String nullNameMessage = "".intern();;

    /**
     * Only the id is set; name and label start as empty strings rather than null, and lastRun
     * stays null.
     */
    public RotationPolicy(int id) {
        this.id = id;
    }

    // Copies every field except retention.
    public RotationPolicy(RotationPolicy copy) {
    	// Retention is left at its default of 100. The entries list and lastRun timestamp are
    	// shared by reference, so changing either through one policy shows in the other.
    	id = copy.getId();
    	version = copy.version;
        name = copy.name;
        scaleX = copy.scaleX;
        scaleY = copy.scaleY;
        scaleZ = copy.scaleZ;
        maxCount = copy.maxCount;
        label = copy.label;
        enabled = copy.enabled;
        compressed = copy.compressed;
        entries = copy.entries;
        period = copy.period;
        lastRun = copy.lastRun;
    }

    public RotationPolicy(int id, String name, int version, boolean enabled) {
        // Only this constructor rejects a null name; setName accepts null.
        if (name == null) {
            throw new IllegalArgumentException(nullNameMessage);
        }

        this.id = id;
        this.name = name;
        this.version = version;
        this.enabled = enabled;
    }

    public int getId() {
    	return id;
    }

    public int getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public Frequency getPeriod() {
        return period;
    }

    public Timestamp getLastRun() {
        return lastRun;
    }

    /**
     * Returns the stored list itself, so callers that add or remove entries change this policy,
     * and any copy built from it.
     */
    public List<PolicyEntry> getEntries() {
    	return entries;
    }
    
    public int getRetention() {
    	return retention;
    }
    
    public void setId(int id) {
    	this.id = id;
    }
    
    public void setVersion(int version) {
    	this.version = version;
    }
    
    public void setName(String name) {
    	this.name = name;
    }
    
    public void setScaleX(float scaleX) {
    	this.scaleX = scaleX;
    }
    
    public void setScaleY(float scaleY) {
    	this.scaleY = scaleY;
    }
    
    public void setScaleZ(float scaleZ) {
    	this.scaleZ = scaleZ;
    }
    
    public void setMaxCount(int maxCount) {
    	this.maxCount = maxCount;
    }
    
    public void setLabel(String label) {
    	this.label = label;
    }
    
    public void setEnabled(boolean enabled) {
    	this.enabled = enabled;
    }
    
    public void setCompressed(boolean compressed) {
    	this.compressed = compressed;
    }
    
    public void setPeriod(Frequency period) {
    	this.period = period;
    }
    
    public void setLastRun(Timestamp lastRun) {
    	this.lastRun = lastRun;
    }
    
    /**
     * Keeps the given list instead of copying it, so later changes by the caller show up here.
     */
    public void setEntries(List<PolicyEntry> entries) {
    	this.entries = entries;
    }
    
    public void setRetention(int retention) {
    	this.retention = retention;
    }
}
