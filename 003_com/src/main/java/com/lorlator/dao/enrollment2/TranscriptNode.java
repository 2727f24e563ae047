package com.lorlator.dao.enrollment2;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.Transcript;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * A node of output data for display of the transcript hierarchy.
 */
public class TranscriptNode implements Serializable {

    /**
     * Serialization identifier.
     */
    private static final long serialVersionUID = 3346822988038335874L;
    /**
     * Predicate to decide leaf node status.
     */
    public static final Predicate<TranscriptNode> LEAF_PREDICATE = new LeafPredicate();
    /**
     * Function producing code string.
     */
    public static final Function<TranscriptNode, String> CODE_FUNCTION = new CodeFunction();
    public static final Predicate<TranscriptNode> NODE_FILTER = new NodeFilter();
    public static final Function<TranscriptNode, String> LABEL_FUNCTION = new NodeLabel();

    private final TranscriptEntry3 entry;
    private final boolean primary;
    private final boolean deletable;
    private List<TranscriptNode> children;
    private String label;
    private Timestamp createdAt;
    private String note;
    private String alias;
    private String description;
    private Timestamp updatedAt;
    private TranscriptEntry3 sourceRecord;

    public TranscriptNode(final TranscriptEntry3 entry, final boolean primary, final boolean deletable) {
        this.entry = entry;
        this.primary = primary;
        this.deletable = deletable;
    }

    /**
     * Get the transcript record of this node.
     *
     * @return The transcript for this node, or null if there is no entry.
     */
    public Transcript getGrade() {
        return entry == null ? null : entry.getRecord();
    }

    /**
     * Get the code (e.g., CSC 2720) for this node.
     *
     * @return The code for this node.
     */
    public String getCode() {
        return entry == null ? null : entry.getCodeName();
    }

    /**
     * Get the title for this node.
     *
     * @return The title for this node.
     */
    public String getTitle() {
        return entry == null ? null : entry.getPrimaryCode();
    }

    /**
     * Returns whether this node is a primary node.
     *
     * @return <code>true</code> if this node is primary.
     */
    public boolean isPrimary() {
        return primary;
    }

    /**
     * Return the children of this node.
     *
     * @return The children of this node.
     */
    public List<TranscriptNode> getChildren() {
        return children;
    }

    /**
     * Set the children of this node.
     *
     * @param children The children.
     */
    public void setChildren(final List<TranscriptNode> children) {
        this.children = children;
    }

    /**
     * Returns a string used as a label for the rendering of this node.
     *
     * @return A label for rendering.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set the label for this node.
     *
     * @param label The label.
     */
    public void setLabel(final String label) {
        this.label = label;
    }

    /**
     * Determine if this node represents a top-level record by the status of its entry.
     *
     * @return <code>true</code> if this {@code TranscriptNode} is top-level by status.
     */
    public boolean isTopLevel() {
        return entry == null ? false : Module.ROOT == entry.getStatus();
    }

    /**
     * Returns <code>true</code> if children exist for this node.
     *
     * @return An indication of the absence or presence of children.
     */
    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(final Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public String getNote() {
        return note;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(final String alias) {
        this.alias = alias;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public TranscriptEntry3 getRecord() {
        return entry;
    }

    /**
     * <p>Get a textual description of the entry for display.
     *
     * @return The description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * <p>Set a textual description for the entry for display.
     *
     * @param description The description.
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    public Timestamp getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(final Timestamp updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * <p>Get the source transcript record.
     *
     * @return The source record.
     */
    public TranscriptEntry3 getSourceRecord() {
        return sourceRecord;
    }

    /**
     * <p>Set the source transcript record.
     *
     * @param sourceRecord The source record.
     */
    public void setSourceRecord(final TranscriptEntry3 sourceRecord) {
        this.sourceRecord = sourceRecord;
    }

    /**
     * Determine if this node is unmarked with a grade.
     *
     * @return Indication of absence of a grade.
     */
    public boolean isGradeless() {
        return getGrade() == null;
    }

    /**
     * Determine if this record should be inactive/revoked for the provided match context.
     *
     * @param matchContext The context.
     * @return True if flagged for inactive in the given context.
     */
    public boolean isInactiveFor(final MatchContext matchContext) {
        return matchContext.isDeactivationEnforced() && getGrade() != null && getGrade().getCompletionStatus() == CourseStatus.DEACTIVATED;
    }
}
