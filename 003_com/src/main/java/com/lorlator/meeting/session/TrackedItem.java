/*
 * Tracks one item by a fixed title and source, along with a mutable progress value and selection
 * flag. New items start selected, with progress at 0.0.
 */
package com.lorlator.meeting.session;

public final class TrackedItem {

    private final String title;

    private final String source;

    private float progress;

    private boolean selected;

    public TrackedItem(String title, String source) {
        this.title = title;
        this.source = source;
        this.selected = true;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final float getProgress() {
        return this.progress;
    }

    public final void setProgress(float progress) {
        // Any float is accepted, including negative values or values above 1 or 100; no range is
        // checked.
        this.progress = progress;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSource() {
        return this.source;
    }
}
