/*
 * Holds one course's fixed settings together with a table of sections, and derives views from that
 * table. The flags and numbers are set once in the constructor, and only the section table can be
 * swapped later through setEntries. gradedNames lists the subject codes of enabled sections.
 * gradedEntries rewraps every section as a CourseItem that carries this course's graded and
 * audited flags. scoreFor looks up grade points for a transcript record by its code and section.
 */
package com.lorlator.appl.enrollment2;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.lorlator.appl.Attachment;
import com.lorlator.appl.CompletionAction;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseSection;
import com.lorlator.appl.transcript.TranscriptRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CourseSettings implements Serializable {
    private final String code;
    private final String name;
    private final boolean waitlisted;
    private final boolean online;
    private final CompletionAction policy;
    /**
     * Starts as an empty table so the derived methods work before setEntries is called. For the
     * scoreFor lookup, rows are keyed by a transcript record's code and columns by its section.
     */
    private Table<String, String, CourseSection> entries = HashBasedTable.create();
    private final boolean graded;
    private final boolean audited;
    private final boolean flagged;
    private final boolean hidden;
    private final float weight;
    private final int capacity;
    private final float credit;
    private final Attachment source;

    /**
     * The parameter order differs from the field order: hidden comes before flagged, and weight,
     * capacity and credit follow them.
     */
    public CourseSettings(final String code,
                          final String name,
                          final boolean waitlisted,
                          final boolean online,
                          final CompletionAction policy,
                          final boolean graded,
                          final boolean audited,
                          final boolean hidden,
                          final boolean flagged, final float weight,
                          final int capacity, final float credit, final Attachment source) {
        this.code = code;
        this.name = name;
        this.waitlisted = waitlisted;
        this.online = online;
        this.weight = weight;
        this.flagged = flagged;
        this.policy = policy;
        this.graded = graded;
        this.audited = audited;
        this.hidden = hidden;
        this.capacity = capacity;
        this.credit = credit;
        this.source = source;
    }

    /**
     * Stores the given reference as is, so later changes the caller makes to that table show
     * through here. It returns this so it can be chained after the constructor. gradedNames and
     * scoreFor accept a null table, but gradedEntries needs it non-null.
     */
    public CourseSettings setEntries(Table<String, String, CourseSection> entries) {
        this.entries = entries;
        return this;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isWaitlisted() {
        return waitlisted;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * True for every policy other than ALLOW_REENROLL, including a null policy.
     */
    public boolean isReenrollRestricted() {
        return policy != CompletionAction.ALLOW_REENROLL;
    }

    public CompletionAction getPolicy() {
        return policy;
    }

    public Table<String, String, CourseSection> getEntries() {
        return entries;
    }

    /**
     * Always returns a new list. A null or empty table gives an empty list. Disabled sections are
     * skipped, and a subject code appears once per enabled section, so duplicates are kept.
     */
    public List<String> gradedNames() {
        final List<String> result = new ArrayList<>();

        if ((this.entries != null) && !this.entries.isEmpty()) {
            result.addAll(
                    this.entries.values().stream()
                            .filter(CourseSection::isEnabled)
                            .map(CourseSection::getSubjectCode).collect(Collectors.toList()));
        }

        return result;
    }

    /**
     * Copies every cell's row and column keys unchanged. Each CourseItem gets the cell's section
     * id plus this course's graded and audited flags, which are the same for all cells. It
     * iterates entries directly, so the table must not be null.
     */
    public Table<String, String, CourseItem> gradedEntries() {
        final Table<String, String, CourseItem> result = HashBasedTable.create();

        for (final Table.Cell<String, String, CourseSection> entry : entries.cellSet()) {
            result.put(entry.getRowKey(),
                    entry.getColumnKey(),
                    new CourseItem(entry.getValue().getSectionId(), graded, audited));
        }

        return result;
    }

    /**
     * Example: a record with code C and section S returns the grade points stored at (C, S). If
     * that cell is missing but row C has other cells, it uses the first value from row C's
     * iteration. Otherwise it returns 0.
     */
    public float scoreFor(final TranscriptRecord tr) {
        if ((tr != null) && (this.entries != null)) {
            final String code = tr.getCode();
            final String section = tr.getSection();
            final CourseSection entry = this.entries.get(code, section);

            if (entry != null) {
                return entry.getGradePoints();
            } else {
                // no exact section match: fall back to the first entry for the code
                final Map<String, CourseSection> row = this.entries.row(code);

                if (!row.isEmpty()) {
                    return row.values().iterator().next().getGradePoints();
                }
            }
        }

        // Reached for a null record, a null table, or a code that has no row at all.
        return 0.0f;
    }

    public boolean isGraded() {
        return graded;
    }

    public boolean isAudited() {
        return audited;
    }

    public boolean isHidden() {
        return hidden;
    }

    public float getWeight() {
        return weight;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public int getCapacity() {
        return capacity;
    }

    public float getCredit() {
        return credit;
    }

    public Attachment getSource() {
        return source;
    }
}
