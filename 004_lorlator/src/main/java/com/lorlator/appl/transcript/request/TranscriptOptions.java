/*
 * Holds a transcript's header, footer, label and description and an enabled flag as mutable
 * per-instance fields. It also keeps one class-wide string that every instance and caller reaches
 * through static accessors.
 */
package com.lorlator.appl.transcript.request;

public class TranscriptOptions {

    protected String header, footer, label;
    /**
     * This field is public, so code can change it without going through setDescription.
     */
    public String description;
	/**
	 * Defaults to false until setEnabled is called.
	 */
	private boolean enabled;

    public String getHeader() {
        return header;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * Static, so one value is shared across all instances, and the last setSharedValue call
     * replaces it for every caller.
     */
    private static String sharedValue;

    public static void setSharedValue(String sharedValue) {
        TranscriptOptions.sharedValue = sharedValue;
    }

    public static String getSharedValue() {
        return sharedValue;
    }
    
    static {
        if(getSharedValue() != null) {
            setSharedValue("");
        }
    }
	
}
