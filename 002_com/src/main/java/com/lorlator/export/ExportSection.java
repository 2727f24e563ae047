/*
 * Describes one export section built from a course: title, description, reference label,
 * visibility, transcript and the organization's id, plus a growing list of ExportItem entries.
 * Entries are added through addEntry, and getEntries returns the live list.
 */
package com.lorlator.export;

import com.lorlator.appl.Course;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.transcript.TranscriptEntry3;

import java.util.ArrayList;
import java.util.List;

public class ExportSection {
    // Fields
    private final Course source;
    private final String organization;
    private final String title;
    private final String description;
    private final String reference;
    private final List<ExportItem> entries;
    private final boolean visible;
    private final TranscriptEntry3 transcript;

    // Constructor
    public ExportSection(Course course, Organization2 organization, String title, String description, boolean visible,
                         String label, TranscriptEntry3 transcript) {
        this.source = course;
        this.organization = organization == null ? null : organization.getId();
        this.title = title;
        this.description = description;
        this.entries = new ArrayList<>();
        this.visible = visible;
        this.reference = label;
        this.transcript = transcript;
    }

    // Getters
    public Course getSource() {
        return source;
    }

    public String getOrganization() {
        return organization;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<ExportItem> getEntries() {
        return entries;
    }

    public TranscriptEntry3 getTranscript() {
        return this.transcript;
    }

    // Methods
    public void addEntry(String title, String reference, String description, String url) {
        this.entries.add(new ExportItem(this, title, reference, description, url));
    }

    public boolean hasEntries() {
        return !entries.isEmpty();
    }

    public boolean isVisible() {
        return visible;
    }

    public String getReference() {
        return reference;
    }
}
