/*
 * Mutable holder of localized texts for one source id, implementing LocalizedText through plain
 * getters and setters. The display name has a separate fallback that is returned while no display
 * name is set.
 */
package com.lorlator.appl.manager;

import com.lorlator.appl.language.LocalizedText;

public class LocalizedLabels implements LocalizedText {

    /**
     * Stays null after the no-argument constructor until setSourceId is called.
     */
    private String sourceId;

    private String shortName;

    private String fallbackName;

    private String displayName;

    private String longName;

    private String description;

    public LocalizedLabels()
    {
    }
    
    public LocalizedLabels(String sourceId)
    {
        this.sourceId = sourceId;
    }
    
    @Override
    public String getLongName() {
        return longName;
    }
    public void setLongName(String longName) {
        this.longName = longName;
    }
    @Override
    public String getShortName() {
        return shortName;
    }
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
    @Override
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
    
    public void setFallbackName(String fallbackName)
    {
        this.fallbackName = fallbackName;
    }

    @Override
    public String getDisplayName()
    {
    	// Only null triggers the fallback, so an empty display name is returned as is; e.g.
    	// display null and fallback "X" gives "X", and both null gives null.
    	return this.displayName == null ? this.fallbackName : this.displayName;
    }
}
