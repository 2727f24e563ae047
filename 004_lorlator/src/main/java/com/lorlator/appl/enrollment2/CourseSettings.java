package com.lorlator.appl.enrollment2;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.lorlator.appl.DeadlinePolicy;
import com.lorlator.appl.EnrollmentPolicy;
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
    private final EnrollmentPolicy policy;
    private Table<String, String, LinkWrapper> entries = HashBasedTable.create();
    private final boolean graded;
    private final boolean audited;
    private final boolean flagged;
    private final boolean hidden;
    private final float weight;
    private final int capacity;
    private final float credit;
    private final DeadlinePolicy source;

    public CourseSettings(final String code,
                          final String name,
                          final boolean waitlisted,
                          final boolean online,
                          final EnrollmentPolicy policy,
                          final boolean graded,
                          final boolean audited,
                          final boolean hidden,
                          final boolean flagged, final float weight,
                          final int capacity, final float credit, final DeadlinePolicy source) {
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

    public CourseSettings setEntries(Table<String, String, LinkWrapper> entries) {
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

    public boolean isReenrollRestricted() {
        return policy != EnrollmentPolicy.ALLOW_REENROLL;
    }

    public EnrollmentPolicy getPolicy() {
        return policy;
    }

    public Table<String, String, LinkWrapper> getEntries() {
        return entries;
    }

    public List<String> gradedNames() {
        final List<String> result = new ArrayList<>();

        if ((this.entries != null) && !this.entries.isEmpty()) {
            result.addAll(
                    this.entries.values().stream()
                            .filter(LinkWrapper::isActive)
                            .map(LinkWrapper::getLabel).collect(Collectors.toList()));
        }

        return result;
    }

    public Table<String, String, ChargeItem> gradedEntries() {
        final Table<String, String, ChargeItem> result = HashBasedTable.create();

        for (final Table.Cell<String, String, LinkWrapper> entry : entries.cellSet()) {
            result.put(entry.getRowKey(),
                    entry.getColumnKey(),
                    new ChargeItem(entry.getValue(), graded, audited));
        }

        return result;
    }

    public float scoreFor(final TranscriptRecord tr) {
        if ((tr != null) && (this.entries != null)) {
            final String code = tr.getCode();
            final String section = tr.getSection();
            final LinkWrapper entry = this.entries.get(code, section);

            if (entry != null) {
                return entry.getScore();
            } else {
                // no exact section match: fall back to the first entry for the code
                final Map<String, LinkWrapper> row = this.entries.row(code);

                if (!row.isEmpty()) {
                    return row.values().iterator().next().getScore();
                }
            }
        }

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

    public DeadlinePolicy getSource() {
        return source;
    }
}
